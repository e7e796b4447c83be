/*
 * Collects an optional email and a required opinion, and checks that the opinion is not blank and
 * the network is up. It then starts PostOpinionTask with the application context and dismisses at
 * once. The task posts the fields together with the package name and version name and toasts the
 * result code. This still works after the dialog is gone, because the static task holds no
 * reference to the fragment.
 */
package com.jalririo.dongshanriver.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.jalririo.dongshanriver.BuildConfig;
import com.jalririo.dongshanriver.R;
import com.jalririo.dongshanriver.tools.FormPost;
import com.jalririo.dongshanriver.tools.NetworkStatusCheck;

import java.util.HashMap;

/**
 * The opinion form: the user's email and opinion are posted to the server.
 */
public class OpinionsDialogFragment extends DialogFragment {

    /**
     * Read only when send is tapped.
     */
    EditText emailEdit, editText;

    public static OpinionsDialogFragment newInstance() {
        OpinionsDialogFragment fragment = new OpinionsDialogFragment();
        fragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.opinions_dialog, container);
        emailEdit = (EditText) view.findViewById(R.id.emailEdit);
        editText = (EditText) view.findViewById(R.id.editText);
        Button send = (Button) view.findViewById(R.id.send);
        ImageButton close = (ImageButton) view.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are trimmed, so an opinion of only spaces is rejected, while an
                // empty email is sent as it is.
                String email = emailEdit.getText().toString().trim();
                String opinion = editText.getText().toString().trim();
                if (opinion.equals("")) {
                    Toast.makeText(getActivity(), "意見內容不可留空", Toast.LENGTH_SHORT).show();
                } else if (!NetworkStatusCheck.isNetworkConnected(getActivity())) {
                    Toast.makeText(getActivity(), "網路連線異常", Toast.LENGTH_SHORT).show();
                } else {
                    // The application context outlives this dialog and its activity, which the
                    // task needs, since it reports after the fragment is gone.
                    new PostOpinionTask(getActivity().getApplicationContext()).execute(email, opinion);
                    // Dismissed before the reply arrives, so a failed post loses the typed
                    // opinion.
                    dismiss();
                }
            }
        });
        return view;
    }

    /**
     * POSTs email, content, package and version; code "0" means the opinion was kept.
     */
    static class PostOpinionTask extends AsyncTask<String, Void, String> {
        /**
         * The application context passed by the dialog, used for the resources, the package name
         * and the toasts.
         */
        private final Context context;

        PostOpinionTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... params) {
            HashMap<String, String> fields = new HashMap<>();
            fields.put("email", params[0]);
            fields.put("content", params[1]);
            // The package name and the build's version name tell the server which app build sent
            // the opinion.
            fields.put("package", context.getPackageName());
            fields.put("version", BuildConfig.VERSION_NAME);
            return FormPost.post(context.getString(R.string.Server_URL) + context.getString(R.string.opinion_send), fields);
        }

        @Override
        protected void onPostExecute(String result) {
            // FormPost.code pulls the code out of the reply, and the code is compared as a string.
            String code = FormPost.code(result);
            if (code.equals("0")) {
                Toast.makeText(context, "感謝您的寶貴意見", Toast.LENGTH_SHORT).show();
            } else {
                // Any code other than "0" is shown to the user as it is.
                Toast.makeText(context, "錯誤代碼：" + code + "，請聯繫客服人員", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
