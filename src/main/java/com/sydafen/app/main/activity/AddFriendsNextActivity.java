/*
 * Looks up a user by mobile number through ApiClient.searchUser and shows the returned nick.
 * Tapping add turns the stored JSON into an EaseUser and saves it with ContactDao. If the screen
 * is started with a non-empty mobile extra, as from the previous step or a scanned card, the
 * search runs at once.
 */
package com.sydafen.app.main.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.sydafen.app.R;
import com.sydafen.app.db.ContactDao;
import com.sydafen.app.main.image.ApiClient;
import com.sydafen.app.main.image.EaseUserParser;
import com.sydafen.app.ui.BaseActivity;

/**
 * 按手机号查找用户，找到后加为好友（存入本地好友表）
 */
public class AddFriendsNextActivity extends BaseActivity {

    private EditText mobileText;
    private TextView resultText;
    private View addButton;
    /**
     * Last successful search result; the add button reads it and is visible only after a search
     * has set it.
     */
    private JSONObject found;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fx_activity_add_friends_next);
        mobileText = (EditText) findViewById(R.id.et_search);
        resultText = (TextView) findViewById(R.id.tv_name);
        addButton = findViewById(R.id.btn_add);
        findViewById(R.id.btn_search).setOnClickListener(v -> search());
        addButton.setOnClickListener(v -> {
            new ContactDao(this).saveContact(EaseUserParser.parseEaseUser(found));
            Toast.makeText(getApplicationContext(), "已添加为好友", Toast.LENGTH_SHORT).show();
            finish();
        });
        String mobile = getIntent().getStringExtra("mobile");
        if (!TextUtils.isEmpty(mobile)) {
            mobileText.setText(mobile);
            search();
        }
    }

    private void search() {
        // Hidden before each request so that the result of an earlier search cannot be added while
        // the new one is pending or after it fails.
        addButton.setVisibility(View.GONE);
        ApiClient.getInstance().searchUser(mobileText.getText().toString().trim(), new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(String body) {
                found = JSONObject.parseObject(body);
                resultText.setText(found.getString("nick"));
                addButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(String error) {
                // The add button stays hidden here, so the earlier result is not offered for
                // adding.
                resultText.setText("用户不存在");
            }
        });
    }
}
