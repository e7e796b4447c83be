/*
 * Fills a list with rows that pair a county name with the count at the same index of a second
 * list. Row views are reused when the list passes one in, and the arrow image in each row is shown
 * or hidden by a flag set at construction.
 */
package com.jalririo.dongshanriver.veiws;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalririo.dongshanriver.R;

import java.util.List;

public class CountyListAdapter
        extends BaseAdapter {
    private Activity activity;
    private List<String> countyData;
    /**
     * Must have at least as many entries as countyData, because getCount uses countyData's size
     * and getView reads both lists at the same position.
     */
    private List<String> countData;
    /**
     * Each adapter keeps the inflater of its own activity.
     */
    private LayoutInflater inflater = null;

    private boolean arrow;

    public CountyListAdapter(Activity a,
                             List<String> county, List<String> count) {
        activity = a;
        countyData = county;
        countData = count;
        // The arrow is shown unless the four-argument constructor passes false.
        arrow = true;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public CountyListAdapter(Activity a,
                             List<String> county, List<String> count, boolean show) {
        activity = a;
        countyData = county;
        countData = count;
        arrow = show;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    public int getCount() {
        return countyData.size();
    }

    public Object getItem(int position) {
        // Returns the position itself, not the county string, so callers read names from their own
        // list.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (convertView == null)
            vi = inflater.inflate(R.layout.local_row_1, null);
        TextView county = (TextView) vi.findViewById(R.id.county);
        TextView count = (TextView) vi.findViewById(R.id.count);
        ImageView imageView = (ImageView) vi.findViewById(R.id.arrow);
        // Visibility is set on every bind because a recycled row keeps whatever state it had for
        // its previous position.
        if (!arrow) {
            imageView.setVisibility(View.INVISIBLE);
        } else {
            imageView.setVisibility(View.VISIBLE);
        }
        county.setText(countyData.get(position));
        count.setText(countData.get(position));
        return vi;
    }
}
