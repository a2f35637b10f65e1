package com.taobao.dp.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CipherRoundTripTest {

    @Test
    public void aesWithKeyRoundTrip() {
        String key = "0123456789abcdef";
        String iv = "fedcba9876543210";
        String secret = AesCipher.encryptWithKey("device-1234", key, iv);
        assertNotEquals("device-1234", secret);
        assertEquals("device-1234", AesCipher.decryptWithKey(secret, key, iv));
    }
}
