package unnamed;

import android.content.Context;

import java.io.File;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Settings of a FileLoader: how many downloads run at once and at what thread priority, the
 * connect and read timeouts, and the file cache (folder, size limit, file names) the downloads
 * are kept in. Built with LoaderConfigBuilder.
 */
public final class FileLoaderConfig {

    public final Context context;
    public final int threadPoolSize;
    public final int threadPriority;
    public final ThreadFactory threadFactory;
    public final FileCache fileCache;
    public final UrlStreamOpener urlStreamOpener;
    public final boolean loggingEnabled;

    private FileLoaderConfig(LoaderConfigBuilder builder) {
        this.context = builder.context;
        this.threadPoolSize = builder.threadPoolSize;
        this.threadPriority = builder.threadPriority;
        this.threadFactory = new PriorityThreadFactory(builder.threadPriority);
        FileNameGenerator names = builder.fileNameGenerator != null ? builder.fileNameGenerator
                : new HashFileNameGenerator();
        File dir = builder.cacheDir != null ? builder.cacheDir : FileUtils.getCacheDir(builder.context);
        this.fileCache = builder.maxCacheSize > 0 ? new TotalSizeLimitedCache(dir, names, builder.maxCacheSize)
                : new NoOpFileCache(dir, names);
        this.urlStreamOpener = new UrlStreamOpener(builder.connectTimeout, builder.readTimeout);
        this.loggingEnabled = builder.loggingEnabled;
    }

    /**
     * Threads named "file-loader-N" at the given priority (1 lowest, 10 highest, as Thread
     * priorities go).
     */
    private static final class PriorityThreadFactory implements ThreadFactory {
        private final AtomicInteger count = new AtomicInteger(1);
        private final int priority;

        PriorityThreadFactory(int priority) {
            this.priority = Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, priority));
        }

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "file-loader-" + count.getAndIncrement());
            thread.setPriority(priority);
            thread.setDaemon(true);
            return thread;
        }
    }

    public static class LoaderConfigBuilder {
        private final Context context;
        private int threadPoolSize = 3;
        private int threadPriority = Thread.NORM_PRIORITY - 1;
        private int maxCacheSize;
        private int connectTimeout = 5000;
        private int readTimeout = 20000;
        private File cacheDir;
        private FileNameGenerator fileNameGenerator;
        private boolean loggingEnabled;

        public LoaderConfigBuilder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public LoaderConfigBuilder threadPoolSize(int size) {
            this.threadPoolSize = Math.max(1, size);
            return this;
        }

        public LoaderConfigBuilder threadPriority(int priority) {
            this.threadPriority = priority;
            return this;
        }

        /**
         * Bytes the cached downloads may take; 0 keeps no cache.
         */
        public LoaderConfigBuilder maxCacheSize(int bytes) {
            this.maxCacheSize = bytes;
            return this;
        }

        public LoaderConfigBuilder connectTimeout(int millis) {
            this.connectTimeout = millis;
            return this;
        }

        public LoaderConfigBuilder readTimeout(int millis) {
            this.readTimeout = millis;
            return this;
        }

        public LoaderConfigBuilder cacheDir(File dir) {
            this.cacheDir = dir;
            return this;
        }

        public LoaderConfigBuilder fileNameGenerator(FileNameGenerator generator) {
            this.fileNameGenerator = generator;
            return this;
        }

        public LoaderConfigBuilder loggingEnabled(boolean enabled) {
            this.loggingEnabled = enabled;
            return this;
        }

        public FileLoaderConfig build() {
            return new FileLoaderConfig(this);
        }
    }
}
