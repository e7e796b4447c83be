/*
 * Shows a scrolling list of property cards from parallel lists indexed by position: image URL,
 * title, county, ground, price and a mark code, plus optional selection flags. onCreateViewHolder
 * inflates the row layout and registers the adapter itself as click and long-click handler on the
 * row. onBindViewHolder fills the row and stores its position in the row's tag, and onClick and
 * onLongClick read that tag back before calling whichever listener the setters installed. The mark
 * code chooses the rent badge, the ad label and the card background, and a true selection flag
 * overrides that background. Row images load through Glide with a cache signature tied to a
 * five-minute counter.
 */
package com.jalririo.dongshanriver.veiws;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.jalririo.dongshanriver.R;
import com.jalririo.dongshanriver.tools.IntegerVersionSignature;

import java.util.List;

public class HouseViewRecyclerAdapter extends RecyclerView.Adapter<HouseViewRecyclerAdapter.ViewHolder> implements View.OnClickListener, View.OnLongClickListener  {
    /**
     * Sole view type: getItemViewType returns it for every position, so onCreateViewHolder only
     * ever inflates the house row.
     */
    private static final int TYPE_ITEM = 1;
    /**
     * Mark codes read from markData in onBindViewHolder: RENT_MARK adds the rent badge, AD_MARK
     * switches to the block_2 background and shows the ad label, and RENT_AD_MARK does both; any
     * other value is drawn like NO_MARK.
     */
    public static final int NO_MARK = 0;
    public static final int RENT_MARK = 1;
    public static final int AD_MARK = 2;
    public static final int RENT_AD_MARK = 3;

    private Activity activity;
    /**
     * The constructors store these list references as given. getItemCount follows urlData, so
     * every other list needs at least that many entries, or get(position) throws while binding.
     */
    private List<String> urlData;
    private List<String> titleData;
    private List<String> countyData;
    private List<String> groundData;
    private List<String> priceData;
    private List<Integer> markData;
    /**
     * Null unless the second constructor is used; when it is shorter than urlData, later rows keep
     * the background their mark chose.
     */
    private List<Boolean> selectData;

    /**
     * Both listeners stay null until the setters are called, and clicks are ignored while they are
     * null.
     */
    private OnItemClickListener itemClickListener = null;
    private OnItemLongClickListener itemLongClickListener = null;


    /**
     * Without selection flags, each row's background comes only from its mark code.
     */
    public HouseViewRecyclerAdapter(Activity activity, List<String> urlData, List<String> titleData, List<String> countyData, List<String> groundData, List<String> priceData, List<Integer> markData) {
        this.activity = activity;
        this.urlData = urlData;
        this.titleData = titleData;
        this.countyData = countyData;
        this.groundData = groundData;
        this.priceData = priceData;
        this.markData = markData;
    }
    /**
     * Same as the first constructor plus selection flags; a true flag paints the row with block_2
     * whatever its mark.
     */
    public HouseViewRecyclerAdapter(Activity activity, List<String> urlData, List<String> titleData, List<String> countyData, List<String> groundData, List<String> priceData, List<Integer> markData, List<Boolean> selectData) {
        this.activity = activity;
        this.urlData = urlData;
        this.titleData = titleData;
        this.countyData = countyData;
        this.groundData = groundData;
        this.priceData = priceData;
        this.markData = markData;
        this.selectData = selectData;
    }


    /**
     * Stores the same lists as the first constructor; isSearch is not read, and selectData stays
     * null.
     */
    public HouseViewRecyclerAdapter(Activity activity, List<String> urlData, List<String> titleData, List<String> countyData, List<String> groundData, List<String> priceData, List<Integer> markData, boolean isSearch) {
        this.activity = activity;
        this.urlData = urlData;
        this.titleData = titleData;
        this.countyData = countyData;
        this.groundData = groundData;
        this.priceData = priceData;
        this.markData = markData;
    }
    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;

