/*
 * Lets the user change their login password: it reads the old, new and repeated password fields,
 * checks them, then calls ApiClient.modifyPwd. modifyLoginPwd takes a View, so it can be wired as
 * a click handler. Success shows a toast and finishes the activity; failure shows a toast through
 * runOnUiThread.
 */
package com.sydafen.app.main.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sydafen.app.R;
import com.sydafen.app.main.image.ApiClient;

public class ModifyPasswordActivity extends KDevBaseActivity {

    private TextView oldPasswordView;
    private TextView newPasswordView;
    private TextView repeatPasswordView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);

        oldPasswordView = (TextView) findViewById(R.id.et_old_password);
        newPasswordView = (TextView) findViewById(R.id.et_password);
        repeatPasswordView = (TextView) findViewById(R.id.et_repeat_password);
    }

    /**
     * Checks run in order: the old password must be non-empty, then the new password must equal
     * the repeat. Two empty new fields count as matching and are sent.
     */
    public void modifyLoginPwd(View v) {

        String oldPwd = oldPasswordView.getText().toString();
        String pwd = newPasswordView.getText().toString();
        String repeatPwd = repeatPasswordView.getText().toString();

        if (oldPwd == null || oldPwd.length() == 0) {
            Toast toast = Toast.makeText(getApplicationContext(),
                    "旧密码不能为空，请先修改!", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            if (pwd == null || repeatPwd == null || !pwd.equals(repeatPwd)) {
                Toast toast = Toast.makeText(getApplicationContext(),
                        "新输入的两次密码不一致，请先修改!", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                ApiClient.getInstance().modifyPwd(this, oldPwd, pwd,
                        new ApiClient.ResponseCallback() {
                            // Shows the toast and finishes without switching threads, unlike
                            // onFailure, which posts to the UI thread.
                            @Override
                            public void onResponse(String result) {
                                Toast toast = Toast.makeText(
                                        getApplicationContext(), "成功修改密码!", Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                ModifyPasswordActivity.this.finish();
                            }

                            @Override
                            public void onFailure(String errMsg) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast toast = Toast.makeText(
                                                getApplicationContext(), "修改失败，请检查网络连接是否正常!",
                                                Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                    }
                                });
                            }
                        });
            }
        }
    }
}
