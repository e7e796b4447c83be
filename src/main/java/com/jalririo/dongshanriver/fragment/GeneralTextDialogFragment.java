/*
 * Shows a title and a body text in a dialog, with an optional single button and an optional close
 * icon, all configured through the arguments that a newInstance factory stores. onCreateView reads
 * those arguments and hides the close icon when asked to. It then branches on the type: NO_BUTTON
 * removes the button block from the layout, and ONE_BUTTON labels and wires that block's button.
 * Every control that reacts to a click only dismisses the dialog.
 */
package com.jalririo.dongshanriver.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.jalririo.dongshanriver.R;

public class GeneralTextDialogFragment extends DialogFragment {
    /**
     * Values for the "type" argument read in onCreateView. Any other value leaves the button block
     * as inflated, with no listener attached to its button.
     */
    public static final int NO_BUTTON = 0;
    public static final int ONE_BUTTON = 1;

    TextView title;
    TextView text;
    LinearLayout oneButton;
    ImageButton close;
    Button positive;

    String positiveText;
    boolean closeButtonEnable;

    public GeneralTextDialogFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.general_text_dialog, container);
        // Bundle.getString with a default also returns that default when the value is mapped to
        // null, so the three-argument factory or a null positiveText both give the label "關閉".
        positiveText = getArguments().getString("positiveText", "關閉");

        // Initialize layout
        title = (TextView) view.findViewById(R.id.title);
        text = (TextView) view.findViewById(R.id.text);
        oneButton = (LinearLayout) view.findViewById(R.id.buttonBlock_1);
        close = (ImageButton) view.findViewById(R.id.close);

        title.setText(getArguments().getString("title", "標題"));
        text.setText(getArguments().getString("text", "內文"));

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Close button
        closeButtonEnable = getArguments().getBoolean("closeButtonEnable", true);
        // INVISIBLE rather than GONE keeps the icon's space in the layout, and setClickable(false)
        // stops it from reacting. The default true means the icon shows whenever the key is
        // absent, as with the first two factories.
        if(!closeButtonEnable) {
            close.setClickable(false);
            close.setVisibility(View.INVISIBLE);
        }

        // A missing type falls back to NO_BUTTON. The no-button path casts the button block's
        // parent to RelativeLayout, so the layout must keep that block directly inside a
        // RelativeLayout.
        switch(getArguments().getInt("type",NO_BUTTON)) {
            case NO_BUTTON:
                initializeNoButtonType();
                break;
            case ONE_BUTTON:
                initializeOneButtonType(view);
                break;
            default:
                break;
        }

        Log.e("d", "1");
        return view;
    }

    /**
     * The three factories differ only in which keys they store. Keys they leave out fall back to
     * the defaults read in onCreateView: positiveText "關閉" and closeButtonEnable true.
     */
    public static GeneralTextDialogFragment newInstance(String title, String text, int type) {
        GeneralTextDialogFragment fragment = new GeneralTextDialogFragment();
        fragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("text", text);

        args.putInt("type", type);

        fragment.setArguments(args);
        return fragment;
    }

    public static GeneralTextDialogFragment newInstance(String title, String text, int type, String positiveText) {
        GeneralTextDialogFragment fragment = new GeneralTextDialogFragment();
        fragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("text", text);
        args.putString("positiveText", positiveText);

        args.putInt("type", type);

        fragment.setArguments(args);
        return fragment;
    }

    public static GeneralTextDialogFragment newInstance(String title, String text, int type, String positiveText, boolean closeButtonEnable) {
        GeneralTextDialogFragment fragment = new GeneralTextDialogFragment();
        fragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("text", text);
        args.putString("positiveText", positiveText);

        args.putInt("type", type);
        args.putBoolean("closeButtonEnable", closeButtonEnable);

        fragment.setArguments(args);
        return fragment;
    }

    // Initialize------------------------------------------------------------------------------------
    private void initializeNoButtonType() {
        ((RelativeLayout)oneButton.getParent()).removeView(oneButton);
    }
    /**
     * The positive button is looked up by the id cancel and labelled with positiveText, so
     * onCreateView must read positiveText before calling this.
     */
    private void initializeOneButtonType(View view) {
        positive = (Button) view.findViewById(R.id.cancel);
        positive.setText(positiveText);

        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
