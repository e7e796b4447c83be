/*
 * Displays up to eight values passed in through newInstance, each in its own TextView, and hides
 * the companion view of every value that is empty. The values are stored as fragment arguments,
 * cached and read back in onCreateView, and not changed afterwards. Both the OK button and the
 * close icon only dismiss the dialog.
 */
package com.jalririo.dongshanriver.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.jalririo.dongshanriver.R;

public class GroundDialogFragment extends DialogFragment {
    TextView ground;
    TextView floorGround;
    TextView mainBuildGround;
    TextView subBuildGround;
    TextView publicGround;
    TextView carGround;
    TextView indoorGround;
    TextView addGround;

    /**
     * Companion views, one per value. They pair with the values by position rather than by suffix
     * number: ground→yen_1, floorGround→yen_2, mainBuildGround→yen_4, subBuildGround→yen_5,
     * publicGround→yen_6, carGround→yen_7, indoorGround→yen_8, addGround→yen_9.
     */
    TextView yen_1;
    TextView yen_2;
    TextView yen_4;
    TextView yen_5;
    TextView yen_6;
    TextView yen_7;
    TextView yen_8;
    TextView yen_9;

    Button OK;
    ImageButton close;
    /**
     * Arguments bundle cached in onCreateView; it holds exactly what newInstance stored.
     */
    Bundle bundle_come;

    public GroundDialogFragment() {
        // Empty constructor is required for DialogFragment
        // Make sure not to add arguments to the constructor
        // Use `newInstance` instead as shown below
    }

    /**
     * Copies each argument into its TextView, then hides companions. A value that is absent or
     * null reads as "", so passing null to newInstance shows a blank field with its companion
     * hidden.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ground_dialog,container);

        // Set title
        this.getDialog().setTitle("聯絡服務人員");

        // getBundle
        bundle_come = getArguments();

        ground = (TextView) view.findViewById(R.id.ground);
        floorGround = (TextView) view.findViewById(R.id.floorGround);
        mainBuildGround = (TextView) view.findViewById(R.id.mainBuildGround);
        subBuildGround = (TextView) view.findViewById(R.id.subBuildGround);
        publicGround = (TextView) view.findViewById(R.id.publicGround);
        carGround = (TextView) view.findViewById(R.id.carGround);
        indoorGround = (TextView) view.findViewById(R.id.indoorGround);
        addGround = (TextView) view.findViewById(R.id.addGround);

        yen_1 = (TextView) view.findViewById(R.id.yen_1);
        yen_2 = (TextView) view.findViewById(R.id.yen_2);
        yen_4 = (TextView) view.findViewById(R.id.yen_4);
        yen_5 = (TextView) view.findViewById(R.id.yen_5);
        yen_6 = (TextView) view.findViewById(R.id.yen_6);
        yen_7 = (TextView) view.findViewById(R.id.yen_7);
        yen_8 = (TextView) view.findViewById(R.id.yen_8);
        yen_9= (TextView) view.findViewById(R.id.yen_9);

        // bundle_come is non-null only when the fragment came from newInstance. The plain
        // constructor leaves the arguments null, and these reads would then throw.
        ground.setText(bundle_come.getString("ground",""));
        floorGround.setText(bundle_come.getString("floorGround",""));
        mainBuildGround.setText(bundle_come.getString("mainBuildGround",""));
        subBuildGround.setText(bundle_come.getString("subBuildGround",""));
        publicGround.setText(bundle_come.getString("publicGround",""));
        carGround.setText(bundle_come.getString("carGround",""));
        indoorGround.setText(bundle_come.getString("indoorGround",""));
        addGround.setText(bundle_come.getString("addGround",""));

        // View.GONE takes the companion out of the layout entirely, so its space collapses. For
        // example, an empty floorGround hides yen_2, while a non-empty ground keeps yen_1 visible.
        if(bundle_come.getString("ground","").equals(""))yen_1.setVisibility(View.GONE);
        if(bundle_come.getString("floorGround","").equals(""))yen_2.setVisibility(View.GONE);
        if(bundle_come.getString("mainBuildGround","").equals(""))yen_4.setVisibility(View.GONE);
        if(bundle_come.getString("subBuildGround","").equals(""))yen_5.setVisibility(View.GONE);
        if(bundle_come.getString("publicGround","").equals(""))yen_6.setVisibility(View.GONE);
        if(bundle_come.getString("carGround","").equals(""))yen_7.setVisibility(View.GONE);
        if(bundle_come.getString("indoorGround","").equals(""))yen_8.setVisibility(View.GONE);
        if(bundle_come.getString("addGround","").equals(""))yen_9.setVisibility(View.GONE);


        // close and OK behave the same: each only dismisses the dialog.
        close = (ImageButton) view.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        OK = (Button) view.findViewById(R.id.OK);
        OK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    /**
     * Package-private, so only classes in this package can create the fragment. setStyle is called
     * here, before the dialog exists, which is when a style change takes effect.
     */
    static GroundDialogFragment newInstance(String ground,String floorGround,String mainBuildGround, String subBuildGround, String publicGround, String carGround, String indoorGround, String addGround) {
        GroundDialogFragment frag = new GroundDialogFragment();
        frag.setStyle(DialogFragment.STYLE_NO_TITLE, 0);

        Bundle args = new Bundle();
        args.putString("ground", ground);
        args.putString("floorGround", floorGround);
        args.putString("mainBuildGround", mainBuildGround);
        args.putString("subBuildGround", subBuildGround);
        args.putString("publicGround", publicGround);
        args.putString("carGround", carGround);
        args.putString("indoorGround", indoorGround);
        args.putString("addGround", addGround);
        frag.setArguments(args);

        return frag;
    }

}
