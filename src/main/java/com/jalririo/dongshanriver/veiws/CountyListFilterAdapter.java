/*
 * Shows county names and narrows them with a case-insensitive prefix filter. The filter scans the
 * full source list and returns matches in a new list, which then becomes the list the adapter
 * displays. Until the first filter runs, the shown list is the same object as the source list.
 * Positions in getCount, getView and getItemString all refer to the current filtered list.
 */
package com.jalririo.dongshanriver.veiws;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalririo.dongshanriver.R;

import java.util.ArrayList;
import java.util.List;

//add the filter function
public class CountyListFilterAdapter
        extends BaseAdapter
        implements Filterable {
    private Activity activity;
    private List<String> originData; //the original source of the items in the list
    /**
     * Starts as the same list object as originData and is replaced with each published filter
     * result.
     */
    private List<String> filterData; //the items in the list for display
    private LayoutInflater inflater = null;


    public CountyListFilterAdapter(Activity a,
                                   List<String> county) {
        activity = a;
        originData = county;
        filterData = county;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return filterData.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Reads from the filtered list, so a clicked position maps to the name currently on screen,
     * not to the source order.
     */
    public String getItemString(int position) {
        return filterData.get(position);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (convertView == null)
            vi = inflater.inflate(R.layout.local_row_1, null);
        TextView county = (TextView) vi.findViewById(R.id.county);
        ImageView imageView = (ImageView) vi.findViewById(R.id.arrow);
        // These rows never show the arrow.
        imageView.setVisibility(View.INVISIBLE);
        county.setText(filterData.get(position));
        return vi;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Swaps in the new match list on the UI thread and asks the list to redraw.
                filterData = (List<String>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // Runs on the filter thread, so it fills a list of its own; the shown field
                // filterData changes only in publishResults.
                List<String> filterData = new ArrayList<>();
                //put the things we want to seer
                String filterString = constraint.toString().toLowerCase();
                // Keeps each name whose lowercase form starts with the lowercase constraint; for
                // example "tai" matches "Taipei" and "Taichung", and an empty constraint matches
                // every name.
                for (int i = 0; i < originData.size(); i++) {
                    String currentCounty = originData.get(i);
                    if (currentCounty.toLowerCase().startsWith(filterString.toString())) {
                        filterData.add(currentCounty);
                    }
                }
                // The match count is reported alongside the list itself.
                results.count = filterData.size();
                results.values = filterData;
                return results;
            }
        };
    }
}
