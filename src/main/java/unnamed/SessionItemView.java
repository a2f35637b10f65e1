/*
 * Contract for one session row's view; the setters change its avatar, title, error mark, pin mark
 * and new-message indicator. In SessionItemViewHolder, createView must run first, because it binds
 * every view the other methods use.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import java.util.List;

public interface SessionItemView {

    public View createView(Context ctx);

    void hideIndicators();

    void showAvatarRes(int resId);

    void setOnClickListener(View.OnClickListener listener);

    void showGroupAvatars(List<String> avatars);

    void showAvatarUrl(String url);

    void setErrorVisible(boolean visible);

    void showPrimaryIndicator();

    void setUnreadCount(int count);

    void setTitle(String title);

    void setTopVisible(boolean visible);

    void playStrongAnim();

    void playWeakAnim();

    void showStaticIcon();

    void setBackgroundYellow(boolean isYellow);
}
