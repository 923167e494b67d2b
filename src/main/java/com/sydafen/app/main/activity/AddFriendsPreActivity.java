/*
 * First step of adding a friend: passes the trimmed mobile number as the mobile extra to
 * AddFriendsNextActivity, which searches right away when the number is non-empty.
 */
package com.sydafen.app.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.sydafen.app.R;
import com.sydafen.app.ui.BaseActivity;

/**
 * 添加朋友：输入手机号，到下一步查找
 */
public class AddFriendsPreActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fx_activity_add_friends_pre);
        final EditText mobile = (EditText) findViewById(R.id.et_search);
        findViewById(R.id.btn_search).setOnClickListener(v -> startActivity(
                new Intent(this, AddFriendsNextActivity.class).putExtra("mobile", mobile.getText().toString().trim())));
    }
}
