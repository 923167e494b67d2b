/*
 * Stand-in for the camera cloud SDK's camera list screen (EZVIZ, not served by any registry): it shows the
 * class it is opened for and the cameras the SDK stand-in holds for the current access token; there is no
 * video to play.
 */
package com.videogo.ui.cameralist;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.videogo.openapi.EZOpenSDK;

import java.util.List;

public class EZCameraListActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> cameras = EZOpenSDK.getInstance().getCameraList();
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("班级 " + getIntent().getIntExtra("klassId", 0) + " 的摄像头" + (cameras.isEmpty() ? "：暂无" : ""));
        page.addView(title);
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, cameras));
        page.addView(list);
        setContentView(page);
    }
}
