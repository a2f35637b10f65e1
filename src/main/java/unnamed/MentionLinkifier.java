package unnamed;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.widget.TextView;

import com.alibaba.android.babylon.common.emotion.EmotionParser;
import com.alibaba.android.babylon.widget.StripUnderlines;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Auto linkify mentions.
 */
public class MentionLinkifier {
    /**
     * Shared by all calls. extractMentions fills it with link text to member id, and each
     * setMentionText call clears it after linking, so the filters only see names from the current
     * text.
     */
    private static HashMap<String, String> mentionMap = new HashMap();

    /**
     * Group 1 is the id from the href and group 2 is the link text. The lazy groups make each
     * anchor a separate match.
     */
    private static Pattern memberLinkPattern = Pattern.compile("<a href='\\/user\\/member\\.htm\\?id=(.*?)'>(.*?)<\\/a>");

    /**
     * A match runs from '@' up to and including the first whitespace, '|' or ':', so the text
     * needs a separator after every mention.
     */
    private static final Pattern mentionPattern = Pattern.compile("@.+?[\\s|\\:]");


    private static final Linkify.MatchFilter mentionMatchFilter = new Linkify.MatchFilter() {
        public final boolean acceptMatch(CharSequence s, int start, int end) {
            // Trimming drops a trailing whitespace separator and the next step drops a trailing
            // colon, so "@Tom " and "@Tom:" both look up "@Tom".
            String c = s.subSequence(start, end).toString().trim();
            if (c != null && c.lastIndexOf(':') + 1 == c.length()) {
                c = c.substring(0, c.length() - 1);
            }
            return MentionLinkifier.mentionMap.containsKey(c);
        }
    };

    private static final Linkify.TransformFilter mentionTransformFilter = new Linkify.TransformFilter() {
        public String transformUrl(final Matcher match, String url) {
            // This uses the same normalisation as the match filter, so the id returned belongs to
            // the match that was accepted. Linkify appends it to the scheme prefix.
            String c = url.subSequence(0, url.length()).toString().trim();
            if (c != null && c.lastIndexOf(':') + 1 == c.length()) {
                c = c.substring(0, c.length() - 1);
            }
            return MentionLinkifier.mentionMap.get(c);
        }
    };

    /**
     * The order matters. Mentions are extracted before setText so the map is filled, emotions are
     * applied before links, and the map is cleared only after addMentionLinks has used it. Any
     * error is swallowed, which can leave the view partly updated.
     */
    public static void setMentionText(Context context, TextView textView, String content) {
        try {
            content = extractMentions(content);
            textView.setText(content, TextView.BufferType.SPANNABLE);
            textView.setText(EmotionParser.applyEmotions(context, textView.getText()), TextView.BufferType.SPANNABLE);
            applyUrlSpans(textView);
            addMentionLinks(textView);
            mentionMap.clear();
            StripUnderlines.stripUnderlines(textView);
        } catch (Throwable e) {
        }
    }

	/**
	 * No links are added here, but the map is still cleared so its entries do not reach the next
	 * call.
	 */
	public static void setMentionTextLimited(Context context, TextView textView, String content,
	                                         int lineCount) {
		try {
			content = extractMentions(content);
			textView.setText(EmotionParser.applyEmotionsToTextScaled(context, content, lineCount),
			                 TextView.BufferType.SPANNABLE);
			mentionMap.clear();
			StripUnderlines.stripUnderlines(textView);
		} catch (Throwable e) {
		}
	}

    public static void addMentionLinks(TextView view) {
        Linkify.addLinks(view, mentionPattern, "selrovel://profile/", mentionMatchFilter, mentionTransformFilter);
    }

    public static void applyUrlSpans(TextView view) {
        CharSequence seq = view.getText();
        Linkify.addLinks(view, Linkify.ALL);
        if (seq instanceof Spannable) {
            int end = view.length();
            Spannable sp = (Spannable) view.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);

            // If there are no URLs, the text is not rebuilt.
            if (urls.length == 0) {
                return;
            }

            SpannableStringBuilder sb = new SpannableStringBuilder(seq);
            for (URLSpan url : urls) {
                final String urlString = url.getURL();
                String scheme = "http://";
                if (urlString.indexOf(scheme) == 0 && view.getContext() != null) {
                    ClickableUrlSpan clickableSpan = new ClickableUrlSpan(view.getContext(), urlString);
                    sb.setSpan(clickableSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
            view.setText(sb);
        }


    }

    private  static String extractMentions(String content) {
        Matcher matcher = memberLinkPattern.matcher(content);
        while (matcher.find()) {
            mentionMap.put(matcher.group(2), matcher.group(1));
        }

        StringBuffer sb = new StringBuffer();
        matcher = memberLinkPattern.matcher(content);
        while (matcher.find()) {
            matcher.appendReplacement(sb, "$2");
        }
        matcher.appendTail(sb);
        // The trailing space gives a mention at the very end the separator that mentionPattern
        // needs.
        return sb.toString() + " ";
    }

}
