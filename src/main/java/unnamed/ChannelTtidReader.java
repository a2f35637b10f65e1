package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.util.zip.ZipFile;

/**
 * Reads the distribution channel written into the installed package: channel builds carry it as
 * the comment of the APK's zip archive, which does not change the package's signature.
 */
public final class ChannelTtidReader {

    private ChannelTtidReader() {
    }

    /**
     * The channel from the APK comment, trimmed; null when the package has none.
     */
    public static String read(Context context) throws IOException {
        String apkPath = context.getApplicationInfo().sourceDir;
        if (TextUtils.isEmpty(apkPath)) {
            return null;
        }
        ZipFile apk = new ZipFile(apkPath);
        try {
            String comment = apk.getComment();
            return TextUtils.isEmpty(comment) ? null : comment.trim();
        } finally {
            apk.close();
        }
    }
}
