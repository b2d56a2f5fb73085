package com.lanmelio.mizudroid.app;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.tvisiavoip.android.app.R;

import app.log.AppCore;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Finishes a sign-up that the server answered with an SMS verification. NewUserReg and
 * NewUserSignup hand over the new username and password; the code from the SMS is typed in or
 * filled in by MySMSBroadcastReceiver while this screen is open (PhoneService.connectionLost is
 * its flag). The code is confirmed at the SMSVERIFYURL parameter of the sign-up URI, whose
 * [USERNAME], [PASSWORD], [USERID] and [SMSCODE] placeholders are filled in; an answer that is
 * empty or holds "error" (or the URI's ERRORSTRING) fails. Only a confirmed code saves the
 * credentials and restarts the SIP stack with them.
 */
public class SmsCodeVerify extends MyBaseActivity {

    public static SmsCodeVerify current;

    public EditText codeField;
    public String username = "";
    public String password = "";
    public String userId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.sms_code_verify);
            current = this;
            PhoneService.connectionLost = true;
            username = textExtra("username");
            password = textExtra("password");
            userId = textExtra("smsverify_userid");
            AppCore.getInstance().log(5, "EVENT, smscodeverify created for " + username + ", answer: " + textExtra("smsverify_answer"));
            codeField = (EditText) findViewById(R.id.sms_code_field);
            Button login = (Button) findViewById(R.id.btn_scvlogin);
            login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String code = codeField.getText().toString().trim();
                    if (code.length() < 1) {
                        Toast.makeText(SmsCodeVerify.this, R.string.sms_verification_error1, Toast.LENGTH_LONG).show();
                        return;
                    }
                    verify(code);
                }
            });
            // the SMS retriever hands the next SMS for this app to MySMSBroadcastReceiver
            SmsRetriever.getClient(this).startSmsRetriever();
        } catch (Throwable e) {
            AppCore.getInstance().logException(2, "smscodeverify create", e);
        }
    }

    private String textExtra(String key) {
        String value = getIntent().getStringExtra(key);
        return value == null ? "" : value;
    }

    public final void verify(final String code) {
        new Thread("SmsCodeVerify") {
            @Override
            public void run() {
                String answer = "";
                String uri = NewUserSignup.getSignupUri();
                try {
                    String url = AppCore.getUriParam(uri, "SMSVERIFYURL");
                    url = url.replace("[USERNAME]", URLEncoder.encode(username, "UTF-8")).replace("[PASSWORD]", URLEncoder.encode(password, "UTF-8"))
                            .replace("[USERID]", URLEncoder.encode(userId, "UTF-8")).replace("[SMSCODE]", URLEncoder.encode(code, "UTF-8"));
                    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                    c.setConnectTimeout(12000);
                    c.setReadTimeout(12000);
                    BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), "UTF-8"));
                    for (String line = in.readLine(); line != null; line = in.readLine()) answer += line;
                    in.close();
                    c.disconnect();
                } catch (Throwable e) {
                    AppCore.getInstance().logException(2, "smscodeverify request", e);
                }
                String lower = answer.toLowerCase();
                String errorString = AppCore.getUriParam(uri, "ERRORSTRING");
                errorString = errorString == null ? "" : errorString.toLowerCase();
                final boolean ok = answer.trim().length() > 0 && lower.indexOf("error") < 0 && (errorString.length() < 1 || lower.indexOf(errorString) < 0);
                AppCore.getInstance().log(2, (ok ? "EVENT" : "ERROR") + ", smscodeverify answer: " + answer);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onVerified(ok);
                    }
                });
            }
        }.start();
    }

    public final void onVerified(boolean ok) {
        if (!ok) {
            Toast.makeText(this, R.string.sms_verification_error2, Toast.LENGTH_LONG).show();
            return;
        }
        AppCore.getInstance().saveSetting("sipusername", username);
        AppCore.getInstance().saveSetting("password", password);
        if (PhoneService.instance != null) PhoneService.instance.restartSipStack();
        if (!isFinishing()) finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (current == this) {
            current = null;
            PhoneService.connectionLost = false;
        }
    }
}
