/*
 * Adapter for a grid of coloured labels built in code as TextViews: cell i shows textData entry i
 * in the colour of colorData entry i.
 */
package com.jalririo.dongshanriver.veiws;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 东山生活的GridView的适配器
 */
public class HouseLifeGridAdapter extends BaseAdapter {

    private Context context;
    private List<String> textData;
    private List<Integer> colorData;

    public HouseLifeGridAdapter(Context context, List<String> textData, List<Integer> colorData) {
        this.context = context;
        this.textData = textData;
        this.colorData = colorData;
    }

    @Override
    public int getCount() {
        // The count comes from textData only, so colorData needs at least as many entries or
        // getView throws IndexOutOfBoundsException.
        return textData.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the label text.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView txv = new TextView(context);
        // A recycled cell is reused, and every attribute is set again below so it never keeps an
        // earlier label's text or colour.
        if (convertView != null) {
            txv = (TextView) convertView;
        }
        txv.setText(textData.get(position));
        txv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // These padding values are in pixels, not sp or dp.
        txv.setPadding(8, 2, 4, 2);
        txv.setTextColor(colorData.get(position));
        txv.setGravity(Gravity.LEFT);

        return txv;
    }

}
