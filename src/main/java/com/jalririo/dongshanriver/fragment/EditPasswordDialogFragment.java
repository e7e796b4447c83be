/*
 * Shows a password-change dialog. Its checks run in order: both fields filled, the hashed old
 * password equal to the `md5` argument, new password equal to its confirmation, then network
 * present. Only when all pass does the task post. The `userID` and `md5` arguments are also the
 * credentials sent with the request. On code "0" the dialog closes and the host's
 * `onPasswordChange` runs.
 */
package com.jalririo.dongshanriver.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.jalririo.dongshanriver.R;
import com.jalririo.dongshanriver.activity.Member319Activity;
import com.jalririo.dongshanriver.tools.FormPost;
import com.jalririo.dongshanriver.tools.NetworkStatusCheck;

import java.util.HashMap;

/**
 * 變更密碼: the old password must match the stored MD5; the new one goes to my319_edit service 1,
 * then the host is told (it logs the member out). Offline, the host shows its network warning.
 */
public class EditPasswordDialogFragment extends DialogFragment {
    EditText oldPasswordEdit, newPasswordEdit, checkPasswordEdit;
    OnPasswordChangeListener mCallback;

    /**
     * Kept in the arguments so they survive recreation. `md5` serves both the local old-password
     * check and the request's password field.
     */
    public static EditPasswordDialogFragment newInstance(String userID, String md5) {
        EditPasswordDialogFragment f = new EditPasswordDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("userID", userID);
        bundle.putString("md5", md5);
        f.setArguments(bundle);
        f.setStyle(STYLE_NO_TITLE, 0);
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // `mCallback` is set only when the host implements `OnPasswordChangeListener`.
        if (context instanceof OnPasswordChangeListener) {
            mCallback = (OnPasswordChangeListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.edit_password_dialog, container);
        oldPasswordEdit = (EditText) view.findViewById(R.id.oldPasswordEdit);
        newPasswordEdit = (EditText) view.findViewById(R.id.newPasswordEdit);
        checkPasswordEdit = (EditText) view.findViewById(R.id.checkPasswordEdit);
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newPassword = newPasswordEdit.getText().toString();
                // The confirmation field has no separate empty check. An empty confirmation fails
                // the equality test below whenever the new password is not empty.
                if (oldPasswordEdit.getText().toString().equals("") || newPassword.equals("")) {
                    Toast.makeText(getActivity(), "欄位不可留空", Toast.LENGTH_SHORT).show();
                } else if (!Member319Activity.MD5(oldPasswordEdit.getText().toString()).equals(getArguments().getString("md5"))) {
                    Toast.makeText(getActivity(), "舊密碼錯誤", Toast.LENGTH_SHORT).show();
                } else if (!newPassword.equals(checkPasswordEdit.getText().toString())) {
                    Toast.makeText(getActivity(), "兩次輸入的新密碼不相同", Toast.LENGTH_SHORT).show();
                } else if (!NetworkStatusCheck.isNetworkConnected(getActivity())) {
                    // When offline, the host shows its warning and the dialog closes, so the typed
                    // passwords are lost.
                    mCallback.warningDialogCall();
                    dismiss();
                } else {
                    // The new password is passed in plain text; only the old one is checked as a
                    // hash.
                    new EditPasswordTask().execute(newPassword);
                }
            }
        });
        return view;
    }

    class EditPasswordTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            HashMap<String, String> fields = new HashMap<>();
            fields.put("cusid", getArguments().getString("userID"));
            fields.put("password", getArguments().getString("md5"));
            // Here `service` goes in the form body rather than the query string.
            fields.put("service", "1");
            fields.put("newPassword", params[0]);
            return FormPost.post(getString(R.string.Server_URL) + getString(R.string.my319_edit), fields);
        }

        @Override
        protected void onPostExecute(String result) {
            String code = FormPost.code(result);
            if (code.equals("0")) {
                Toast.makeText(getActivity(), "密碼已變更，請重新登入", Toast.LENGTH_LONG).show();
                // The dialog is dismissed before the host is called, so it is already gone when
                // the host logs the member out.
                dismiss();
                mCallback.onPasswordChange();
            } else if (code.equals("1")) {
                Toast.makeText(getActivity(), "登入失敗", Toast.LENGTH_LONG).show();
            } else if (code.equals("2")) {
                Toast.makeText(getActivity(), "帳號被封鎖", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), "錯誤代碼：" + code + "，請聯繫客服人員", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The host: told after a password change; warningDialogCall shows its network warning.
     */
    public interface OnPasswordChangeListener {
        void onPasswordChange();
        void warningDialogCall();
    }
}
