/*
 * Shares the bitmap in a ShareContent to Sina Weibo through ShareManager's web executor. With a
 * link, it also sends a 100x100 thumbnail, the title and the truncated text. Without a link, only
 * the bitmap goes out. The caller's bitmap is recycled afterwards, so it must not be drawn again.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.alibaba.android.babylon.R;

/**
 * 图片分享到新浪
 */
public class BitmapShareAction extends ShareUnit {
    private Context context;

    public BitmapShareAction(Context context) {
        super(new ShareUnitFactory(context).sinaWeibo());
        this.context = context;
    }

    @Override
    public void share(ShareContent shareInfo) {
        if (shareInfo == null) {
            return;
        }
        final String title = shareInfo.getTitle();
        final String content = shareInfo.getContent();
        final String link = shareInfo.getLinkUrl();
        final Bitmap bitmap = shareInfo.getBitmap();
        // Nothing is shared without a bitmap, even when a link and text are present.
        if (bitmap == null) {
            return;
        }

        if (link != null) {//如果shareurl不为空，则分享图片和链接
            // The thumbnail is made only on the link path and is recycled as soon as shareImage
            // returns.
            Bitmap thumb = BitmapThumbnailer.createThumbnail(bitmap, 20, 100.0F, 100.0F);
            ShareManager.getInstance().getWebExecutor(context).shareImage(
                    context.getResources().getString(R.string.sa), bitmap, title, truncateContent(content), thumb, link, null);
            if (thumb != null) {
                thumb.recycle();
            }
        } else {
            ShareManager.getInstance().getWebExecutor(context).share(bitmap, null);
        }
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    /**
     * 根据新浪规则计算微博字符数，中文=2字符，其他=1字符，超过258字符时截断并追加"..."
     */
    private String truncateContent(String content) {
        // Chars above 256 count 2 and others count 1. Example: 257 Latin chars followed by a
        // Chinese one reach 259, so that char is dropped and the 257 chars plus "..." are
        // returned. 129 Chinese chars followed by more text hit 258 exactly, so all 129 are kept
        // plus "...".
        int maxLength = 258;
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
