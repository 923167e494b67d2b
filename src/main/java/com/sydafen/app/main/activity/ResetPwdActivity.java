/*
 * Resets a password by phone number through ApiClient. One action asks the server to send a
 * verification code to an 11-character phone number, and the other submits phone, code and new
 * password. Both read the four text views bound in onCreate and report outcomes as centered
 * toasts, and a successful change closes the screen. The two actions are independent, and this
 * class does not require the code request before the change request.
 */
package com.sydafen.app.main.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sydafen.app.R;
import com.sydafen.app.main.image.ApiClient;

public class ResetPwdActivity extends KDevBaseActivity {
    private TextView phoneView;
    private TextView inviteCodeView;
    private TextView passwordView;
    private TextView repeatPasswordView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pwd);

        phoneView = (TextView) findViewById(R.id.et_phone_tv);
        inviteCodeView = (TextView) findViewById(R.id.et_invitecode);
        passwordView = (TextView) findViewById(R.id.et_password);
        repeatPasswordView = (TextView) findViewById(R.id.et_repeat_password);
    }

    public void inviteCodeReq(View view){
        String mobile = phoneView.getText().toString();
        // The request is sent only when the phone text is exactly 11 characters, with any spaces
        // counted. Any other length gets a prompt toast instead.
        if(mobile.length() > 0 && mobile.length() == 11){
            ApiClient.getInstance().inviteCodeReq(mobile, new ApiClient.ResponseCallback() {
                @Override
                public void onResponse(String responseString) {
                    Toast toast = Toast.makeText(getApplicationContext(), "\"验证码发送成功!", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }

                @Override
                public void onFailure(String exceptionString) {
                    // The failure toast is moved onto the UI thread with runOnUiThread before it
                    // is shown.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(getApplicationContext(), "验证码发送失败，请检查网络连接是否正常!", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });

                }
            });
        }
        else {
            Toast.makeText(getApplicationContext(),"请先输入正确的手机号！",Toast.LENGTH_SHORT).show();
        }
    }

    public void inviteCodeModifyPwd(View view){
        String mobile = phoneView.getText().toString();
        String code = inviteCodeView.getText().toString();
        String password = passwordView.getText().toString();
        // Checks run in order: the passwords must match first, then phone, code and password must
        // be non-empty. Two empty password fields pass the match and are stopped by the emptiness
        // check. Passwords are compared untrimmed.
        if( !password.equals(repeatPasswordView.getText().toString())){
            Toast.makeText(getApplicationContext(),"密码输入不一致！",Toast.LENGTH_SHORT).show();
        }
        else {
            if(mobile.length() <= 0
            || code.length() <= 0
            || password.length() <= 0){
                Toast.makeText(getApplicationContext(),"请先填写数据！",Toast.LENGTH_SHORT).show();
                return;
            }

            // On success a toast is shown and the activity finishes; on failure the screen stays
            // open so the user can try again.
            ApiClient.getInstance().inviteCodeModifyPwd(mobile, code, password, new ApiClient.ResponseCallback() {
                @Override
                public void onResponse(String responseString) {
                    Toast toast = Toast.makeText(getApplicationContext(), "成功修改密码!", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                    finish();
                }

                @Override
                public void onFailure(String exceptionString) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(getApplicationContext(), "修改失败，请检查网络连接是否正常!", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });

                }
            });
        }
    }
}
