/*
 * Dialog that shows a seller's name, business number and business date passed in as arguments, and
 * closes when the OK button or the close icon is tapped. newInstance stores the three strings and
 * the no-title style. onCreateView reads them back, formats the date when one is given, and wires
 * both buttons to dismiss.
 */
package com.jalririo.dongshanriver.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.jalririo.dongshanriver.R;
import com.jalririo.dongshanriver.tools.DateTimeObject;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class BusinessDialogFragment extends DialogFragment {
    TextView seller, businessNumber, businessNumberDate;
    ImageButton close;
    Button OK, send;

    /**
     * An empty public constructor lets the framework recreate the fragment, so values travel
     * through the arguments instead.
     */
    public BusinessDialogFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Tapping outside the dialog also dismisses it.
        getDialog().setCanceledOnTouchOutside(true);
        View view = inflater.inflate(R.layout.business_dialog, container);
        getDialog().setTitle("Realty會員認證");
        seller = view.findViewById(R.id.seller);
        businessNumber = view.findViewById(R.id.businessNumber);
        businessNumberDate = view.findViewById(R.id.businessNumberDate);
        OK = view.findViewById(R.id.OK);
        close = view.findViewById(R.id.close);
        Bundle args = getArguments();
        seller.setText(args.getString("seller", ""));
        businessNumber.setText(args.getString("businessNumber", ""));
        String businessDate = args.getString("businessDate", "");
        // An empty date leaves the field showing its layout text. Otherwise
        // DateTimeObject.newInstance builds an object from the stored string, and its
        // getDateObject result is formatted as year, month and day with literal characters between
        // the fields.
        if(!businessDate.equals("")){
            DateTimeObject dateTime = DateTimeObject.newInstance(businessDate);
            DateFormat df = new SimpleDateFormat("yyyy年MM月dd日");
            businessNumberDate.setText(df.format(dateTime.getDateObject()));
        }
        OK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    /**
     * The arguments keep the three values across recreation, when this factory is not called
     * again.
     */
    public static BusinessDialogFragment newInstance(String seller, String businessNumber, String businessDate) {
        BusinessDialogFragment fragment = new BusinessDialogFragment();
        fragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        Bundle args = new Bundle();
        args.putString("seller", seller);
        args.putString("businessNumber", businessNumber);
        args.putString("businessDate", businessDate);
        fragment.setArguments(args);
        return fragment;
    }

}
