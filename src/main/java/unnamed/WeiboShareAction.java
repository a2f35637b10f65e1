/*
 * Shares text, a title and a link to Sina Weibo through ShareManager's web executor. The text
 * comes from the "weibo_content" extension when that is non-empty and from the content otherwise,
 * and is cut to the Weibo length limit. On Wi-Fi with a "micblog_link" extension, a
 * MicroBlogDialog first turns that link into a bitmap and the share happens in its callback.
 * Otherwise a bundled drawable is shared at once.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.common.share.MicroBlogDialog;

/**
 * 微博分享到新浪
 */
public class WeiboShareAction extends ShareUnit {

    private Context context;

    public WeiboShareAction(Context context) {
        super(new ShareUnitFactory(context).sinaWeibo());
        this.context = context;
    }

    @Override
    public void share(ShareContent shareInfo) {
        final String title = shareInfo.getTitle();
        final String link = shareInfo.getLinkUrl();
        // A null extension map leaves both extension values null, which sends the call down the
        // plain share path below.
        final String micBlogLink = shareInfo.getExtension() == null ? null : shareInfo.getExtension().get("micblog_link");
        final String weiboContent = shareInfo.getExtension() == null ? null : shareInfo.getExtension().get("weibo_content");
        final String content = truncateContent(TextUtils.isEmpty(weiboContent) ? shareInfo.getContent() : weiboContent);
        final Bitmap defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.a4d);
        // 微薄链接存在且是Wifi情况下，将链接对话转换为图片内容
        if (NetworkUtils3.isWifiConnected(context) && !TextUtils.isEmpty(micBlogLink)) {
            // The context is cast to Activity here, so this path needs the action to be built with
            // an Activity.
            MicroBlogDialog dialog = new MicroBlogDialog((Activity) context, micBlogLink, new MicroBlogDialog.Action() {
                @Override
                public void onResult(Bitmap bmp) {
                     // A null result from the dialog falls back to the bundled drawable.
                     bmp = bmp == null ? defaultBitmap : bmp;
                    ShareManager.getInstance().getWebExecutor(context).share(
                            content, bmp, title, content, bmp, link, null);
                }
            });
            dialog.show();
        } else {
            ShareManager.getInstance().getWebExecutor(context).share(
                    content, defaultBitmap, title, content, defaultBitmap, link, null);
        }
    }

    /**
     * 根据新浪规则计算微博字符数，中文=2字符，其他=1字符，超过258字符时截断并追加"..."
     */
    private String truncateContent(String content) {
        // Example: a 258-char Latin text comes back unchanged, with no "..." since nothing
        // follows. A 259-char text comes back as its first 258 chars plus "...".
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
