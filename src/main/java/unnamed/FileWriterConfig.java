package unnamed;

import android.content.Context;
import android.os.Process;

import java.io.File;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Settings of a FileSaver: the cache the files are written into (directory, file naming and size
 * limit), the size of its writer pool and how often a write may be tried.
 */
public class FileWriterConfig {
    public final FileCache fileCache;
    public final int threadPoolSize;
    public final ThreadFactory threadFactory;
    public final int retryCount;
    public final boolean loggingEnabled;

    private FileWriterConfig(Builder builder) {
        this.threadPoolSize = builder.threadCount;
        this.retryCount = builder.retryCount;
        this.loggingEnabled = builder.loggingEnabled;
        FileNameGenerator namer = builder.fileNameGenerator != null ? builder.fileNameGenerator : new UrlFileNamer();
        File dir = builder.directory != null ? builder.directory : builder.context.getCacheDir();
        if (builder.maxSize > 0) {
            this.fileCache = new TotalSizeLimitedCache(dir, namer, builder.maxSize);
        } else {
            this.fileCache = new NoOpFileCache(dir, namer);
        }
        this.threadFactory = new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger(1);

            @Override
            public Thread newThread(final Runnable r) {
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                        r.run();
                    }
                }, "file-writer-" + count.getAndIncrement());
                t.setDaemon(true);
                return t;
            }
        };
    }

    public static class Builder {
        private final Context context;
        private int threadCount = 3;
        private int retryCount = 1;
        private int maxSize;
        private File directory;
        private FileNameGenerator fileNameGenerator;
        private boolean loggingEnabled;

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder setThreadCount(int threadCount) {
            this.threadCount = threadCount > 0 ? threadCount : 1;
            return this;
        }

        public Builder setRetryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }

        /**
         * Total size in bytes the cache may hold; 0 or less means no limit.
         */
        public Builder setMaxSize(int maxSize) {
            this.maxSize = maxSize;
            return this;
        }

        public Builder setDirectory(File directory) {
            this.directory = directory;
            return this;
        }

        public Builder setFileNameGenerator(FileNameGenerator fileNameGenerator) {
            this.fileNameGenerator = fileNameGenerator;
            return this;
        }

        public Builder setLoggingEnabled(boolean loggingEnabled) {
            this.loggingEnabled = loggingEnabled;
            return this;
        }

        public FileWriterConfig build() {
            return new FileWriterConfig(this);
        }
    }
}
