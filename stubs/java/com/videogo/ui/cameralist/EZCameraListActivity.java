/*
 * Stand-in for the camera cloud SDK's camera list screen (EZVIZ, not served by any registry): it shows the
 * class it is opened for and that class's cameras as the cloud gives them for the current access token; there is
 * no video to play. A manager or teacher chooses a camera to grant its viewing to the class's guardians: the
 * class's kids list opens in grant mode.
 */
package com.videogo.ui.cameralist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sydafen.app.main.activity.KidsManagerActivity;
import com.sydafen.app.main.session.UserCache;
import com.videogo.openapi.EZOpenSDK;

import java.util.ArrayList;
import java.util.List;

public class EZCameraListActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int klassId = getIntent().getIntExtra("klassId", 0);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        final TextView title = new TextView(this);
        title.setText("班级 " + klassId + " 的摄像头");
        page.addView(title);
        final ListView list = new ListView(this);
        page.addView(list);
        setContentView(page);
        new Thread(() -> {
            final List<JsonObject> cameras = new ArrayList<>();
            try {
                for (JsonObject camera : EZOpenSDK.getInstance().getCameraList()) {
                    if (camera.get("klassId").getAsInt() == klassId) {
                        cameras.add(camera);
                    }
                }
            } catch (Exception e) {
                Log.e("EZCameraListActivity", "camera list", e);
            }
            runOnUiThread(() -> show(klassId, title, list, cameras));
        }).start();
    }

    private void show(final int klassId, TextView title, ListView list, final List<JsonObject> cameras) {
        List<String> names = new ArrayList<>();
        for (JsonObject camera : cameras) {
            names.add(camera.get("cameraName").getAsString());
        }
        if (cameras.isEmpty()) {
            title.append("：暂无");
        }
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (!UserCache.getInstance().isNotPatriarch("VIDEO_AUTH")) {
                return;
            }
            JsonObject camera = cameras.get(position);
            startActivity(new Intent(this, KidsManagerActivity.class)
                    .putExtra("classId", klassId)
                    .putExtra("hkViewMode", true)
                    .putExtra("vedioDeviceId", camera.get("deviceSerial").getAsString())
                    .putExtra("channelId", camera.get("channelNo").getAsString())
                    .putExtra("roleId", camera.get("roleId").getAsString()));
        });
    }
}
