/*
 * Lists messages from parallel lists of title, sender, date and status text, with a per-row
 * selection flag that switches the card background between block_2 and block_card.
 * onCreateViewHolder inflates the message row and registers the adapter as click and long-click
 * handler on it. onBindViewHolder stores the row's position in its tag, and onClick and
 * onLongClick read it back before calling the listener set through the setters.
 */
package com.jalririo.dongshanriver.veiws;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalririo.dongshanriver.R;

import java.util.List;

public class MessageViewRecyclerAdapter extends RecyclerView.Adapter<MessageViewRecyclerAdapter.ViewHolder> implements View.OnClickListener, View.OnLongClickListener  {
    private static final int TYPE_ITEM = 1;
    private Activity activity;
    private List<String> titleData;
    private List<String> senderData;
    private List<String> dateData;
    private List<String> statusData;
    /**
     * Must be non-null, because onBindViewHolder reads its size without checking.
     */
    private List<Boolean> selectData;

    private OnItemClickListener itemClickListener = null;
    private OnItemLongClickListener itemLongClickListener = null;

    public MessageViewRecyclerAdapter(Activity activity, List<String> titleData, List<String> senderData, List<String> dateData, List<String> statusData, List<Boolean> selectData) {
        this.activity = activity;
        this.titleData = titleData;
        this.senderData = senderData;
        this.dateData = dateData;
        this.statusData = statusData;
        this.selectData = selectData;
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;

        if (viewType == TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.msg_list_row, parent, false);
            vh = new ViewHolder(v);
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
        } else {
            // Thrown only for a viewType other than TYPE_ITEM, which getItemViewType never
            // returns.
            throw new RuntimeException("There is no type that matches the type " + viewType + " + make sure your using types    correctly");
        }


        return (ViewHolder) vh;
    }
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Set on every bind because recycled rows move to new positions, and the click handlers
        // read this tag.
        holder.vi.setTag(position);

        holder.name.setText(titleData.get(position));
        holder.sender.setText(senderData.get(position));
        holder.date.setText(dateData.get(position));
        holder.status.setText(statusData.get(position));

        // Rows past the end of selectData skip both branches and keep the background the view last
        // had; with 3 flags, for example, row 3 is left unchanged.
        if (position <= selectData.size() - 1) {
            if (selectData.get(position)) {
                holder.blockBack.setBackgroundResource(R.drawable.block_2);
            } else {
                holder.blockBack.setBackgroundResource(R.drawable.block_card);
            }
        }

    }
    @Override
    public int getItemCount() {
        // The count follows titleData, so the sender, date, status lists need at least as many
        // entries.
        return titleData.size();
    }
    @Override
    public void onClick(final View v) {
        // Unboxes the Integer tag set during binding into the row position.
        if (itemClickListener != null) itemClickListener.onItemClick(v, (int) v.getTag());
    }

    @Override
    public boolean onLongClick(View v) {
        // Returns true only when a listener took the long press, which consumes it; otherwise the
        // view handles it as usual.
        if (itemLongClickListener != null) {
            itemLongClickListener.onItemLongClick(v, (int) v.getTag());
            return true;
        } else return false;

    }

    /**
     * Row child views found once per inflated row; vi is the root that carries the position tag
     * and the click handlers.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout blockBack;
        TextView name;
        TextView sender;
        TextView date;
        TextView status;
        View vi;

        public ViewHolder(View v) {
            super(v);
            vi = v;
            status = (TextView) vi.findViewById(R.id.status);
            blockBack = (RelativeLayout) vi.findViewById(R.id.blockBack);
            name = (TextView) vi.findViewById(R.id.title);
            sender = (TextView) vi.findViewById(R.id.sender);
            date = (TextView) vi.findViewById(R.id.date);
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
