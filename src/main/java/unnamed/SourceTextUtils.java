/*
 * Normalizes a source label. It trims the text and removes at most one leading label prefix, and
 * it returns an empty string for null input, blank input or input that is only a prefix.
 */
package unnamed;

import android.text.TextUtils;

public class SourceTextUtils {
    public static String stripSourcePrefix(String rawSource) {
        String strippedSource;
        // Null and whitespace-only input both take the empty branch.
        if (TextUtils.isEmpty(rawSource == null ? null : rawSource.trim())) {
            strippedSource = "";
        } else {
            strippedSource = rawSource.trim();
            // Prefixes are tried in order and only the first match is removed. The bare
            // two-character label is tested after its colon forms, so a following colon, ASCII or
            // full-width, goes with it.
            if (strippedSource.startsWith("来自扎堆:")) {
                // Lengths count chars. For example, an 8-char label that starts with this 5-char
                // prefix keeps its last 3 chars, and the bare prefix alone gives "".
                strippedSource = strippedSource.length() > 5 ? strippedSource.substring(5) : "";
            } else if (strippedSource.startsWith("来自扎堆：")) {
                strippedSource = strippedSource.length() > 5 ? strippedSource.substring(5) : "";
            } else if (strippedSource.startsWith("扎堆：")) {
                strippedSource = strippedSource.length() > 3 ? strippedSource.substring(3) : "";
            } else if (strippedSource.startsWith("扎堆:")) {
                strippedSource = strippedSource.length() > 3 ? strippedSource.substring(3) : "";
            } else if (strippedSource.startsWith("来源：")) {
                strippedSource = strippedSource.length() > 3 ? strippedSource.substring(3) : "";
            } else if (strippedSource.startsWith("来源:")) {
                strippedSource = strippedSource.length() > 3 ? strippedSource.substring(3) : "";
            } else if (strippedSource.startsWith("来源")) {
                strippedSource = strippedSource.length() > 2 ? strippedSource.substring(2) : "";
            } else if (strippedSource.startsWith(":")) {
                // A bare leading colon is dropped only when no label matched. The result is not
                // trimmed again, so a space after a prefix remains.
                strippedSource = strippedSource.length() > 1 ? strippedSource.substring(1) : "";
            } else if (strippedSource.startsWith("：")) {
                strippedSource = strippedSource.length() > 1 ? strippedSource.substring(1) : "";
            }
        }

        return strippedSource;
    }
}
