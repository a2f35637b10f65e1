package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.alibaba.android.babylon.biz.web.CommonWebViewActivity;

/**
 * 文本中的网址链接：点击后在应用内的网页页面打开，而不是交给系统浏览器。
 */
public class ClickableUrlSpan extends ClickableSpan {

    private final Context context;
    private final String url;

    public ClickableUrlSpan(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public void onClick(View widget) {
        if (context instanceof Activity) {
            CommonWebViewActivity.start((Activity) context, url);
        } else {
            Intent intent = new Intent(context, CommonWebViewActivity.class);
            intent.putExtra("url", url);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
