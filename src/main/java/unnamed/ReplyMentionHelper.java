package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.alibaba.android.babylon.common.emotion.EmotionParser;
import com.alibaba.android.babylon.widget.SelrovelEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ReplyMentionHelper {
    /**
     * Longer mention names first, so a name that begins another is replaced after it.
     */
    public static final Comparator<Map.Entry<String, String>> LONGER_NAME_FIRST = new Comparator<Map.Entry<String, String>>() {
        @Override
        public int compare(Map.Entry<String, String> a, Map.Entry<String, String> b) {
            return b.getKey().length() - a.getKey().length();
        }
    };
    private SelrovelEditText commentEdit;
    private Activity activity;
    private Map<String, String> mentionMap = new HashMap();
    /**
     * Key and value are both the bare name. Only names in this map get highlighted.
     */
    private HashMap<String, String> mentionedNames = new HashMap();


    public ReplyMentionHelper(Activity mActivity, SelrovelEditText mCommentEdit) {
        activity = mActivity;
        commentEdit = mCommentEdit;
    }
    
    public void addMention(String displayName, String memberId) {
        mentionMap.put("@" + displayName, "@" + memberId);
    }

    public String replaceMentions(String content) {
        if (mentionMap.isEmpty() || TextUtils.isEmpty(content)) {
            return content;
        }

        String key;
        String val;

        List<Map.Entry<String, String>> entries = new ArrayList<Map.Entry<String, String>>(mentionMap.entrySet());
        Collections.sort(entries, LONGER_NAME_FIRST);
        for (Iterator<Map.Entry<String, String>> it = entries.iterator(); it.hasNext(); ) {
            Map.Entry<String, String> entry = it.next();
            key = entry.getKey();
            val = entry.getValue();
            if (content.contains(key)) {
                content = content.replace(key, val);
            }
        }
        return content;
    }


    public void clear() {
        mentionedNames.clear();
        mentionMap.clear();
    }

    /**
     * This passes isAppend false, so the editor text is replaced by a "回复@name: " prefix.
     */
    public void insertMention(String memberName, String userId) {
        setMentionText(memberName, userId, false);
        highlightMentions();
    }

    /**
     * "@@" is skipped. Each mention spans from '@' to the next space, and every single '@' needs a
     * space somewhere after it.
     */
    private void highlightMentions() {
        String content = commentEdit.getText().toString();
        char[] cs = content.toCharArray();
        SpannableString span;
        span = new SpannableString(content);
        for (int i = 0; i < cs.length; i++) {
            if ('@' == cs[i]) {
                if (i + 1 < cs.length && '@' == cs[i + 1]) {
                    continue;
                }
                int end = content.indexOf(" ", i);
                String temp = content.substring(i + 1, end);
                // A trailing colon is left outside the coloured range.
                if (temp.lastIndexOf(':') + 1 == temp.length()) {
                    temp = temp.substring(0, temp.length() - 1);
                    end = end - 1;
                }
                if (mentionedNames.containsKey(temp)) {
                    span.setSpan(new ForegroundColorSpan(Color.parseColor("#4391DC")), i, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                // Resumes scanning after the space that ends this mention.
                i = end;
            }
        }
        // The text is set twice so emotions apply on top of the colour spans. The cursor then
        // moves to the end.
        commentEdit.requestFocus();
        commentEdit.setText(span);
        commentEdit.setText(EmotionParser.applyEmotions(activity, commentEdit.getText()));
        commentEdit.setSelection(commentEdit.getText().length());
    }

    /**
     * The first id recorded for a name is kept. Later calls with the same name do not change it.
     */
    private void setMentionText(String memberName, String userId, boolean isAppend) {
        if (!mentionedNames.containsKey(memberName)) {
            mentionedNames.put(memberName, memberName);
        }

        if (!mentionMap.containsKey("@" + memberName)) {
            mentionMap.put("@" + memberName, "@" + userId);
        }

        String currentText = commentEdit.getText().toString();
        String content = "";
        if (isAppend && !TextUtils.isEmpty(currentText) && currentText.contains("@")) {
            // Replaces everything from the last '@' onward with the chosen name. Example: "hi @to"
            // becomes "hi @Tom ".
            content = currentText.substring(0, currentText.lastIndexOf("@")) + "@" + memberName + " ";
        } else {
            content = "回复@" + memberName + ": ";
        }

        commentEdit.setText(content);
        commentEdit.setText(EmotionParser.applyEmotions(activity, commentEdit.getText()));
    }

    /**
     * Null, blank, or a bare reply prefix ending in ':' counts as empty. Trimming happens first,
     * so "回复@Tom: " is empty too.
     */
    public static boolean isEmptyComment(String commentContent) {
        boolean ret = true;

		if (commentContent != null) {
			commentContent = commentContent.trim();
			if (!TextUtils.isEmpty(commentContent)
					&& (!(commentContent.contains("回复@") && commentContent.contains(":") && commentContent.endsWith(":")))) {
				ret = false;
			}
		}
        return ret;
    }

}
