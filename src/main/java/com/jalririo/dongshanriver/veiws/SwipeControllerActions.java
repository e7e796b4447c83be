package com.jalririo.dongshanriver.veiws;

/**
 * What happens when a swiped row of a SwipeEggController is released. Callers override what they
 * need.
 */
public class SwipeControllerActions {

    public void onRightClicked(int position) {
    }
}
