/*
 * Singleton request filter that sets the "token" header to the access token from UserSession
 * unless the context sets "needAuth" to false.
 */
package unnamed;

import com.selrovel.idl.client.RequestContext;
import com.selrovel.idl.client.RequestFilter;
import com.selrovel.protocol.Header;

public class TokenRequestFilter implements RequestFilter {

    private static TokenRequestFilter instance;

    /**
     * Public, so other code can set the same header when resending with a fresh token.
     */
    public static final Header<String> TOKEN_HEADER = new Header.StringHeader("token");

    public static TokenRequestFilter getInstance() {
        if (instance == null) {
            instance = new TokenRequestFilter();
        }
        return instance;
    }

    private TokenRequestFilter() {
    }

    @Override
    public void filter(RequestContext context) {

        // 是否需要进行Token验证
        if (context != null) {
            // A missing key counts as needing auth, so the token is added by default.
            Boolean needAuth = (Boolean) context.get("needAuth");

            // 如果明确设置不需要进行Token Auth, 就不添加Token到Header
            if (needAuth != null && !needAuth) {
                return;
            }
        }

        // 给Request Header添加Token
        if (context != null && context.getRequest() != null) {
            context.setRequest(context.getRequest().set(TOKEN_HEADER,
                    UserSession.getInstance().getAccessToken()));
        }
    }
}
