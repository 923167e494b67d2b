/*
 * Sets up the collection screen: it inflates fx_activity_caiji, looks up its ScaleImageView
 * buttons and gives each one a click listener. The morning-check button opens ChenJianMainActivity
 * and passes it the title to show. The activity also supplies an options menu from menu_caiji.
 */
package com.sydafen.app.main.caiji;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.sydafen.app.R;
import com.sydafen.app.main.caiji.chenJian.ChenJianMainActivity;
import com.sydafen.app.widget.ScaleImageView;
import com.zhy.autolayout.AutoLayoutActivity;

public class CaiJiActivity extends AutoLayoutActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fx_activity_caiji);

        // Each button is a ScaleImageView that takes its own ClickListener, whose onClick has no
        // View argument. A standard View.OnClickListener is not used here.
        ScaleImageView eveningCheckButton = (ScaleImageView) findViewById(R.id.iv_wanjian);
        eveningCheckButton.setClickListener(new ScaleImageView.ClickListener() {
            @Override
            public void onClick() {

            }
        });

        ScaleImageView morningCheckButton = (ScaleImageView) findViewById(R.id.iv_chenjian);
        morningCheckButton.setClickListener(new ScaleImageView.ClickListener() {
            @Override
            public void onClick() {
                // The intent is built from the application context, and the activity's own
                // startActivity launches it.
                Intent intent = new Intent(getApplicationContext(),ChenJianMainActivity.class);
                // ChenJianMainActivity reads this extra under the same key, subClassTitle, and
                // uses it as its toolbar title. If the key is renamed on one side and not the
                // other, the screen opens with no title.
                intent.putExtra("subClassTitle","晨 检");
                startActivity(intent);

            }
        });

        ScaleImageView mealsButton = (ScaleImageView) findViewById(R.id.iv_yinshi);
        mealsButton.setClickListener(new ScaleImageView.ClickListener() {
            @Override
            public void onClick() {

            }
        });

        ScaleImageView noonCheckButton = (ScaleImageView) findViewById(R.id.iv_wujian);
        noonCheckButton.setClickListener(new ScaleImageView.ClickListener() {
            @Override
            public void onClick() {

            }
        });

        ScaleImageView weeklySummaryButton = (ScaleImageView) findViewById(R.id.iv_zhouzhongjie);
        weeklySummaryButton.setClickListener(new ScaleImageView.ClickListener() {
            @Override
            public void onClick() {

            }
        });

        ScaleImageView cameraButton = (ScaleImageView) findViewById(R.id.iv_camera);
        cameraButton.setClickListener(new ScaleImageView.ClickListener() {
            @Override
            public void onClick() {

            }
        });

        ScaleImageView studyButton = (ScaleImageView) findViewById(R.id.iv_study);
        studyButton.setClickListener(new ScaleImageView.ClickListener() {
            @Override
            public void onClick() {

            }
        });



    }

    /**
     * Returning true makes the inflated menu_caiji items appear.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_caiji, menu);
        return true;
    }

    /**
     * Only action_settings is consumed here, by returning true with no other action. Every other
     * item id goes to the superclass handler.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
