/*
 * Runs the object-store uploader against a local replacement server under Robolectric: each test
 * signs in, gets upload credentials, queues files and waits on latches that the shared callback
 * releases. The callback records each uploaded address in order, counts one latch down when the
 * queue completes and another on failure. JUnit builds a fresh instance per test, so these
 * one-shot latches start unset every time. The tests cover skipping unusable paths, how keys are
 * named for each bucket, and a refused upload halting the queue.
 */
package com.sydafen.app.main.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.sydafen.app.Backend;
import com.sydafen.app.DemoApplication;
import com.sydafen.app.Singletons;
import com.sydafen.app.utils.SstTokenManager;
import com.sydafen.server.ReplacementServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class OssUploaderTest {

    private ReplacementServer server;
    private final Context context = DemoApplication.getInstance();

    private final List<String> uploaded = new ArrayList<>();
    private final CountDownLatch allUploaded = new CountDownLatch(1);
    private final CountDownLatch failed = new CountDownLatch(1);
    private final OssUploader.UploadCallback callback = new OssUploader.UploadCallback() {
        @Override
        public void onUploaded(String url) {
            uploaded.add(url);
        }

        @Override
        public void onAllUploaded() {
            allUploaded.countDown();
        }

        @Override
        public void onUploadFailed() {
            failed.countDown();
        }
    };

    @Before
    public void setUp() throws Exception {
        // Clears singleton state so a session or token from an earlier test cannot carry over; the
        // server must be running before signIn can use it.
        Singletons.reset();
        server = Backend.start();
        Backend.signIn(server, "13800000002", "123456");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Writes the text as UTF-8 under the app cache directory and returns the absolute path, which
     * is the form the upload queue takes.
     */
    private String file(String name, String text) throws Exception {
        File file = new File(context.getCacheDir(), name);
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file.getAbsolutePath();
    }

    /**
     * The token manager's callback fires once credentials are ready, so the test blocks on that
     * latch through Backend.await rather than uploading without any.
     */
    private void fetchCredentials() throws Exception {
        CountDownLatch ready = new CountDownLatch(1);
        new SstTokenManager(context, ready::countDown).refreshIfExpired();
        Backend.await(() -> ready.getCount() == 0);
    }

    @Test
    public void uploadsTheQueueInOrderDroppingEmptyAndMissingPaths() throws Exception {
        fetchCredentials();
        // The empty string and the nonexistent path are expected to be skipped, leaving two
        // uploads. The list must be mutable because the uploader empties it as it works.
        List<String> files = new ArrayList<>(Arrays.asList("", file("a.jpg", "first"), "/no/such/file.png", file("b.png", "second")));
        new OssUploader(context, callback).uploadFiles(files, true);

        assertTrue(allUploaded.await(20, TimeUnit.SECONDS));
        assertEquals(2, uploaded.size());
        assertTrue(uploaded.get(0).endsWith("/a.jpg"));
        // Passing true keeps the file name as the key. The second address begins with the bucket
        // host, and fetching it returns the uploaded bytes.
        assertTrue(uploaded.get(1).startsWith("demoapp."));
        try (InputStream in = new URL("http://" + uploaded.get(1)).openStream()) {
            assertEquals("second", new String(in.readAllBytes(), "UTF-8"));
        }
        assertTrue(files.isEmpty());
    }

    @Test
    public void namesNewKeysAfterTheTimeUnlessKeepingTheName() throws Exception {
        fetchCredentials();
        OssUploader uploader = new OssUploader(context, callback);
        // With false the key becomes demo_ plus digits, keeping an extension if there is one:
        // photo.jpg gives demo_<digits>.jpg and README gives demo_<digits>.
        uploader.useHeadBucket();
        uploader.uploadFiles(new ArrayList<>(Arrays.asList(file("photo.jpg", "head"), file("README", "plain"))), false);

        assertTrue(allUploaded.await(20, TimeUnit.SECONDS));
        assertTrue(uploaded.get(0), uploaded.get(0).matches("demohead\\..+/demo_\\d+\\.jpg"));
        assertTrue(uploaded.get(1), uploaded.get(1).matches("demohead\\..+/demo_\\d+"));

        // log files: a name without an underscore is kept whole
        CountDownLatch logged = new CountDownLatch(1);
        List<String> logs = new ArrayList<>();
        // Only onUploaded and onAllUploaded are overridden here, so the failure hook must have a
        // default in the callback interface.
        OssUploader.UploadCallback logCallback = new OssUploader.UploadCallback() {
            @Override
            public void onUploaded(String url) {
                logs.add(url);
            }

            @Override
            public void onAllUploaded() {
                logged.countDown();
            }
        };
        OssUploader logUploader = new OssUploader(context, logCallback);
        logUploader.useLogBucket();
        // For logs the key is digits, an underscore, the name and a .log suffix: crash becomes
        // <digits>_crash.log.
        logUploader.uploadLogs(new ArrayList<>(Arrays.asList(file("crash", "trace"))), true);
        assertTrue(logged.await(20, TimeUnit.SECONDS));
        assertTrue(logs.get(0), logs.get(0).matches("demolog\\..+/\\d+_crash\\.log"));
        assertNotNull(logCallback);
    }

    @Test
    public void aRefusedUploadStopsTheQueue() throws Exception {
        // Credentials are written straight into preferences with a token the server never issued,
        // so the first PUT is refused.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("sstKe", "STS.key").putString("sstSec", "secret").putString("sstToken", "not-issued").commit();
        List<String> files = new ArrayList<>(Arrays.asList(file("a.jpg", "first"), file("b.jpg", "second")));
        new OssUploader(context, callback).uploadFiles(files, true);

        assertTrue(server.awaitRequest("PUT /demoapp/a.jpg", 20000));
        Backend.await(() -> failed.getCount() == 0);
        assertEquals("上传失败，请检查网络连接是否正常!", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // After the failure the queue neither completes nor reports an upload. Both paths stay in
        // the list, so neither file counts as done.
        assertFalse(allUploaded.await(2, TimeUnit.SECONDS));
        assertTrue(uploaded.isEmpty());
        assertEquals(2, files.size());
    }
}
