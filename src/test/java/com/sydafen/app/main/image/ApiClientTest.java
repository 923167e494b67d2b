/*
 * Checks that ApiClient.createSchoolToken reports refused and unreachable requests through
 * onFailure, and a signed-in request through onResponse. setUp resets Singletons and the
 * TokenManager, so no token from another test carries over. schoolToken() turns the callback into
 * a string by way of a CompletableFuture and waits for it with Backend.await.
 */
package com.sydafen.app.main.image;

import static org.junit.Assert.assertTrue;

import com.sydafen.app.Backend;
import com.sydafen.app.DemoApplication;
import com.sydafen.app.Singletons;
import com.sydafen.app.main.session.TokenManager;
import com.sydafen.server.ReplacementServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CompletableFuture;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        TokenManager.getInstance().reset();
    }

    /** "ok:<body>" or "failed:<error>", as the callback was called. */
    private String schoolToken() throws Exception {
        CompletableFuture<String> outcome = new CompletableFuture<>();
        // Asks for the token of school 1; whichever callback fires first completes the future, and
        // the one that fires later leaves it as it is.
        ApiClient.getInstance().createSchoolToken(DemoApplication.getInstance(), 1, new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(String body) {
                outcome.complete("ok:" + body);
            }

            @Override
            public void onFailure(String error) {
                outcome.complete("failed:" + error);
            }
        });
        // Polling isDone lets the main looper keep running while the request is in flight; get()
        // then returns at once.
        Backend.await(outcome::isDone);
        return outcome.get();
    }

    @Test
    public void refusedAndUnreachableRequestsEndInOnFailure() throws Exception {
        ReplacementServer server = Backend.start();
        // Before any sign-in, the server refuses with a 401.
        assertTrue(schoolToken().startsWith("failed:401"));

        Backend.signIn(server, "13800000001", "123456");
        assertTrue(schoolToken().startsWith("ok:{\"manager\""));

        server.stop();
        // Once the server is stopped, only the failure prefix is checked, since the error text
        // depends on the connection failure.
        assertTrue(schoolToken().startsWith("failed:"));
    }
}
