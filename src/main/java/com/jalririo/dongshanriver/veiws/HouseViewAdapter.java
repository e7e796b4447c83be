/*
 * Adapter for the house list. Each row shows a picture loaded through GlideApp plus title, county,
 * ground and price texts, styled by a mark value. The seven lists run in parallel under the same
 * position, and the url list fixes the row count. getView reuses or inflates a row, fills in its
 * texts, picks background and badges from the mark, then starts an image load whose cache key
 * changes every five minutes.
 */
package com.jalririo.dongshanriver.veiws;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.jalririo.dongshanriver.R;
import com.jalririo.dongshanriver.tools.IntegerVersionSignature;

import java.util.List;

/**
 * 房源列表的适配器
 */
public class HouseViewAdapter extends BaseAdapter {

    private Activity activity;
    private List<String> urlData;
    private List<String> titleData;
    private List<String> countyData;
    private List<String> groundData;
    private List<String> priceData;
    private List<Integer> markData;
    /**
     * Each adapter keeps the inflater of its own activity.
     */
    private LayoutInflater inflater=null;

    /**
     * Mark codes stored in markData; 3 combines the rent badge of 1 with the ad background and
     * label of 2.
     */
    public final static int NO_MARK=0;
    //租房
    public final static int RENT_MARK=1;
    //广告
    public final static int AD_MARK=2;
    //广告出租
    public final static int RENT_AD_MARK=3;

    public HouseViewAdapter(Activity activity,List<String> urlData,
                            List<String> titleData,List<String> countyData,
                            List<String> groundData,List<String> priceData,List<Integer> markData) {

        this.activity=activity;
        this.urlData=urlData;
        this.titleData=titleData;
        this.countyData=countyData;
        this.groundData=groundData;
        this.priceData=priceData;
        this.markData=markData;
        inflater = (LayoutInflater)activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The count is taken from urlData only, so every other list must hold at least as many
        // entries.
        return urlData.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView=convertView;
        // The row is inflated without a parent, so layout parameters on the row layout's root are
        // not resolved against the list.
        if (rowView == null)
            rowView = inflater.inflate(R.layout.houselist_row, null);
        final ProgressBar progress=rowView.findViewById(R.id.progress);
        // Shown again on every bind, since a recycled row may have hidden it for its earlier
        // image.
        progress.setVisibility(View.VISIBLE);
        final RelativeLayout layout=rowView.findViewById(R.id.blockBack);
        ImageView imageView=rowView.findViewById(R.id.img);
        ImageView rentMark=rowView.findViewById(R.id.rentMark);
        TextView title=rowView.findViewById(R.id.title);
        TextView county=rowView.findViewById(R.id.county);
        TextView ground=rowView.findViewById(R.id.ground);
        TextView price=rowView.findViewById(R.id.price);
        TextView adMark=rowView.findViewById(R.id.adMark);
        title.setText(titleData.get(position));
        county.setText(countyData.get(position));
        ground.setText(groundData.get(position));
        price.setText(priceData.get(position));
        // Unknown mark values take the default path together with NO_MARK. Every case sets all
        // three views, so a recycled row keeps nothing of its earlier style.
        switch (markData.get(position)){
            case NO_MARK:
            default:
                rentMark.setImageDrawable(null);
                layout.setBackgroundResource(R.drawable.block_card);
                adMark.setVisibility(View.GONE);
                break;
            case RENT_MARK:
                rentMark.setImageResource(R.drawable.rent_mark);
                layout.setBackgroundResource(R.drawable.block_card);
                adMark.setVisibility(View.GONE);
                break;
            case AD_MARK:
                rentMark.setImageDrawable(null);
                layout.setBackgroundResource(R.drawable.block_2);
                adMark.setVisibility(View.VISIBLE);
                break;
            case RENT_AD_MARK:
                rentMark.setImageResource(R.drawable.rent_mark);
                layout.setBackgroundResource(R.drawable.block_2);
                adMark.setVisibility(View.VISIBLE);
                break;
        }

        //为了使房源列表能够更新，采用缓存5分钟刷新1次的机制
        int version= (int) (System.currentTimeMillis()/(5*60*1000));
        // version counts whole 300000 ms periods since the epoch: 1499999 ms gives 4 and 1500000
        // ms gives 5. Used as the signature, it changes the cache key once per period, so each
        // picture is reloaded at most that often.
        GlideApp.with(activity)
                .load(urlData.get(position))
                .apply(new RequestOptions().transforms(new RoundedCornersTransformation(activity,8,0)))
                .listener(new RequestListener<Drawable>() {
                    // Returning false lets Glide go on and show the error drawable. Only
                    // onResourceReady hides the spinner, so it stays visible after a failure.
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Hides the spinner, and returning false still lets Glide put the drawable
                        // into imageView.
                        progress.setVisibility(View.GONE);
                        return false;
                    }
                })
                .signature(new IntegerVersionSignature(version))
                .error(R.mipmap.ic_launcher)
                .into(imageView);
        return rowView;
    }
}
