/*
 * Dialog that edits a keyword, prefilled from the "oldKeyWord" argument, and returns the final
 * text to the host. newInstance stores the old keyword in the arguments and applies the no-title
 * style. onCreateView reads the keyword back into the field and wires four buttons. Clear empties
 * the field, and OK passes the current text to the listener captured in onAttach, then dismisses.
 * Cancel and close only dismiss. onCreateView calls getArguments() directly, so instances need to
 * come from newInstance.
 */
package com.jalririo.dongshanriver.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.fragment.app.DialogFragment;

import com.jalririo.dongshanriver.R;

public class KeyWordDialogFragment extends DialogFragment {
    String URL;
    EditText keyWordEdit;
    ImageButton clear;
    Button OK;
    Button cancel;
    ImageButton close;

    KeyWordDialogFragment.OnSendButtonClickListener mCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.keyword_dialog, container);
        getDialog().setTitle("聯絡服務人員");

        keyWordEdit = (EditText)v.findViewById(R.id.keyWord);
        clear = (ImageButton)v.findViewById(R.id.clear);
        OK = (Button)v.findViewById(R.id.OK);
        cancel = (Button)v.findViewById(R.id.cancel);

        // Bundle.getString with a default also returns "" when oldKeyWord was stored as null, so
        // the field never receives null.
        keyWordEdit.setText(getArguments().getString("oldKeyWord", ""));

        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keyWordEdit.setText("");
            }
        });
        OK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is sent even when it is empty, and the callback runs before dismiss().
                mCallback.onSendButtonClick(keyWordEdit.getText().toString());
                dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        close = (ImageButton) v.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return v;
    }

    public static KeyWordDialogFragment newInstance(String oldKeyWord) {
        KeyWordDialogFragment keyWordDialogFragment = new KeyWordDialogFragment();
        // Theme 0 lets DialogFragment choose a theme that matches STYLE_NO_TITLE.
        keyWordDialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);

        Bundle args = new Bundle();
        args.putString("oldKeyWord", oldKeyWord);
        keyWordDialogFragment.setArguments(args);
        return keyWordDialogFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a host context that implements this nested interface is kept as the callback.
        if (context instanceof KeyWordDialogFragment.OnSendButtonClickListener) {
            mCallback = (KeyWordDialogFragment.OnSendButtonClickListener)context;
        }
    }

    public interface OnSendButtonClickListener{
        void onSendButtonClick(String keyWord);
    }
}
