package com.sydafen.app;

import com.sydafen.server.ReplacementServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A screen test: a fresh replacement server and the school manager signed in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {

    protected ReplacementServer server;

    @Before
    public void startServer() throws Exception {
        Singletons.reset();
        server = Backend.start();
        Backend.signInAs(server, "13800000001", "MANAGER");
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
