/*
 * Shows the activity_test layout and does nothing else.
 */
package com.sydafen.app.main.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.sydafen.app.R;

public class testActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

    }
}
