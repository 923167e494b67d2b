/*
 * Sub-category menu screen whose toolbar title comes from the "subClassTitle" intent extra; the
 * caiji tile opens CaiJiActivity and the tongzi tile's click does nothing.
 */
package com.sydafen.app.main.subclass;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.sydafen.app.R;
import com.sydafen.app.main.caiji.CaiJiActivity;

public class SubClassMainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_class_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        String subClassTitle = getIntent().getStringExtra("subClassTitle");
        // The action bar exists once the toolbar is installed above; a missing extra leaves a null
        // title.
        getSupportActionBar().setTitle(subClassTitle);
        findViewById(R.id.sclass_tongzi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        findViewById(R.id.sclass_caiji).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launches the collection screen each time the tile is tapped.
                startActivity(new Intent(getApplicationContext(), CaiJiActivity.class));
            }
        });
    }
}
