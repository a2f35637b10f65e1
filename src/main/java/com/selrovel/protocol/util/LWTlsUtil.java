package com.selrovel.protocol.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The server certificates (X.509, DER) the WTLS handshake encrypts its key with, one per SNI name,
 * read from the class path as lwtls/&lt;sni&gt;.der.
 */
public final class LWTlsUtil {

    public static byte[] getSign(String sni) {
        InputStream in = LWTlsUtil.class.getClassLoader().getResourceAsStream("lwtls/" + sni + ".der");
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }

    private LWTlsUtil() {}
}
