/*
 * Abstract RecyclerView scroll listener that requires subclasses to implement onMoved with a
 * distance.
 */
package com.jalririo.dongshanriver.veiws;

import androidx.recyclerview.widget.RecyclerView;

public abstract class HouseViewScrollListener extends RecyclerView.OnScrollListener {

    private int mToolbarOffset = 0;
    private int mToolbarHeight;


    public abstract void onMoved(int distance);
}
