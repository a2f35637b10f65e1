package unnamed;

import java.util.concurrent.Executor;

/**
 * The executor for short background work of the screens (cache reads and writes, list
 * preparation): the app's shared asynchronous pool.
 */
public class BackgroundExecutor {

    public static Executor getExecutor() {
        return ThreadPools.getAsyncPool();
    }
}
