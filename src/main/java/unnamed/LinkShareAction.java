/*
 * Shares a titled article link to Sina Weibo through ShareManager's Weibo executor, always using
 * the same bundled drawable as both image and thumbnail; the content is first cut to the Weibo
 * length limit.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.alibaba.android.babylon.R;

/**
 * 文章链接分享到新浪微博
 */
public class LinkShareAction extends ShareUnit {

    private Context context;

    public LinkShareAction(Context context) {
        super(new ShareUnitFactory(context).sinaWeibo());
        this.context = context;
    }

    @Override
    public void share(ShareContent shareInfo) {
        // shareInfo is dereferenced without a null check, so callers must pass a non-null value.
        final String title = shareInfo.getTitle();
        final String content = shareInfo.getContent();
        final String link = shareInfo.getLinkUrl();
        shareInfo.getPictureUrl();
        // A new bitmap is decoded from resources on every call and is passed both as the image and
        // as the thumbnail.
        final Bitmap defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.a4d);
        ShareManager.getInstance().getWeiboExecutor().share(context, title, truncateContent(content), defaultBitmap, defaultBitmap, link, false, null);
    }

    /**
     * 根据新浪规则计算微博字符数，中文=2字符，其他=1字符，超过258字符时截断并追加"..."
     */
    private String truncateContent(String content) {
        // Example: 100 Chinese chars count 200 and come back unchanged. 300 Latin chars reach 258
        // at the 258th char, so those 258 chars plus "..." are returned.
        int maxLength = 258;
        // Null or empty content becomes an empty string, never null. Content that reaches exactly
        // 258 gets "..." only when more text follows.
        if (!TextUtils.isEmpty(content)) {
            int wordCount = 0;
            char[] chars = content.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                if (chars[i] > 256) { //中文
                    wordCount += 2;
                } else { //其他
                    wordCount++;
                }
                //计算到最大值
                if (wordCount == maxLength) {
                    content = content.substring(0, i + 1);
                    return i + 1 < chars.length ? content + "..." : content;
                } else if (wordCount == maxLength + 1) { //最后一个中文字符超出最大值，舍去该字符
                    content = content.substring(0, i);
                    return content + "...";
                }
            }
            return content;
        } else {
            return "";
        }
    }
}
