/*
 * Shows the urls in a ViewPager inside a dialog that onResume sizes to the whole screen. Each page
 * is a new ImageView that Glide loads, with no_photo shown on error. The counter text is updated
 * whenever a page is selected, and once at start for the opening position.
 */
package com.jalririo.dongshanriver.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalririo.dongshanriver.R;
import com.jalririo.dongshanriver.veiws.GlideApp;

/**
 * Full-screen viewer of the photos at urls, opened at position, with an "n/N" counter.
 */
public class PictureViewFragment extends DialogFragment {

    public static PictureViewFragment newInstance(String[] urls, int position) {
        PictureViewFragment fragment = new PictureViewFragment();
        fragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        Bundle args = new Bundle();
        args.putStringArray("urls", urls);
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        View view = inflater.inflate(R.layout.picture_view, container);

        final String[] urls = getArguments().getStringArray("urls");
        final TextView count = view.findViewById(R.id.count);
        ViewPager pager = view.findViewById(R.id.pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // One page per url.
                return urls.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The page key returned by instantiateItem is the ImageView itself, so identity
                // comparison is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page gets a fresh ImageView. ViewPager keeps only pages near the current
                // one and calls destroyItem for the rest.
                ImageView picture = new ImageView(getActivity());
                // The load is tied to the activity through Glide.with, and a failed load shows the
                // no_photo drawable.
                GlideApp.with(getActivity()).load(urls[position]).error(R.drawable.no_photo).into(picture);
                container.addView(picture);
                return picture;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the same view that instantiateItem added.
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Positions are zero-based, so the third of five photos shows "3/5".
                count.setText((position + 1) + "/" + urls.length);
            }
        });
        int position = getArguments().getInt("position", 0);
        pager.setCurrentItem(position);
        // Set directly because selecting the page that is already current, such as position 0,
        // fires no page change, and the listener alone would leave the counter empty.
        count.setText((position + 1) + "/" + urls.length);

        ImageButton close = view.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        // Applied on each resume, once the window exists, so the viewer fills the screen.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.CENTER);
    }
}
