/*
 * Drives an ItemTouchHelper for one row. getMovementFlags allows a right swipe only at
 * eggPosition, onChildDraw records the dragged view and its offset, and onDraw paints from that
 * record when the list's item decoration calls it. onSwiped clears the record, reports the
 * position and asks the adapter to rebind the row, which puts it back in place. The swipedView and
 * swipedX fields are the only link between drawing and the touch callbacks.
 */
package com.jalririo.dongshanriver.veiws;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The list's easter egg: only the row at eggPosition can be swiped to the right. While it moves a
 * block is drawn behind it, and a finished swipe calls the actions' onRightClicked and puts the
 * row back.
 */
public class SwipeEggController extends ItemTouchHelper.Callback {
    private final Activity activity;
    private final SwipeControllerActions actions;
    private final int eggPosition;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View swipedView;
    private float swipedX;

    public SwipeEggController(Activity activity, SwipeControllerActions actions, int eggPosition) {
        this.activity = activity;
        this.actions = actions;
        this.eggPosition = eggPosition;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Every other row gets no flags, so it can be neither dragged nor swiped.
        return viewHolder.getAdapterPosition() == eggPosition ? makeMovementFlags(0, ItemTouchHelper.RIGHT) : 0;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getAdapterPosition();
        // Cleared first so onDraw stops painting the block once the swipe is done.
        swipedView = null;
        actions.onRightClicked(position);
        // The parent is null if the view is already detached; the rebind is skipped then.
        RecyclerView recyclerView = (RecyclerView) viewHolder.itemView.getParent();
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyItemChanged(position);
        }
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        swipedView = viewHolder.itemView;
        swipedX = dX;
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    /**
     * Draws the block uncovered by the swiped row; called from the list's item decoration.
     */
    public void onDraw(Canvas c) {
        // Nothing is drawn at rest or for a left offset; only a right swipe uncovers any area.
        if (swipedView == null || swipedX <= 0) {
            return;
        }
        float density = activity.getResources().getDisplayMetrics().density;
        // The block spans from the row's layout left edge to the current offset, so at dX 120 it
        // is 120 pixels wide.
        RectF block = new RectF(swipedView.getLeft(), swipedView.getTop(), swipedView.getLeft() + swipedX, swipedView.getBottom());
        paint.setColor(Color.rgb(255, 143, 0));
        c.drawRoundRect(block, 8 * density, 8 * density, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(18 * density);
        c.drawText("319", block.left + 12 * density, block.centerY() + 6 * density, paint);
    }
}