        if (viewType == TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.houselist_row, parent, false);
            vh = new ViewHolder(v);
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
        } else {
            throw new RuntimeException("There is no type that matches the type " + viewType + " + make sure your using types    correctly");
        }


        return (ViewHolder) vh;
    }
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The position is set on every bind because a recycled row view is reused for other
        // positions, and the click handlers read this tag.
        holder.vi.setTag(position);
        // The spinner is shown again on each bind and hidden only in onResourceReady; the failure
        // callback leaves it as it is.
        holder.progress.setVisibility(View.VISIBLE);
        holder.name.setText(titleData.get(position));
        holder.county.setText(countyData.get(position));
        holder.ground.setText(groundData.get(position));
        holder.price.setText(priceData.get(position));
        // Holds the mark's background so that the selection check below can restore it on
        // unselected rows. Example: mark 2 with flag false gives block_2; mark 1 with flag false
        // gives block_card.
        int back = R.drawable.block_card;
        // Each case sets the badge, background and ad label, so a recycled holder keeps nothing
        // from the row it showed before.
        switch (markData.get(position)) {
            case NO_MARK:
                holder.rentMark.setImageDrawable(null);
                holder.blockBack.setBackgroundResource(R.drawable.block_card);
                holder.adMark.setVisibility(View.GONE);
                break;
            case RENT_MARK:
                holder.rentMark.setImageResource(R.drawable.rent_mark);
                holder.blockBack.setBackgroundResource(R.drawable.block_card);
                holder.adMark.setVisibility(View.GONE);
                break;
            case AD_MARK:
                back = R.drawable.block_2;
                holder.rentMark.setImageDrawable(null);
                holder.blockBack.setBackgroundResource(R.drawable.block_2);
                holder.adMark.setVisibility(View.VISIBLE);
                break;
            case RENT_AD_MARK:
                back = R.drawable.block_2;
                holder.rentMark.setImageResource(R.drawable.rent_mark);
                holder.blockBack.setBackgroundResource(R.drawable.block_2);
                holder.adMark.setVisibility(View.VISIBLE);
                break;
            default:
                holder.rentMark.setImageDrawable(null);
                holder.blockBack.setBackgroundResource(R.drawable.block_card);
                holder.adMark.setVisibility(View.GONE);
                break;
        }
        // changes every five minutes, so cached images are refreshed periodically
        int timeStamp = (int) (System.currentTimeMillis() / 300000);

        // Selection decides the background only for positions inside selectData; rows past its end
        // keep what the switch set.
        if (selectData != null) {
            if (position <= selectData.size() - 1) {
                if (selectData.get(position)) {
                    holder.blockBack.setBackgroundResource(R.drawable.block_2);
                } else {
                    holder.blockBack.setBackgroundResource(back);
                }
            }
        }

        // The IntegerVersionSignature becomes part of Glide's cache key, so when timeStamp moves
        // to the next value the same URL is loaded again instead of being served from cache. The
        // corner transform is applied to each image, and the launcher icon is shown on error.
        GlideApp.with(activity).load(urlData.get(position))
                .apply(new RequestOptions().transforms(new RoundedCornersTransformation(activity, 8, 0)))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false; // important to return false so the error placeholder can be placed
                    }
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                        // Hides the spinner; returning false lets Glide still set the drawable
                        // into the ImageView.
                        holder.progress.setVisibility(View.GONE);
                        return false;
                    }
                })
                .signature(new IntegerVersionSignature(timeStamp))
                .error(R.mipmap.ic_launcher)
                .into(holder.image);

    }
    @Override
    public int getItemCount() {
        // The row count comes from urlData alone.
        return urlData.size();
    }
    @Override
    public void onClick(final View v) {
        // The tag holds the Integer set in onBindViewHolder, which unboxes to the bound position.
        if (itemClickListener != null) itemClickListener.onItemClick(v, (int) v.getTag());
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true when a listener exists consumes the long press; false lets the view
        // handle it as usual.
        if (itemLongClickListener != null) {
            itemLongClickListener.onItemLongClick(v, (int) v.getTag());
            return true;
        } else return false;

    }

    /**
     * Holds the row's child views, looked up once per inflated row so binding does not search the
     * layout again; vi is the row root that carries the tag and the click handlers.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        ImageView rentMark;
        RelativeLayout blockBack;
        TextView name;
        TextView county;
        TextView ground;
        TextView price;
        TextView adMark;
        ProgressBar progress;
        View vi;

        public ViewHolder(View v) {
            super(v);
            vi = v;
            progress = (ProgressBar) v.findViewById(R.id.progress);
            blockBack = (RelativeLayout) vi.findViewById(R.id.blockBack);
            image = (ImageView) vi.findViewById(R.id.img);
            rentMark = (ImageView) vi.findViewById(R.id.rentMark);
            name = (TextView) vi.findViewById(R.id.title);
            county = (TextView) vi.findViewById(R.id.county);
            ground = (TextView) vi.findViewById(R.id.ground);
            price = (TextView) vi.findViewById(R.id.price);
            adMark = (TextView) vi.findViewById(R.id.adMark);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }
}
