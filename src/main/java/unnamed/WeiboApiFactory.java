package unnamed;

import android.content.Context;

public class WeiboApiFactory {
    public static WeiboApi createWeiboApi(Context context, String appKey) {
        return new WeiboClientApi(context, appKey);
    }
}
