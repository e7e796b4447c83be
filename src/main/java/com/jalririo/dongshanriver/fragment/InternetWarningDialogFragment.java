/*
 * Presents a two-button dialog that reports the user's choice to the host activity and then closes
 * itself. newInstance applies the no-title style. onAttach keeps the host as the
 * internetWarningDialogCompliant callback, and each button calls its matching callback method
 * before dismiss.
 */
package com.jalririo.dongshanriver.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.jalririo.dongshanriver.R;

public class InternetWarningDialogFragment extends DialogFragment {
    public static InternetWarningDialogFragment newInstance() {
        InternetWarningDialogFragment f = new InternetWarningDialogFragment();
        // STYLE_NO_TITLE with theme 0 keeps the default theme and removes only the title area.
        f.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        return f;
    }

    // Container Activity must implement this interface
    public interface internetWarningDialogCompliant {
        void positiveClick();
        void negativeClick();
    }
    internetWarningDialogCompliant mCallback;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof internetWarningDialogCompliant ) {
            // If the host does not implement the interface, mCallback stays null, and both button
            // handlers call it.
            mCallback = (internetWarningDialogCompliant ) context;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    Button positive;
    Button negative;
    /** The system calls this to get the DialogFragment's layout, regardless
     of whether it's being displayed as a dialog or an embedded fragment. */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The two-argument inflate attaches the view to container whenever container is non-null.
        View v = inflater.inflate(R.layout.internet_warning_dialog, container);
        positive = (Button)v.findViewById(R.id.positive);
        negative = (Button)v.findViewById(R.id.negative);

        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host is notified before dismiss, so it handles the choice while the dialog
                // is still showing.
                mCallback.positiveClick();
                dismiss();
            }
        });
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.negativeClick();
                dismiss();
            }
        });
        return v;
    }
}
