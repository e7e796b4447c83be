/*
 * Backs a list or grid of pickable images, one row per CheckableImage, each carrying a file path
 * and a checked flag. getView reuses row views, shows the tinted check mark only on checked
 * entries and loads each picture from its path with Glide.
 */
package com.jalririo.dongshanriver.veiws;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.jalririo.dongshanriver.R;
import com.jalririo.dongshanriver.tools.CheckableImage;

import java.util.ArrayList;

public class ImagePickerAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private ArrayList<CheckableImage> images;
    private Activity context;


    public ImagePickerAdapter(Activity context, ArrayList<CheckableImage> images) {
        this.context = context;
        this.images = images;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public CheckableImage getItem(int i) {
        return images.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids hold only while the list order stays the same.
        return i;
    }

    public String getItemPath(int i) {
        return images.get(i).pathOfImage;
    }

    public boolean getItemStatus(int i) {
        return images.get(i).checked;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = inflater.inflate(R.layout.pic_row_6, viewGroup, false);
            // Child views are cached as tags keyed by their own ids when a row is first inflated,
            // so reused rows skip findViewById.
            view.setTag(R.id.picture, view.findViewById(R.id.picture));
            view.setTag(R.id.check, view.findViewById(R.id.check));
        }

        final ImageView picture = (ImageView) view.getTag(R.id.picture);
        final ImageView checked = (ImageView) view.getTag(R.id.check);
        checked.setColorFilter(ContextCompat.getColor(context, R.color.color_primary));

        // INVISIBLE rather than GONE keeps the check mark's space, so the row layout is the same
        // whether or not the image is checked.
        if (getItemStatus(i)) {

            checked.setVisibility(ImageView.VISIBLE);

        } else {

            checked.setVisibility(ImageView.INVISIBLE);

        }


        // use Glide to get images
        Glide.with(context).load(this.getItemPath(i))
                .into(picture);

        return view;
    }
}
