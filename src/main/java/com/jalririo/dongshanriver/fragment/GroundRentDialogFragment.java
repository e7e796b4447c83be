/*
 * Displays seven values passed in through newInstance in their own TextViews and hides the
 * companion view of any value that is empty. It follows the same flow as GroundDialogFragment: the
 * arguments are cached in onCreateView, copied into views, and the companions of empty values are
 * hidden. A balcony value takes the place of the main-building and additional values. OK and close
 * only dismiss the dialog.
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

public class GroundRentDialogFragment extends DialogFragment {
    TextView ground;
    TextView floorGround;
    TextView indoorGround;
    TextView subBuildGround;
    TextView publicGround;
    TextView balconyGround;
    TextView carGround;

    /**
     * Companion views, paired with the values as ground→yen_1, floorGround→yen_2,
     * indoorGround→yen_3, publicGround→yen_4, balconyGround→yen_5, carGround→yen_6,
     * subBuildGround→yen_7. subBuildGround is the fourth field and argument but pairs with the
     * last companion, so matching them by field order would mispair it.
     */
    TextView yen_1;
    TextView yen_2;
    TextView yen_3;
    TextView yen_4;
    TextView yen_5;
    TextView yen_6;
    TextView yen_7;

    Button OK;
    ImageButton close;
    Bundle bundle_come;

    public GroundRentDialogFragment() {
        // Empty constructor is required for DialogFragment
        // Make sure not to add arguments to the constructor
        // Use `newInstance` instead as shown below
    }

    /**
     * Reads every value with "" as its default, so an absent or null argument shows a blank field
     * and hides that value's companion.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ground_rent_dialog,container);

        // Set title
        this.getDialog().setTitle("聯絡服務人員");
        // The arguments are non-null only when the fragment was created through newInstance. The
        // plain constructor leaves them null, and the reads below would then throw.
        bundle_come = getArguments();

        ground = (TextView) view.findViewById(R.id.ground);
        floorGround = (TextView) view.findViewById(R.id.floorGround);
        indoorGround = (TextView) view.findViewById(R.id.indoorGround);
        subBuildGround = (TextView) view.findViewById(R.id.subBuildGround);
        publicGround = (TextView) view.findViewById(R.id.publicGround);
        balconyGround = (TextView) view.findViewById(R.id.balconyGround);
        carGround = (TextView) view.findViewById(R.id.carGround);

        yen_1 = (TextView) view.findViewById(R.id.yen_1);
        yen_2 = (TextView) view.findViewById(R.id.yen_2);
        yen_3 = (TextView) view.findViewById(R.id.yen_3);
        yen_4 = (TextView) view.findViewById(R.id.yen_4);
        yen_5 = (TextView) view.findViewById(R.id.yen_5);
        yen_6 = (TextView) view.findViewById(R.id.yen_6);
        yen_7 = (TextView) view.findViewById(R.id.yen_7);

        ground.setText(bundle_come.getString("ground",""));
        floorGround.setText(bundle_come.getString("floorGround",""));
        indoorGround.setText(bundle_come.getString("indoorGround",""));
        subBuildGround.setText(bundle_come.getString("subBuildGround",""));
        publicGround.setText(bundle_come.getString("publicGround",""));
        balconyGround.setText(bundle_come.getString("balconyGround",""));
        carGround.setText(bundle_come.getString("carGround",""));

        // GONE collapses the companion's space. For example, an empty subBuildGround hides yen_7,
        // not yen_4, even though it is the fourth argument.
        if(bundle_come.getString("ground","").equals(""))yen_1.setVisibility(View.GONE);
        if(bundle_come.getString("floorGround","").equals(""))yen_2.setVisibility(View.GONE);
        if(bundle_come.getString("indoorGround","").equals(""))yen_3.setVisibility(View.GONE);
        if(bundle_come.getString("publicGround","").equals(""))yen_4.setVisibility(View.GONE);
        if(bundle_come.getString("balconyGround","").equals(""))yen_5.setVisibility(View.GONE);
        if(bundle_come.getString("carGround","").equals(""))yen_6.setVisibility(View.GONE);
        if(bundle_come.getString("subBuildGround","").equals(""))yen_7.setVisibility(View.GONE);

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
     * Package-private, so only classes in this package can create the fragment. The parameter
     * order matches the argument keys stored below, not the companion numbering used in
     * onCreateView.
     */
    static GroundRentDialogFragment newInstance(String ground,String floorGround,String indoorGround, String subBuildGround, String publicGround, String balconyGround, String carGround) {
        GroundRentDialogFragment frag = new GroundRentDialogFragment();
        frag.setStyle(DialogFragment.STYLE_NO_TITLE, 0);

        Bundle args = new Bundle();
        args.putString("ground", ground);
        args.putString("floorGround", floorGround);
        args.putString("indoorGround", indoorGround);
        args.putString("subBuildGround", subBuildGround);
        args.putString("publicGround", publicGround);
        args.putString("balconyGround", balconyGround);
        args.putString("carGround", carGround);
        frag.setArguments(args);

        return frag;
    }
}
