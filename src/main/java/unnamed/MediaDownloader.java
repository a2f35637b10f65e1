/*
 * Resolves a media URL to a local file and reports a directory and file name to the listener.
 * Absolute paths are reported as they are. URLs already saved in the mediadown folder on external
 * storage are reported from there. Any other URL is fetched by FileDownloaderTask into that folder
 * under a hash-generated name.
 */
package unnamed;

import android.os.Environment;

import com.alibaba.android.babylon.common.file.FileDownloaderTask;
import com.selrovel.sdk.android.spi.http.HttpClientFactory;

import java.io.File;

public class MediaDownloader {

    private FileDownloaderTask downloader;
    private HashFileNameGenerator fileNameResolver = new HashFileNameGenerator();
    private String downloadDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/mediadown";

    public void download(final String url, FileDownloaderTask.DownloadListener2 listener) {

        File downLoadDir = new File(downloadDir);
        if (!downLoadDir.exists())
            downLoadDir.mkdirs();
        // A leading slash is treated as a local file path and reported without any download or
        // cache lookup.
        if(url.startsWith("/")){
            File file = new File(url);
            listener.onSuccess(file.getParent(),file.getName());
        }else{
            final String fileName = fileNameResolver.generate(url).trim();
            File resultP = new File(resolvePath(fileName));
            if(resultP.exists()){
                listener.onSuccess(downloadDir, fileName+"");
            }else{
                // A new task replaces any earlier one held in downloader.
                downloader = new FileDownloaderTask(HttpClientFactory.getReadClient());
                downloader.setListener(listener);
                downloader.startDownload(url, downloadDir, fileName+"");
            }
        }
    }

    private String resolvePath(String fileName) {
        StringBuilder sb = new StringBuilder(downloadDir);
        sb.append("/")
                .append(fileName)
                .append("");
        return sb.toString();
    }
}
