/*
 * Runs phone verification in two steps. The phone field posts the login fields and the number
 * under a blocking dialog. On code "0" the phone block is hidden and the code-entry fragment fills
 * the container. When that fragment reports success, the activity finishes with `RESULT_OK`.
 */
package com.jalririo.dongshanriver.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.jalririo.dongshanriver.R;
import com.jalririo.dongshanriver.fragment.GeneralTextDialogFragment;
import com.jalririo.dongshanriver.fragment.RentVerificationInPutFragment;
import com.jalririo.dongshanriver.tools.FormPost;
import com.jalririo.dongshanriver.tools.NetworkStatusCheck;

import java.util.HashMap;

/**
 * 升級刊登功能: asks the server to send a verification code to the member's cellphone
 * (my319_verification service 1), then hosts RentVerificationInPutFragment to enter it. With the
 * int extra "page" 3 (a code was already sent) the code entry opens at once.
 */
public class Verification319Activity extends AppCompatActivity implements RentVerificationInPutFragment.OnSendButtonClickListener {
    LinearLayout phoneBlock;
    EditText phoneEdit;
    Button send;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("手機驗證");

        phoneBlock = (LinearLayout) findViewById(R.id.phoneBlock);
        phoneEdit = (EditText) findViewById(R.id.phoneEdit);
        send = (Button) findViewById(R.id.send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check is for an exact empty string; the text is not trimmed, so input made
                // only of spaces is still sent.
                if (phoneEdit.getText().toString().equals("")) {
                    Toast.makeText(Verification319Activity.this, "欄位不可留空", Toast.LENGTH_LONG).show();
                } else if (!NetworkStatusCheck.isNetworkConnected(Verification319Activity.this)) {
                    Toast.makeText(Verification319Activity.this, "網路連線異常", Toast.LENGTH_LONG).show();
                } else {
                    // The raw text is passed on and is URL-encoded later, in `doInBackground`.
                    new my319SendCodeTask().execute(phoneEdit.getText().toString());
                }
            }
        });

        // The default of 0 means the phone step is shown first.
        if (getIntent().getIntExtra("page", 0) == 3) {
            toCodeInput();
        }
    }

    /**
     * Returns the "login_my319" store. The send task reads `userID` and `md5` from it, using ""
     * for each when absent.
     */
    public SharedPreferences getLoginPreferences() {
        return getSharedPreferences("login_my319", MODE_PRIVATE);
    }

    private void toCodeInput() {
        // The replace is not added to the back stack, so pressing back from code entry leaves the
        // activity instead of returning to the phone step.
        phoneBlock.setVisibility(View.GONE);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, RentVerificationInPutFragment.newInstance()).commit();
    }

    @Override
    public void onVerificationDone() {
        // `RESULT_OK` tells the caller verification passed. Leaving through the up button gives
        // the default result instead.
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    class my319SendCodeTask extends AsyncTask<String, Void, String> {
        GeneralTextDialogFragment dialog;

        @Override
        protected void onPreExecute() {
            // The dialog is not cancelable, so the screen stays blocked until `onPostExecute`
            // dismisses it.
            dialog = GeneralTextDialogFragment.newInstance("驗證", "請稍後，驗證碼發送中....", GeneralTextDialogFragment.NO_BUTTON);
            dialog.setCancelable(false);
            dialog.show(getSupportFragmentManager(), "dialog");
        }

        @Override
        protected String doInBackground(String... phone) {
            SharedPreferences loginData = getLoginPreferences();
            HashMap<String, String> fields = new HashMap<>();
            fields.put("cusid", loginData.getString("userID", ""));
            fields.put("password", loginData.getString("md5", ""));
            // The phone number travels in the query string, encoded with `Uri.encode` so
            // characters such as "+" or spaces survive. The credentials go in the form body.
            return FormPost.post(getResources().getString(R.string.Server_URL) + getResources().getString(R.string.my319_verification)
                    + "?service=1&phone=" + Uri.encode(phone[0]), fields);
        }

        @Override
        protected void onPostExecute(String result) {
            String code = FormPost.code(result);
            // Only code "0" moves on to code entry. Every other code leaves the phone step on
            // screen for another try.
            if (code.equals("0")) {
                Toast.makeText(Verification319Activity.this, "驗證碼已發送至您的手機", Toast.LENGTH_LONG).show();
                toCodeInput();
            } else if (code.equals("1") || code.equals("2") || code.equals("3")) {
                Toast.makeText(Verification319Activity.this, "帳號資料有誤，請重新登入後再試", Toast.LENGTH_LONG).show();
            } else if (code.equals("4")) {
                Toast.makeText(Verification319Activity.this, "已通過驗證，請重新登入後再試", Toast.LENGTH_LONG).show();
            } else if (code.equals("5")) {
                Toast.makeText(Verification319Activity.this, "手機號碼格式錯誤", Toast.LENGTH_LONG).show();
            } else if (code.equals("6")) {
                Toast.makeText(Verification319Activity.this, "手機已被其他帳號用於驗證", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(Verification319Activity.this, "驗證錯誤，請聯繫客服人員 代碼：" + code, Toast.LENGTH_LONG).show();
            }
            // The `isAdded` check skips a dialog that is no longer attached.
            // `dismissAllowingStateLoss` still works if the activity saved its state while the
            // post was running.
            if (dialog.isAdded()) dialog.dismissAllowingStateLoss();
        }
    }
}
