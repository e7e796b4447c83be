/*
 * Collects a sender nickname, a friend's name, up to four comma-separated email addresses and a
 * message, then sends them to the server as one GET request. newInstance stores A1–A4 and objtype
 * as arguments. The send button's listener reads those back, appends the form fields URL-encoded
 * and hands the finished URL to MsgNetworkTask. That task shows a blocking wait dialog on the UI
 * thread, runs the request on a background thread, toasts the reply body, and closes the wait
 * dialog and, once a reply has arrived, this fragment. onResume stretches the dialog window to
 * full screen each time the fragment resumes.
 */
package com.jalririo.dongshanriver.fragment;

import android.app.Dialog;
import android.graphics.Color;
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
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.jalririo.dongshanriver.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class FriendDialogFragment extends DialogFragment{

    EditText selfName ;
    EditText friendName ;
    EditText email;
    EditText text;
    Button send;
    Button clear;
    ImageButton close;

    public FriendDialogFragment() {
        // Empty constructor is required for DialogFragment
        // Make sure not to add arguments to the constructor
        // Use `newInstance` instead as shown below
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // A window feature must be requested before the dialog's content is set, so this runs
        // before the inflated view is returned and installed as that content.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);  // 點擊外部可關閉
        view = inflater.inflate(R.layout.friend_dialog, container);

        // Set title
        this.getDialog().setTitle("聯絡服務人員");

        selfName = (EditText) view.findViewById(R.id.editSelfName);
        friendName = (EditText) view.findViewById(R.id.editFriendName);
        email = (EditText) view.findViewById(R.id.editEmail);
        text = (EditText) view.findViewById(R.id.editText);
        send = (Button) view.findViewById(R.id.send);
        clear = (Button) view.findViewById(R.id.clear);
        close = (ImageButton) view.findViewById(R.id.close);

        // Add listener
        send.setOnClickListener(new View.OnClickListener() {
            // Only email and selfName are required. friendName and the message may be empty and
            // are then sent as empty P3 and P1 values. When either required field is empty,
            // nothing is sent and a long toast is shown instead.
            @Override
            public void onClick(View v) {
                // Check email and selfName
                if( !email.getText().toString().equals("") &&
                        !selfName.getText().toString().equals("") ) {
                    // Fetch data to server
                    String getUrl;

                    // Url
                    getUrl = getResources().getString(R.string.Server_URL) +
                            getResources().getString(R.string.friend_msg_send);

                    // A1 ~ A4
                    getUrl = getUrl + "?A1=" + getArguments().getString("A1", "");
                    // These reads need getArguments() to be non-null, which holds only when the
                    // fragment was built through newInstance. A key that is absent or mapped to
                    // null reads as "", giving for example "&A2=".
                    getUrl = getUrl + "&A2=" + getArguments().getString("A2", "");
                    getUrl = getUrl + "&A3=" + getArguments().getString("A3", "");
                    getUrl = getUrl + "&A4=" + getArguments().getString("A4", "");

                    // objtype
                    getUrl = getUrl + "&objtype=" + getArguments().getString("objtype", "");

                    // P1, P2, P3
                    try{
                        // Free-text fields are URL-encoded as UTF-8 so that spaces, '&' and
                        // non-ASCII characters survive as query values; for example, a space
                        // becomes '+' and '&' becomes %26.
                        getUrl = getUrl + "&P1=" + URLEncoder.encode(text.getText().toString(), "UTF-8");
                        getUrl = getUrl + "&P2=" + URLEncoder.encode(selfName.getText().toString(), "UTF-8");
                        getUrl = getUrl + "&P3=" + URLEncoder.encode(friendName.getText().toString(), "UTF-8");
                    }catch(UnsupportedEncodingException exception) {
                        // UTF-8 is a charset every Java platform must support, so this branch is
                        // not expected to run. If it did, the P parameters after the failing one
                        // in this block would be left out.
                        exception.printStackTrace();
                    }

                    // P4, P5, P6, P7
                    String emailPhrase[] = email.getText().toString().split(",");
                    for(int i=0; i<emailPhrase.length && i<4; i++) {
                        String key = "&P" + Integer.toString(i + 4) + "=";
                        try {
                            getUrl = getUrl + key + URLEncoder.encode(emailPhrase[i], "UTF-8");
                        } catch (UnsupportedEncodingException exception) {
                            exception.printStackTrace();
                        }
                    }
                    // Async
                    MsgNetworkTask msg = new MsgNetworkTask(getUrl);
                    msg.execute();
                } else {
                    Toast toast = Toast.makeText(getActivity(), "朋友的信箱及自己的暱稱不可為空白。", Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        });

        // clear does not empty the fields; like close, it only dismisses the dialog.
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        Window window = getDialog().getWindow();

        // Runs in onResume, when the dialog window exists and is showing, and replaces the
        // window's default size so the layout fills the screen in both directions.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.CENTER);
    }

    /**
     * Build the fragment through this method rather than the constructor. It turns off the title
     * and stores the five values that the send listener later appends as A1–A4 and objtype;
     * because they are kept as fragment arguments, they are still there if the fragment is
     * recreated.
     */
    public static FriendDialogFragment newInstance(String A1, String A2, String A3, String A4, String objtype) {
        FriendDialogFragment frag = new FriendDialogFragment();
        frag.setStyle(DialogFragment.STYLE_NO_TITLE, 0);

        Bundle args = new Bundle();
        args.putString("A1", A1);
        args.putString("A2", A2);
        args.putString("A3", A3);
        args.putString("A4", A4);
        args.putString("objtype", objtype);
        frag.setArguments(args);

        return frag;
    }

    /**
     * Shows a wait dialog, performs the GET, toasts the response body, then closes both the wait
     * dialog and this fragment (this one stays open when no reply came).
     */
    class MsgNetworkTask extends AsyncTask<Void, Void, String> {
        /**
         * Full request URL, built by the send listener before the task is created.
         */
        String URL;
        /**
         * Wait dialog created in onPreExecute and dismissed in onPostExecute.
         */
        Dialog dialog;
        String[][] result_final;

        /*初始化func,傳入參數 連結地址*/
        MsgNetworkTask(String url){
            super();
            URL = url;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.wait_dialog);
            // The dialog cannot be cancelled, so a back press cannot close it while the request
            // runs; only onPostExecute dismisses it.
            dialog.setCancelable(false);
            // A transparent window background leaves only the wait layout's own drawing visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            // The result stays empty unless the server answers with HTTP 200. Any other status or
            // any exception returns "", so a 200 reply with an empty body looks the same to
            // onPostExecute as a failure.
            String result = new String("");
            HttpURLConnection connection = null;
            try {
                // 建立連線的物件
                URL url = new URL(URL);
                // 從URL物件取得URLConnection物件
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.connect();
                // 取得輸入串流並讀取
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // Lines are joined without separators because readLine strips line
                    // terminators; a body "ok\ndone" comes back as "okdone". The stream is decoded
                    // with the platform default charset.
                    BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    String inputLine = in.readLine();
                    while (inputLine != null) {
                        result += inputLine;
                        inputLine = in.readLine();
                    }
                    in.close();
                }
            }
            catch (Exception ex) {
            }
            finally {
                // 中斷連線
                connection.disconnect();
            }
            return result;

        }
        @Override
        protected void onPostExecute(String result) {
            // Detached while the request ran (the screen turned): its screen and wait dialog are gone.
            if (getActivity() == null) return;
            // An empty result means no reply came (offline, server unreachable or an error status).
            Toast toast = Toast.makeText(getActivity(), result.equals("") ? "網路連線異常" : result, Toast.LENGTH_LONG);
            toast.show();
            dialog.dismiss();
            // The fragment closes once a reply arrives, whether or not the send succeeded. Without a
            // reply it stays open to send again.
            if (!result.equals("")) FriendDialogFragment.this.dismiss();

        }
    }
}
