/*
 * Process-wide holder for a Context and a user-id Provider, reached through a lazily loaded
 * singleton. init must run first, or getContext throws NullPointerException and getUserId fails on
 * the null provider.
 */
package unnamed;

import android.content.Context;

public class AppContextHolder {
    private Context context;
    private Provider<String> userIdSupplier;

    public static AppContextHolder getInstance() {
        return AppContextHolder.SingletonHolder.INSTANCE;
    }

    public void init(Context context, Provider<String> userIdSupplier) {
        if (context == null) {
            throw new NullPointerException("use null Context to init");
        } else {
            this.context = context;
            this.userIdSupplier = userIdSupplier;
        }
    }

    public Context getContext() {
        if (this.context == null) {
            throw new NullPointerException("use null to init");
        } else {
            // Hands out the application context instead of the one passed to init.
            return this.context.getApplicationContext();
        }
    }

    public String getUserId() {
        return this.userIdSupplier.get();
    }

    static class SingletonHolder {
        /**
         * Created when SingletonHolder is first loaded, which is the first getInstance call.
         */
        static AppContextHolder INSTANCE = new AppContextHolder();

        SingletonHolder() {
        }
    }
}
