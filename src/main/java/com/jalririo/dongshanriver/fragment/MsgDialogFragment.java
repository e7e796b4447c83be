/*
 * Builds a contact form for one listing. newInstance packs the listing identifiers, the receiver
 * email and the number into arguments. onCreateView shows the title and number and checks the
 * inputs when send is tapped. MsgNetworkTask then posts a form map to the server while a wait
 * dialog covers the screen, reports the reply code in a toast and closes both dialogs. The clear
 * and close buttons only dismiss, sending nothing, and onResume stretches the window to fill the
 * screen.
 */
package com.jalririo.dongshanriver.fragment;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.jalririo.dongshanriver.R;
import com.jalririo.dongshanriver.tools.FormPost;
import com.jalririo.dongshanriver.tools.NetworkStatusCheck;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message about the listing A1–A4 of bigType to its agent (email), sent to my319_msg_send with
 * the sender's name, phone, email and text. The listing's number is shown as the agent's own
 * number (isSelfNumber) or the site's.
 */
public class MsgDialogFragment extends DialogFragment {

    /**
     * Bound in onCreateView; the send listener reads them only when it is tapped.
     */
    EditText name, phone, email, text;
    Button send, clear;
    ImageButton close;

    public static MsgDialogFragment newInstance(String a1, String a2, String a3, String a4, String bigType, String title,
                                                String email, String number, boolean isSelfNumber) {
        MsgDialogFragment frag = new MsgDialogFragment();
        // Theme 0 keeps the default dialog theme, and only the title bar is removed.
        frag.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        Bundle args = new Bundle();
        args.putString("A1", a1);
        args.putString("A2", a2);
        args.putString("A3", a3);
        args.putString("A4", a4);
        args.putString("bigType", bigType);
        args.putString("title", title);
        args.putString("email", email);
        args.putString("number", number);
        args.putBoolean("isSelfNumber", isSelfNumber);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestFeature has to run before the window gets its content, which DialogFragment sets
        // after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        View view = inflater.inflate(R.layout.msg_dialog, container);

        // Final so that the anonymous send listener can read the listing fields when it fires.
        final Bundle args = getArguments();
        ((TextView) view.findViewById(R.id.title)).setText(args.getString("title", ""));
        ((TextView) view.findViewById(R.id.number)).setText((args.getBoolean("isSelfNumber") ? "自編號碼：" : "物件編號：") + args.getString("number", ""));
        name = view.findViewById(R.id.nameEdit);
        phone = view.findViewById(R.id.phoneEdit);
        email = view.findViewById(R.id.emailEdit);
        text = view.findViewById(R.id.editText);
        send = view.findViewById(R.id.send);
        clear = view.findViewById(R.id.clear);
        close = view.findViewById(R.id.close);

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: name and text are required, then at least one of email or
                // phone, then connectivity, and only the first failure is toasted. Nothing is
                // trimmed, so a field holding only spaces passes.
                if (name.getText().toString().equals("") || text.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), "姓名及留言內容不可為空白。", Toast.LENGTH_SHORT).show();
                } else if (email.getText().toString().equals("") && phone.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), "聯絡選項請至少擇一提供", Toast.LENGTH_SHORT).show();
                } else if (!NetworkStatusCheck.isNetworkConnected(getActivity())) {
                    Toast.makeText(getActivity(), "網路連線異常", Toast.LENGTH_SHORT).show();
                } else {
                    // Each listing key is copied under its own name and defaults to empty. The
                    // agent's address goes out as receiver, so that the key email can carry the
                    // sender's address.
                    HashMap<String, String> data = new HashMap<String, String>();
                    for (String key : new String[]{"A1", "A2", "A3", "A4", "bigType", "title"})
                        data.put(key, args.getString(key, ""));
                    data.put("receiver", args.getString("email", ""));
                    data.put("name", name.getText().toString());
                    data.put("phone", phone.getText().toString());
                    data.put("email", email.getText().toString());
                    data.put("text", text.getText().toString());
                    // Each tap that passes the checks starts a new task. The task's non-cancelable
                    // wait dialog covers the form until the reply arrives.
                    new MsgNetworkTask(data).execute();
                }
            }
        });

        // One listener serves both clear and close, so clear discards the form instead of emptying
        // the fields.
        View.OnClickListener dismiss = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        clear.setOnClickListener(dismiss);
        close.setOnClickListener(dismiss);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        // Set in onResume, after the dialog's window has been shown, so the full-screen size is
        // applied again on every resume.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.CENTER);
    }

    /**
     * POSTs the message; the reply's code: 0 sent, 3 data missing, 5 failed.
     */
    class MsgNetworkTask extends AsyncTask<Void, Void, String> {
        /**
         * The form fields built by the send listener; the task only reads them.
         */
        private HashMap<String, String> mData;
        private Dialog dialog;

        MsgNetworkTask(HashMap<String, String> data) {
            mData = data;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Built on the UI thread with the activity context, before doInBackground starts.
            dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.wait_dialog);
            dialog.setCancelable(false);
            // A transparent window background leaves only the wait_dialog layout visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Runs off the UI thread. The URL is the Server_URL string followed by the
            // my319_msg_send string.
            return FormPost.post(getResources().getString(R.string.Server_URL)
                    + getResources().getString(R.string.my319_msg_send), mData);
        }

        @Override
        protected void onPostExecute(String result) {
            // Stays "-1" when the reply is not JSON or has no code key; an unparsable reply, for
            // example, is toasted as error code -1.
            String code = "-1";
            try {
                JSONObject json = new JSONObject(result);
                if (json.has("code"))
                    code = json.getString("code");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The codes are compared as strings; getString also turns a numeric 0 in the JSON into
            // "0".
            if (code.equals("0"))
                Toast.makeText(getActivity(), "留言成功，業務人員將盡快與您聯絡", Toast.LENGTH_LONG).show();
            else if (code.equals("3"))
                Toast.makeText(getActivity(), "輸入資料缺失", Toast.LENGTH_LONG).show();
            else if (code.equals("5"))
                Toast.makeText(getActivity(), "留言失敗", Toast.LENGTH_LONG).show();
            else
                Toast.makeText(getActivity(), "錯誤代碼：" + code + "，請聯絡客服人員", Toast.LENGTH_LONG).show();
            // Both dialogs close whatever the code, so after a failure the message has to be typed
            // again.
            dialog.dismiss();
            // The qualified this reaches the outer fragment's dismiss from inside the inner task
            // class.
            MsgDialogFragment.this.dismiss();
        }
    }
}
