/*
 * Singleton request filter that adds a User-Agent header built from the app version, device model,
 * OS release and default locale. It also sets the RpcContance.HEADER_DT header to "p" or "j"
 * depending on LWPConfig.IDL_SWITCH.
 */
package unnamed;

import android.os.Build;

import com.alibaba.android.babylon.BBLApplication;
import com.selrovel.idl.client.RequestContext;
import com.selrovel.idl.client.RequestFilter;
import com.selrovel.idl.client.RpcContance;
import com.selrovel.protocol.Header;
import com.selrovel.protocol.LWPConfig;
import com.selrovel.protocol.Request;

import java.util.Locale;

public class UserAgentRequestFilter implements RequestFilter {

    private static UserAgentRequestFilter instance;

    private static final Header<String> USER_AGENT_HEADER = new Header.StringHeader("User-Agent");

    public static UserAgentRequestFilter getInstance() {
        if (instance == null) {
            instance = new UserAgentRequestFilter();
        }
        return instance;
    }

    private UserAgentRequestFilter() {
    }

    @Override
    public void filter(RequestContext context) {
        // Neither the context nor its request is null-checked, so both must be present.
        Request request = context.getRequest().set(USER_AGENT_HEADER, this.buildUserAgent());
        // "p" when the IDL switch is off and "j" when it is on.
        if (!LWPConfig.IDL_SWITCH) {
            request = request.set(RpcContance.HEADER_DT, "p");
        } else {
            request = request.set(RpcContance.HEADER_DT, "j");
        }
        context.setRequest(request);
    }

    /**
     * Builds a string in the form "android <version> (<model>;<release>;<locale>)", read fresh on
     * each call.
     */
    private String buildUserAgent() {
        StringBuilder sb = new StringBuilder("android");
        sb.append(" ").append(BBLApplication.getInstance().getVersion()).append(" (")
                .append(Build.MODEL).append(";").append(Build.VERSION.RELEASE).append(";")
                .append(Locale.getDefault().toString()).append(")");
        return sb.toString();
    }
}
