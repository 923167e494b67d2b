/*
 * Checks, under Robolectric, that TokenManager's encrypt output differs from the plain password,
 * and that both decrypt and encodePassword turn it back into that password.
 */
package com.sydafen.app.main.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TokenManagerTest {

    @Test
    public void savedPasswordIsEncryptedAndComesBack() {
        TokenManager tokens = TokenManager.getInstance();
        String saved = tokens.encrypt("mima123456");

        assertNotEquals("mima123456", saved);
        assertEquals("mima123456", tokens.decrypt(saved));
        assertEquals("mima123456", tokens.encodePassword(saved));
        // Input that decrypt cannot read must give an empty string rather than throw.
        assertEquals("", tokens.decrypt("not a saved password"));
    }
}
