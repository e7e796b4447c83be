/*
 * Makes RadioButtons nested inside child layouts, such as several rows, behave as one exclusive
 * group. When a direct child ViewGroup is added, every RadioButton beneath it gets an id if it has
 * none, plus a listener that sends its checking through check(). Removing that child clears those
 * listeners. The checking flag keeps check() from re-entering itself while the base RadioGroup
 * updates button states.
 */
package com.jalririo.dongshanriver.veiws;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;

public class MultiRowsRadioGroup extends RadioGroup {

    private boolean checking = false;

    public MultiRowsRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MultiRowsRadioGroup(Context context) {
        super(context);
        init();
    }

    private void init() {


        setOnHierarchyChangeListener(new OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                // Only direct children are handled, and their buttons are gathered recursively; a
                // button added later inside a row that is already attached gets no listener.
                if (parent == MultiRowsRadioGroup.this && child instanceof ViewGroup) {
                    ArrayList<RadioButton> buttons = getRadioButtonFromGroup((ViewGroup) child);
                    for (final RadioButton radioButton : buttons) {
                        int id = radioButton.getId();
                        // Group state is kept by id, so each button needs one: generateViewId is
                        // used on API 17 and later, and the button's hash code elsewhere.
                        if (id == View.NO_ID) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                id = View.generateViewId();
                            } else {
                                id = radioButton.hashCode();
                            }
                            radioButton.setId(id);
                        }
                        // A button that is already checked when added becomes the group's checked
                        // id.
                        if (radioButton.isChecked()) {
                            check(id);
                        }

                        radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                // Only a change to checked is acted on, since unchecking comes
                                // from check() itself. The listener is removed while check() runs,
                                // so the group setting this button checked does not call back into
                                // it.
                                if (isChecked) {
                                    radioButton.setOnCheckedChangeListener(null);
                                    check(buttonView.getId());
                                    radioButton.setOnCheckedChangeListener(this);
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                if (parent == MultiRowsRadioGroup.this && child instanceof ViewGroup) {
                    ArrayList<RadioButton> buttons = getRadioButtonFromGroup((ViewGroup) child);
                    // With its listeners cleared, a removed row's buttons no longer change this
                    // group's selection.
                    for (RadioButton radioButton : buttons) {
                        radioButton.setOnCheckedChangeListener(null);
                    }
                }
            }
        });
    }

    @Override
    public void check(int id) {
        // Calls made while super.check is still running are dropped.
        if (checking)
            return;

        checking = true;
        super.check(id);
        checking = false;
    }

    /**
     * Build a list of all descendant radio buttons of a viewgroup
     *
     * @param vg
     * @return a possibly empty list of radio buttons that are found (or empty list if vg was null)
     */
    private ArrayList<RadioButton> getRadioButtonFromGroup(ViewGroup vg) {
        if (vg == null)
            return new ArrayList<>();

        ArrayList<RadioButton> result = new ArrayList<>();
        getRadioButtonFromGroup(vg, result);
        return result;
    }

    /**
     * Depth-first walk that collects RadioButtons and descends into every other nested ViewGroup.
     */
    private void getRadioButtonFromGroup(ViewGroup vg, ArrayList<RadioButton> list) {
        for (int i = 0, count = vg.getChildCount(); i < count; i++) {
            View view = vg.getChildAt(i);
            if (view instanceof RadioButton) {
                list.add((RadioButton) view);
            } else if (view instanceof ViewGroup) {
                getRadioButtonFromGroup((ViewGroup) view, list);
            }
        }
    }
}
