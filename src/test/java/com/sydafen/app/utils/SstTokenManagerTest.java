/*
 * Drives SstTokenManager against a local ReplacementServer started through Backend. When a stored
 * sstToken has an sstExp one second in the past, refreshIfExpired must fetch new credentials,
 * store them with a future expiry and call its callback. When the fresh credentials are still
 * stored, it must call the callback at once and send no GET /api/sts.
 */
package com.sydafen.app.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sydafen.app.Backend;
import com.sydafen.app.DemoApplication;
import com.sydafen.app.Singletons;
import com.sydafen.server.ReplacementServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class SstTokenManagerTest {

    @Test
    public void expiredCredentialsAreFetchedAgainAndValidOnesKept() throws Exception {
        Singletons.reset();
        ReplacementServer server = Backend.start();
        Backend.signIn(server, "13800000002", "123456");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(DemoApplication.getInstance());
        // sstExp is in seconds since the epoch, so now minus one marks the token as just expired;
        // commit writes it before the manager reads it.
        prefs.edit().putString("sstToken", "old").putLong("sstExp", System.currentTimeMillis() / 1000 - 1).commit();

        CountDownLatch refreshed = new CountDownLatch(1);
        new SstTokenManager(DemoApplication.getInstance(), refreshed::countDown).refreshIfExpired();
        // The refresh answers later, so the test waits on the latch before reading the
        // preferences.
        Backend.await(() -> refreshed.getCount() == 0);
        assertNotEquals("old", prefs.getString("sstToken", "old"));
        assertTrue(prefs.getLong("sstExp", 0) > System.currentTimeMillis() / 1000);

        server.stop();
        // The restarted server has seen no request yet, so any GET /api/sts that awaitRequest
        // finds can only come from the second manager.
        server = Backend.start();
        CountDownLatch kept = new CountDownLatch(1);
        new SstTokenManager(DemoApplication.getInstance(), kept::countDown).refreshIfExpired();
        // Still-valid credentials make refreshIfExpired call back before it returns.
        assertTrue(kept.getCount() == 0);
        assertFalse(server.awaitRequest("GET /api/sts", 500));
        server.stop();
    }
}
