/*
 * Base row holder for search results that turns server text into styled text. highlightKeyword
 * colors the segments wrapped in <red> and </red> tags and then applies emoticons; highlightMatch
 * instead colors the first plain occurrence of a keyword. It also shows the row divider only on
 * the last row of the list.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.common.emotion.EmotionParser;

import java.util.ArrayList;
import java.util.List;

public abstract class SearchViewHolder implements ItemHolder{

    protected Activity activity;
    protected View divider;

    public SearchViewHolder(Activity context) {
        activity = context;
    }

    /**
     * Tag highlighting runs first on the raw string, and the spanned result then goes to the
     * emoticon parser.
     */
    protected CharSequence highlightKeyword(String content, String keyword) {
        CharSequence keywordFilted = highlightRedSpans(content, keyword);
        return parseEmotion(keywordFilted);
    }

    protected CharSequence highlightMatch(String content, String keyWords) {
    	CharSequence spannableStr = "";
    	if (TextUtils.isEmpty(content)) {
    		spannableStr = "";
    	} else {
    		// Only the first occurrence is colored, and the match is case-sensitive; with no match
    		// the plain text is returned.
    		if (content.contains(keyWords)) {
    			int startIndex = content.indexOf(keyWords);
    			SpannableString spanStr = new SpannableString(content);
    			spannableStr = spanStr;
    			spanStr.setSpan(new ForegroundColorSpan(Color.rgb(91, 166, 48)), startIndex, startIndex + keyWords.length(),
    					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    		} else {
    			spannableStr = content;
    		}
    	}
    	
    	return spannableStr;
    }

    /**
     * 将 &lt;red&gt; 标记的片段高亮显示
     */
    private CharSequence highlightRedSpans(String content, String keyWords) {
        CharSequence keywordFiltedSpannable = "";
        if (TextUtils.isEmpty(content)) {
            keywordFiltedSpannable = "";
        } else {
            // keyWords acts only as a switch: when it is empty, the tags stay in the text as they
            // are.
            if (!TextUtils.isEmpty(keyWords)) {
                if (content.contains("<red>")) {
                    boolean startWithPattern = content.startsWith("<red>");

                    // 把所有的"</red>"统一改为"<red>"用split进行分隔
                    String allStartByRed = content.replaceAll("</red>", "<red>");
                    // 分隔红色的字段，以便突出显示
                    String[] textsSpearatedByRed = allStartByRed.split("<red>");

                    StringBuffer fullText = new StringBuffer();
                    // indexs holds the end offset of each piece in the tag-free text, with 0 first
                    // when the text starts with a tag, so each odd position closes a highlighted
                    // range.
                    List<Integer> indexs = new ArrayList<Integer>();
                    
                    int lastIndex = 0;
                    int pieceIndex = 0;
                    
                    if (startWithPattern) {
                    	indexs.add(lastIndex);
					}
					// For example, "ab<red>cd</red>ef" splits into ab, cd and ef, giving indexs 2,
					// 4, 6 and the text abcdef. "<red>ab</red>cd" splits into an empty piece, ab
					// and cd, giving 0, 2, 4. Java's split drops trailing empty pieces, so a
					// closing tag at the very end adds no boundary.
					for (String k : textsSpearatedByRed) {
						int length = k.length();
						boolean leadingPiece = (pieceIndex++ == 0);
						// The empty piece before a leading tag is covered by index 0; other empty
						// pieces add no text but still add a boundary index to keep the pairing.
						if (startWithPattern && leadingPiece) {
							continue;
						} else {
							lastIndex += length;
							indexs.add(lastIndex);
	                        fullText.append(k);
						}
					}
                    
                    SpannableString spanStr = new SpannableString(fullText.toString());
                    keywordFiltedSpannable = spanStr;
                    
                    // Each odd i pairs indexs[i-1] with indexs[i]. In both examples i = 1 colors a
                    // single range: cd at 2 to 4, and ab at 0 to 2.
                    for (int i = 0; i < indexs.size(); i++) {
                        if (i > 0 && ((i % 2) != 0)) {
                            int startIndex = indexs.get(i - 1);
                            int endIndex = indexs.get(i);
                            spanStr.setSpan(new ForegroundColorSpan(Color.rgb(245, 198, 110)), startIndex, endIndex,
                                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                    }
                } else {
                    keywordFiltedSpannable = content;
                }
            } else {
                keywordFiltedSpannable = content;
            }
        }
        return keywordFiltedSpannable;
    }

    private CharSequence parseEmotion(CharSequence content) {
        CharSequence emotionSpannable = "";
        emotionSpannable = EmotionParser.applyEmotions(activity, content);
        return emotionSpannable;
    }

    /**
     * Removes both tags without styling; null or empty input is returned unchanged.
     */
    protected String stripRedTags(String content) {
        String ret = content;
        if (!TextUtils.isEmpty(content)) {
            ret = content.replaceAll("<red>", "").replaceAll("</red>", "");
        }
        return ret;
    }

	@Override
	public void init(View view) {
		divider = view.findViewById(R.id.j);
	}

	@Override
	public void bind(Context context, View view, SearchItem data, int pos, int count) {
		// The divider shows only on the last row, and count comes from the adapter's getCount.
		if (pos == count - 1) {
            if (divider != null) {
                divider.setVisibility(View.VISIBLE);
            }
        } else {
            if (divider != null) {
                divider.setVisibility(View.GONE);
            }
        }
	}
}
