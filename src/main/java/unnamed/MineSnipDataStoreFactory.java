/*
 * Builds a new local or remote store on each call, all bound to the one context checked for null
 * at construction.
 */
package unnamed;

import android.content.Context;

public class MineSnipDataStoreFactory {
    private final Context context;

    public MineSnipDataStoreFactory(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Constructor parameters context is null");
        }
        this.context = context;
    }

    public MineSnipDataStore createLocalStore() {
        return new LocalSnipDataStore(context);
    }

    public MineSnipDataStore createRemoteStore() {
        return new RemoteSnipDataStore(context);
    }
}
