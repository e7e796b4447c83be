/*
 * Builds an alert whose message, button label and destination all depend on the status argument.
 * newInstance stores the status in the fragment arguments, which keep it when the fragment is
 * re-created, and onCreateDialog reads it back. Any status other than 3 takes the not-yet-sent
 * path.
 */
package com.jalririo.dongshanriver.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.jalririo.dongshanriver.activity.Rent319Activity;
import com.jalririo.dongshanriver.activity.Verification319Activity;

/**
 * Reminds a publishing member whose phone is not verified. Status 3: a code was sent and is still
 * valid, so it leads to the code entry (Rent319Activity page 3); status 0: no valid code, so it
 * leads to Verification319Activity to ask for one.
 */
public class VerificationWarningDialogFragment extends DialogFragment {

    public static VerificationWarningDialogFragment newInstance(Context context, int status) {
        VerificationWarningDialogFragment fragment = new VerificationWarningDialogFragment();
        Bundle args = new Bundle();
        args.putInt("status", status);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Only the value 3 counts as sent, so a status of 1 gets the same dialog as 0.
        final boolean codeSent = getArguments().getInt("status") == 3;
        return new AlertDialog.Builder(getActivity())
                .setTitle("手機尚未驗證")
                .setMessage(codeSent ? "驗證碼已發送至您的手機，請輸入驗證碼以開通刊登功能。"
                        : "您的刊登功能尚未完成手機驗證，請先完成驗證。")
                .setPositiveButton(codeSent ? "輸入驗證碼" : "前往驗證", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        if (codeSent) {
                            intent.setClass(getActivity(), Rent319Activity.class);
                            intent.putExtra("page", 3);
                        } else {
                            intent.setClass(getActivity(), Verification319Activity.class);
                        }
                        // Started from the host activity with request code 7, so the result
                        // arrives in the activity's onActivityResult and not in this fragment.
                        getActivity().startActivityForResult(intent, 7);
                    }
                })
                .setNegativeButton("稍後再說", null)
                .create();
    }
}
