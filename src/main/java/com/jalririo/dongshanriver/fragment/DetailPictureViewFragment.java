/*
 * Builds one center-cropped image page from its arguments and opens a full-screen viewer when the
 * image is tapped.
 */
package com.jalririo.dongshanriver.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.jalririo.dongshanriver.R;
import com.jalririo.dongshanriver.veiws.GlideApp;

/**
 * One page of a detail screen's photo pager. Every page gets all the listing's photo addresses
 * and its own position; a tap opens them all in PictureViewFragment at that photo.
 */
public class DetailPictureViewFragment extends Fragment {

    /**
     * `position` must be a valid index into `urls`, because `urls[position]` is read directly.
     */
    public static Fragment newInstance(String[] urls, int position) {
        DetailPictureViewFragment fragment = new DetailPictureViewFragment();
        Bundle args = new Bundle();
        args.putStringArray("urls", urls);
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final String[] urls = getArguments().getStringArray("urls");
        // The position defaults to 0 if the argument is missing.
        final int position = getArguments().getInt("position", 0);

        ImageView picture = new ImageView(getActivity());
        picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The `no_photo` drawable is shown when the image fails to load.
        GlideApp.with(getActivity()).load(urls[position]).error(R.drawable.no_photo).into(picture);
        picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same array and position are passed on, so the viewer opens at this photo.
                PictureViewFragment.newInstance(urls, position).show(getActivity().getSupportFragmentManager(), "Diag");
            }
        });
        return picture;
    }
}
