/*
 * Collects an account identifier and checks it and the network. It then starts a background post
 * and closes itself at once, leaving the task to report the outcome by toast.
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
import com.jalririo.dongshanriver.tools.FormPost;
import com.jalririo.dongshanriver.tools.NetworkStatusCheck;

import java.util.HashMap;

/**
 * 忘記密碼: the account (id or email) is posted to my319_forget, which mails a new password.
 */
public class ForgetPasswordDialogFragment extends DialogFragment {
    EditText idEdit;

    public static ForgetPasswordDialogFragment newInstance() {
        ForgetPasswordDialogFragment f = new ForgetPasswordDialogFragment();
        f.setStyle(STYLE_NO_TITLE, 0);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.forget_password_dialog, container);
        idEdit = (EditText) view.findViewById(R.id.idEdit);
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes input of only whitespace count as empty and keeps surrounding
                // spaces out of the request.
                String id = idEdit.getText().toString().trim();
                if (id.equals("")) {
                    Toast.makeText(getActivity(), "欄位不可留空", Toast.LENGTH_SHORT).show();
                } else if (!NetworkStatusCheck.isNetworkConnected(getActivity())) {
                    Toast.makeText(getActivity(), "網路連線異常", Toast.LENGTH_SHORT).show();
                } else {
                    // The application context is passed because the dialog closes right away. The
                    // task outlives the fragment and still needs a context for its toasts and
                    // strings.
                    new ForgetPasswordTask(getActivity().getApplicationContext()).execute(id);
                    // The dialog closes without waiting for the reply.
                    dismiss();
                }
            }
        });
        return view;
    }

    /**
     * The class is static, so it holds no reference to the fragment, only the context it is given.
     */
    static class ForgetPasswordTask extends AsyncTask<String, Void, String> {
        private final Context context;

        ForgetPasswordTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... params) {
            HashMap<String, String> fields = new HashMap<>();
            // The identifier the member typed is sent under the `cusid` field.
            fields.put("cusid", params[0]);
            return FormPost.post(context.getString(R.string.Server_URL) + context.getString(R.string.my319_forget), fields);
        }

        @Override
        protected void onPostExecute(String result) {
            // Code "0" means the new password was mailed and "1" means no such account. Any other
            // code is shown to the user with its value.
            String code = FormPost.code(result);
            if (code.equals("0")) {
                Toast.makeText(context, "新密碼已寄至您的信箱", Toast.LENGTH_LONG).show();
            } else if (code.equals("1")) {
                Toast.makeText(context, "查無此帳號", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, "錯誤代碼：" + code + "，請聯繫客服人員", Toast.LENGTH_LONG).show();
            }
        }
    }
}
