/*
 * Shows a wheel of labels and hands the value at the chosen index to a host that implements
 * NumberDialogCompliant. onCreateView maps the picker positions 0 to n-1 onto both lists. The
 * positive button passes values.get(position) to the callback and dismisses, and the negative
 * button only dismisses.
 */
package com.jalririo.dongshanriver.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.jalririo.dongshanriver.R;

import java.util.ArrayList;

/**
 * 數字選擇：顯示 labels，回傳同位置的 values。selectedValue 不在 values 內時停在第一項。
 */
public class NumberDialogFragment extends DialogFragment {
    public static NumberDialogFragment newInstance(ArrayList<String> labels, ArrayList<String> values, String title, String selectedValue) {
        NumberDialogFragment f = new NumberDialogFragment();
        f.setStyle(DialogFragment.STYLE_NO_TITLE, 0);

        Bundle args = new Bundle();
        args.putStringArrayList("labels", labels);
        args.putStringArrayList("values", values);
        args.putString("title", title);
        args.putString("selectedValue", selectedValue);
        f.setArguments(args);
        return f;
    }

    // Container Activity must implement this interface
    public interface NumberDialogCompliant {
        void numberDialogCallBack(String returnValue);
    }
    /**
     * Set only when the host implements the interface; otherwise it stays null.
     */
    NumberDialogCompliant mCallback;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof NumberDialogCompliant) {
            mCallback = (NumberDialogCompliant) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.number_dialog, container);
        final ArrayList<String> labels = getArguments().getStringArrayList("labels");
        final ArrayList<String> values = getArguments().getStringArrayList("values");

        ((TextView) v.findViewById(R.id.title)).setText(getArguments().getString("title", ""));

        final NumberPicker picker = (NumberPicker) v.findViewById(R.id.numberPicker);
        picker.setMinValue(0);
        // Positions run from 0 to labels.size() - 1, and values is read at the same index, so the
        // two lists must match in length and order. For example, labels ["1房","2房"] with values
        // ["1","2"] give a maximum position of 1.
        picker.setMaxValue(labels.size() - 1);
        picker.setDisplayedValues(labels.toArray(new String[0]));
        // Without wrapping, the wheel stops at either end instead of cycling from the last item to
        // the first.
        picker.setWrapSelectorWheel(false);
        // Blocking descendants keeps the picker's inner text field from taking focus, so it cannot
        // be edited through the keyboard.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // indexOf gives -1 for a missing value, and max lifts that to 0. For example, "9" searched
        // in ["1","2"] selects position 0.
        picker.setValue(Math.max(0, values.indexOf(getArguments().getString("selectedValue"))));

        ((Button) v.findViewById(R.id.positive)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCallback.numberDialogCallBack(values.get(picker.getValue()));
                dismiss();
            }
        });
        ((Button) v.findViewById(R.id.negative)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return v;
    }
}
