package com.sydafen.app.main.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.sydafen.app.R;
import com.sydafen.app.ScreenTest;
import com.sydafen.app.main.activity.ScanCaptureActivity;
import com.sydafen.app.main.moments.SocialMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FragmentFindTest extends ScreenTest {

    @Test
    public void theDiscoverTabOpensMomentsAndScanning() {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FragmentFind()).commitNow();
        host.findViewById(R.id.iv_friends).performClick();
        Intent moments = shadowOf(host).getNextStartedActivity();
        assertEquals(SocialMainActivity.class.getName(), moments.getComponent().getClassName());
        assertEquals("1", moments.getStringExtra("userID"));
        host.findViewById(R.id.re_qrcode).performClick();
        assertEquals(ScanCaptureActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
