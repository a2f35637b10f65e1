package unnamed;

import android.app.Application;

/**
 * ResLocalizer
 *
 *
 */

public class ResLocalizer {

    public String localize(String content, int filterMode, Application context) {

        String[] resList = ResUtil.extractResUrls(content, filterMode);

        WebResCache.init(context);

        if (resList != null) {
            for (int i = 0; i < resList.length; i++) {

                // Expired or missing entries give null, so their text is not changed.
                String path = WebResCache.getLocalRes(resList[i]);
                if (path != null) {
                    Logger4.info("ResNativer", "localUrl:" + path);
                    while (content.contains(resList[i])) {
                        content = content.replace(resList[i], "file://" + path);
                    }
                }
            }
        }
        return content;
    }
}
