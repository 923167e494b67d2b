/*
 * Checks that WebViewActivity, started with "title" and "schoolUrl" extras, shows the title in its
 * header and loads the address in its web view. It runs on its own Robolectric runner without any
 * server, and the web view shadow's last loaded URL confirms the load request.
 */
package com.sydafen.app.main.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.sydafen.app.DemoApplication;
import com.sydafen.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void showsTheTitleAndLoadsThePage() {
        Intent intent = new Intent(DemoApplication.getInstance(), WebViewActivity.class)
                .putExtra("title", "学校官网")
                .putExtra("schoolUrl", "http://www.school.example");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();

        assertEquals("学校官网", ((TextView) activity.findViewById(R.id.headTitle)).getText().toString());
        assertEquals("http://www.school.example", shadowOf((WebView) activity.findViewById(R.id.webView1)).getLastLoadedUrl());
    }
}
