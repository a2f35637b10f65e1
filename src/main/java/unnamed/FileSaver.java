/*
 * Writes byte arrays into the file cache in the background. save resolves the URL to a cache file
 * and queues a WriteTask on a fixed pool sized from the config. No result is reported back to the
 * caller, and failures are only logged by the task. The executor is created on first use and again
 * whenever it has been shut down.
 */
package unnamed;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileSaver {
    public static final String TAG = FileSaver.class.getSimpleName();

    private ExecutorService executor;
    private FileWriterConfig config;

    public FileSaver(FileWriterConfig configuration){
        if (configuration == null){
            throw new IllegalArgumentException("FileWriterConfiguration can not be initialized with null");
        }

        if (this.config == null){
            this.config = configuration;
        }
    }

    public void save(String url, byte[] fileByte){
        if (this.config == null){
            throw new RuntimeException("FileWriterConfiguration must be init with configuration before using");
        }
        // A null or empty URL is ignored without error.
        if (url == null || url.length() == 0){
            return;
        }

        ensureExecutor();
        // The file is resolved on the caller's thread, so in a limited cache its usage time is
        // refreshed before the write starts.
        File file = config.fileCache.getFile(url);
        executor.submit(new WriteTask(url, file, this.config, fileByte));
    }

    private void ensureExecutor(){
        if (executor == null || executor.isShutdown()){
            executor = Executors.newFixedThreadPool(config.threadPoolSize,
                    config.threadFactory);
        }
    }
}
