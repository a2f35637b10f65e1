/*
 * Request filter that adds a "sign" header. The text to sign is the request start line followed by
 * the lowercase hex MD5 of the body. SecretUtil signs that text with the current OAuth sign-token
 * secret, and the header value is a fixed prefix plus the URL-encoded signature. A request is
 * signed unless its context sets "need_sign" to false.
 */
package unnamed;

import android.text.TextUtils;

import com.selrovel.idl.client.RequestContext;
import com.selrovel.idl.client.RequestFilter;
import com.selrovel.protocol.Header;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.spi.oauth.OAuthToken;
import com.taobao.securityjni.SecretUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 给请求签名的Filter
 */
public class SignRequestFilter implements RequestFilter {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static SignRequestFilter instance;

    private static final Header<String> SIGN_HEADER = new Header.StringHeader("sign");

    public static SignRequestFilter getInstance() {
        if (instance == null) {
            instance = new SignRequestFilter();
        }
        return instance;
    }

    private SignRequestFilter() {
    }

    @Override
    public void filter(RequestContext context) {

        // 是否需要签名
        if (context != null) {
            // Only an explicit false skips signing; a missing key means the request is signed.
            Boolean needSigh = (Boolean) context.get("need_sign");
            if (needSigh != null && !needSigh) {
                return;
            }
        }

        // 签名
        if (context != null && context.getRequest() != null && context.getRequest().startLine() != null) {
            // The requests without a start line get no header at all.
            StringBuffer sb = new StringBuffer(context.getRequest().startLine().toString());
            try {
                byte[ ] bytes = context.getRequest().body().bytes();
                // A null body leaves only the start line to sign.
                if (bytes != null) {
                    byte[]  md5res = MessageDigest.getInstance("MD5").digest(bytes);
                    for (byte i : md5res) {
                        // Masking with 0xFF keeps negative bytes positive, so -1 prints as "ff"
                        // and 10 as "0a"; every byte adds exactly two characters.
                        sb.append(String.format("%02x", (i & 0xFF)));
                    }
                }
            } catch (NoSuchAlgorithmException ignored) {
            }

            SecretUtil util = new SecretUtil(Selrovel.getApplication());
            com.taobao.securityjni.tools.DataContext dc = new com.taobao.securityjni.tools.DataContext();
            dc.extData = "YOUR_APP_KEY".getBytes();
            // Null when there is no current OAuth token.
            String signTokenSecret = getSignTokenSecret();
            String sign = util.getSelrovelSign(sb.toString(), signTokenSecret, dc);
            String realSigh = "";
            try {
                realSigh = "4 YOUR_APP_KEY " + URLEncoder.encode(sign, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // If URL encoding failed, the raw signature is used after the same prefix.
            if (TextUtils.isEmpty(realSigh)) {
                realSigh = "4 YOUR_APP_KEY " + sign;
            }
            context.setRequest(context.getRequest().set(SIGN_HEADER, realSigh));
        }
    }

    private String getSignTokenSecret() {
        OAuthToken oAuthToken = Selrovel.currentOAuthProvider().getOAuthToken();
        return oAuthToken != null ? oAuthToken.getSign_token_secret() : null;
    }
}
