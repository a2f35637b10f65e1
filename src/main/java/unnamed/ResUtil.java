/*
 * Text helpers for the resource cache: extracting quoted .js and .css references from a page,
 * prefixing relative url() paths in stylesheets, and reading the charset out of a Content-Type
 * value.
 */
package unnamed;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * ResUtil
 *
 *
 */

public class ResUtil {

    /**
     * Bit flags that can be combined. Mode 3 extracts both kinds, and mode 0 extracts nothing.
     */
    public static int JS_FILTER = 1;

    public static int CSS_FILTER = 2;

    /**
     * 提取页面中引用的js和css地址，没有则返回null
     */
    public static String[] extractResUrls(String content, int mode) {

        ArrayList<String> urlList = new ArrayList<String>();
        if ((JS_FILTER & mode) != 0) {
            Pattern p = Pattern.compile("\"\\s*?(http|\\/|\\s*?)([^\\s|^\\>|^\"])*?(\\.js)\\s*?\"");
            Matcher m = p.matcher(content);
            while (m.find()) {
                String jss = m.group();
                // The surrounding quotes and any spaces are stripped, so "\" /js/a.js\"" gives
                // "/js/a.js".
                String shortUrl = new String(jss.substring(1, jss.length() - 1).trim());
                urlList.add(shortUrl);
                Logger4.debug("ResUtil", "jss:" + shortUrl);
            }
        }
        if ((CSS_FILTER & mode) != 0) {
            // Unlike the JS pattern, this allows a query after .css, such as "a.css?v=2".
            Pattern p = Pattern.compile("\"\\s*?(http|\\/|\\s*?)([^\\s|^\\>|^\"])*?(\\.css)(\\s*?|\\?\\S*?)\"");
            Matcher m = p.matcher(content);
            while (m.find()) {
                String css = m.group();
                String shortUrl = new String(css.substring(1, css.length() - 1).trim());
                urlList.add(shortUrl);
                Logger4.debug("ResUtil", "css:" + shortUrl);
            }
        }
        // Returns null rather than an empty array, and callers test for null.
        if (urlList.size() == 0) {
            return null;
        }
        String[] urlAry = new String[urlList.size()];
        urlAry = urlList.toArray(urlAry);

        return urlAry;
    }

    public static String rebaseCssUrls(String css, String htmlPath) {

        String html = null;

        try {
            String url = "url\\((?!['\"]?(data|http))['\"]?";
            Pattern pat = Pattern.compile(url);
            Matcher mat = pat.matcher(css);

            StringBuffer sb = new StringBuffer(css);

            int i = 0;
            while (mat.find()) {
                // Match offsets refer to the original text, so i adds the length of all earlier
                // insertions.
                sb.insert(mat.end() + i, htmlPath);
                i += htmlPath.length();
            }
            html = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If an exception occurs, null is returned.
        return html;
    }

    /**
     * For example, "text/html; charset=GBK; x" gives "GBK". Null is returned when the input is
     * null, or when there is no charset or no '=' after it.
     */
    public static String parseCharset(String contentType) {
        String charset = null;
        if (contentType != null) {
            int mark = contentType.indexOf("charset");
            if (mark != -1 && contentType.indexOf("=", mark) != -1) {
                mark = contentType.indexOf("=", mark);
                charset = contentType.substring(mark + 1);
                mark = charset.indexOf(";");
                if (mark != -1) {
                    charset = charset.substring(0, mark);
                }
                charset = new String(charset.trim());
            }
        }
        return charset;
    }
}
