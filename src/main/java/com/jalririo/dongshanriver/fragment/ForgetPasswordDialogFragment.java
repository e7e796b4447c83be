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
import com.jalririo.dongshanriver.tools.NetworkStatusCheck;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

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
                String id = idEdit.getText().toString().trim();
                if (id.equals("")) {
                    Toast.makeText(getActivity(), "欄位不可留空", Toast.LENGTH_SHORT).show();
                } else if (!NetworkStatusCheck.isNetworkConnected(getActivity())) {
                    Toast.makeText(getActivity(), "網路連線異常", Toast.LENGTH_SHORT).show();
                } else {
                    new ForgetPasswordTask(getActivity().getApplicationContext()).execute(id);
                    dismiss();
                }
            }
        });
        return view;
    }

    static class ForgetPasswordTask extends AsyncTask<String, Void, String> {
        private final Context context;

        ForgetPasswordTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            HttpURLConnection conn = null;
            try {
                URL url = new URL(context.getString(R.string.Server_URL) + context.getString(R.string.my319_forget));
                conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write("cusid=" + URLEncoder.encode(params[0], "UTF-8"));
                writer.flush();
                writer.close();
                os.close();
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    String line;
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    while ((line = br.readLine()) != null) {
                        result += line;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            String code = "-1";
            try {
                code = new JSONObject(result).getString("code");
            } catch (Exception e) {
                e.printStackTrace();
            }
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
