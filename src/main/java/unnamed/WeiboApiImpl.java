package unnamed;

import android.content.Context;

/**
 * The microblog authorization client of this app: its app key, the redirect address of the
 * authorization and the scope asked for.
 */
public class WeiboApiImpl {
    private final Context context;
    private final String appKey;
    private final String redirectUrl;
    private final String scope;

    public WeiboApiImpl(Context context, String appKey, String redirectUrl, String scope) {
        this.context = context;
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
        this.scope = scope;
    }
}
