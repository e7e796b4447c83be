/*
 * Shows a blocking alert whose message is the log text given to newInstance, and its one button
 * finishes the hosting activity, so the user cannot get past it into the app.
 */
package com.jalririo.dongshanriver.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Tells the user the service is down (the server's log text) and closes the app on OK.
 */
public class MaintainDialogFragment extends DialogFragment {

    public static MaintainDialogFragment newInstance(String log) {
        MaintainDialogFragment fragment = new MaintainDialogFragment();
        Bundle args = new Bundle();
        args.putString("log", log);
        fragment.setArguments(args);
        // With cancelable off, back presses and outside taps cannot close the dialog, which leaves
        // the button as the only way out.
        fragment.setCancelable(false);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The message is read from the arguments that newInstance sets, so the fragment has to be
        // created through newInstance.
        return new AlertDialog.Builder(getActivity())
                .setTitle("系統維護中")
                .setMessage(getArguments().getString("log"))
                .setPositiveButton("　退出　", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Finishing the host activity both closes the dialog and leaves the screen
                        // the user was blocked on.
                        getActivity().finish();
                    }
                })
                .create();
    }
}
