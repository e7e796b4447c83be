/*
 * Shows a confirmation dialog that carries an optional task. On confirm it hands the task back to
 * the host activity; on cancel it only reports the cancel. Either button then closes the dialog.
 * The host gets these calls only if it implements `warningDialogCompliant`.
 */
package com.jalririo.dongshanriver.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.jalririo.dongshanriver.R;

/**
 * 扣點警告：上架物件會扣除點數。確定時把帶來的工作（可為 null）交回主畫面執行。
 */
public class CutPointWarningDialogFragment extends DialogFragment {
    /**
     * Set as a plain field in `newInstance`, not in the arguments bundle. The dialog never runs
     * the task itself.
     */
    AsyncTask asyncTask;

    public static CutPointWarningDialogFragment newInstance() {
        // With no task, the host's `cutPointPositiveClick` receives null.
        return newInstance(null);
    }

    public static CutPointWarningDialogFragment newInstance(AsyncTask asyncTask) {
        CutPointWarningDialogFragment f = new CutPointWarningDialogFragment();
        f.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        f.asyncTask = asyncTask;
        return f;
    }

    // Container Activity must implement this interface
    public interface warningDialogCompliant {
        void cutPointPositiveClick(AsyncTask asyncTask);
        void cutPointChangeNegativeClick();
    }
    warningDialogCompliant mCallback;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // `mCallback` is set only when the host implements the interface.
        if (context instanceof warningDialogCompliant) {
            mCallback = (warningDialogCompliant) context;
        }
    }

    Button positive;
    Button negative;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.cut_point_warning_dialog, container);
        positive = (Button)v.findViewById(R.id.positive);
        negative = (Button)v.findViewById(R.id.negative);

        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host is called first and the dialog is closed afterwards.
                mCallback.cutPointPositiveClick(asyncTask);
                dismiss();
            }
        });
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.cutPointChangeNegativeClick();
                dismiss();
            }
        });
        return v;
    }
}
