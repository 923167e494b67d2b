/*
 * Shows the morning-check screen: it installs the layout's Toolbar as the support action bar, then
 * titles it with the subClassTitle extra that CaiJiActivity passes.
 */
package com.sydafen.app.main.caiji.chenJian;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.sydafen.app.R;

public class ChenJianMainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chen_jian_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
            // getSupportActionBar is set by the call just above, so this line must stay after
            // setSupportActionBar.
            getSupportActionBar().setTitle(getIntent().getStringExtra("subClassTitle"));

    }

}
