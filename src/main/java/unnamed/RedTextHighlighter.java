/*
 * Turns text with <red>…</red> markers into a SpannableString without the markers, colouring each
 * marked run with rgb(245, 198, 110). Both tags become one delimiter, so the pieces alternate
 * between unmarked and marked, and cumulative lengths give the span bounds. For
 * "ab<red>cd</red>ef", the pieces are ab, cd and ef, the bounds are 2, 4 and 6, and 2–4 is
 * coloured. Empty input gives "", and text without the opening tag is returned as is.
 */
package unnamed;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.util.ArrayList;
import java.util.List;

public class RedTextHighlighter {
    public static CharSequence highlightRed(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        if (!text.contains("<red>")) {
            return text;
        }

        boolean redStart = text.startsWith("<red>");

        SpannableString spannableString;

        String[] split = text.replaceAll("</red>", "<red>").split("<red>");
        StringBuffer buffer = new StringBuffer();
        List<Integer> indexsList = new ArrayList<Integer>();
        int index = 0;
        // A leading tag yields an empty first piece, which is skipped and replaced by bound 0, so
        // "<red>ab</red>cd" colours 0–2.
        if (redStart) {
            indexsList.add(index);
        }
        boolean skipLeading = redStart;
        for (String source : split) {
            int length = source.length();
            if (skipLeading) {
                skipLeading = false;
                continue;
            }
            index = index + length;
            indexsList.add(index);
            buffer.append(source);
        }
        spannableString = new SpannableString(buffer.toString());
        for (int i = 0; i < indexsList.size(); i++) {
            if (i > 0 && i % 2 != 0) {
                int start = indexsList.get(i - 1);
                int end = indexsList.get(i);
                spannableString.setSpan(new ForegroundColorSpan(Color.rgb(245, 198, 110)), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }

        return spannableString;
    }
}
