/*
 * Binds one inflated session row and switches its parts on request. The avatar methods each show
 * either the single user avatar or the group grid and hide the other. Each indicator method leaves
 * at most one of the unread dot (tipView), animLayer, the GIF view or the static icon visible.
 * GifAnimationCallback replaces the GIF with the static icon when a loop ends.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.common.gif.NativeGifImageView;
import com.alibaba.android.babylon.tools.NewMsgAnimIconHelper;
import com.alibaba.android.babylon.widget.GroupAvatarGrid;
import com.alibaba.android.babylon.widget.LWUserAvatarImage;

import java.util.List;

public class SessionItemViewHolder implements SessionItemView {
    /**
     * All view fields are null until createView runs.
     */
    private TextView titleView;

    private View errorView;

    private LWUserAvatarImage userAvatar;
    private GroupAvatarGrid avatarGrid;

    private View animLayer;
    private NativeGifImageView gifView;
    private ImageView iconView;
    private View tipView;

    private View topView;
    private View backgroundView;

    @Override
    public View createView(Context ctx) {
        // Inflated with no parent view, so attaching the returned root is up to the caller.
        View root = LayoutInflater.from(ctx).inflate(R.layout.mg, null);
        titleView = (TextView) root.findViewById(R.id.yq);
        animLayer = root.findViewById(R.id.ys);
        errorView = root.findViewById(R.id.yu);

        userAvatar = (LWUserAvatarImage) root.findViewById(R.id.yp);
        avatarGrid = (GroupAvatarGrid) root.findViewById(R.id.f7);

        iconView = (ImageView) root.findViewById(R.id.ae2);
        gifView = (NativeGifImageView) root.findViewById(R.id.ae1);
        // The callback is given iconView as the view to reveal when a GIF loop ends.
        gifView.setGifAnimationListener(new GifAnimationCallback(gifView, iconView));

        tipView = root.findViewById(R.id.ae3);
        topView = root.findViewById(R.id.ae4);

        backgroundView = root.findViewById(R.id.n7);
        return root;
    }

    @Override
    public void showAvatarUrl(String url) {
        userAvatar.setVisibility(View.VISIBLE);
        avatarGrid.setVisibility(View.GONE);
        userAvatar.loadAvatar(url);
    }

    @Override
    public void showAvatarRes(int resId) {
        avatarGrid.setVisibility(View.GONE);
        userAvatar.setVisibility(View.VISIBLE);
        userAvatar.loadResource(resId);
    }

    @Override
    public void showGroupAvatars(List<String> avatars) {
        avatarGrid.setVisibility(View.VISIBLE);
        userAvatar.setVisibility(View.GONE);
        avatarGrid.setUserAvatar(avatars);
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        // Only the group grid gets the listener; taps on the single avatar are not routed to it.
        avatarGrid.setOnClickListener(listener);
    }

    @Override
    public void setUnreadCount(int count) {
        animLayer.setVisibility(View.GONE);
        gifView.setVisibility(View.GONE);
        iconView.setVisibility(View.GONE);
        // Any positive count shows the same dot and no number; zero or a negative count hides it.
        if (count > 0) {
            tipView.setVisibility(View.VISIBLE);
        } else {
            tipView.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideIndicators() {
        tipView.setVisibility(View.GONE);
        iconView.setVisibility(View.GONE);
        gifView.setVisibility(View.GONE);
        animLayer.setVisibility(View.GONE);
    }

    @Override
    public void showPrimaryIndicator() {
        tipView.setVisibility(View.GONE);
        iconView.setVisibility(View.GONE);
        gifView.setVisibility(View.GONE);
        animLayer.setVisibility(View.VISIBLE);
    }


    @Override
    public void playStrongAnim() {
        playAnim("newmsg_anim_strong");
    }

    @Override
    public void playWeakAnim() {
        playAnim("newmsg_anim_weak");
    }

    private void playAnim(String type) {
        Context context = tipView.getContext().getApplicationContext();
        NewMsgAnimIconHelper newMsgAnimIconHelper = NewMsgAnimIconHelper.getInstance(context);
        tipView.setVisibility(View.GONE);
        iconView.setVisibility(View.GONE);
        animLayer.setVisibility(View.GONE);

        // Example: a strong animation with no stored tips image path plays the bundled
        // newmsg_anim_strong.gif asset, otherwise the file at that path. Any other type loads
        // nothing new.
        if ("newmsg_anim_strong".equals(type)) {
            String path = newMsgAnimIconHelper.getTipsImagePath();
            if (TextUtils.isEmpty(path)) {
                gifView.loadGifFromAsset("newmsg_anim_strong.gif");
            } else {
                gifView.loadGifFromPath(path);
            }
        } else if ("newmsg_anim_weak".equals(type)) {
            String path = newMsgAnimIconHelper.getIdleImagePath();
            if (TextUtils.isEmpty(path)) {
                gifView.loadGifFromAsset("newmsg_anim_weak.gif");
            } else {
                gifView.loadGifFromPath(path);
            }
        }

        // The static icon is prepared now while it is still hidden, so onLoopEnd can reveal it. An
        // empty silence path falls back to the built-in drawable.
        String url = newMsgAnimIconHelper.getSilenceImagePath();
        if (TextUtils.isEmpty(url)) {
            iconView.setImageResource(R.drawable.a78);
        } else {
            ImageLoader.getInstance(context).displayImage(url, iconView);
        }

        gifView.setVisibility(View.VISIBLE);
        // A paused GIF view is made visible but is not restarted.
        if (!gifView.isPaused()) {
            gifView.startAnimation();
        }
    }

    @Override
    public void showStaticIcon() {
        tipView.setVisibility(View.GONE);
        // Unlike playAnim, an empty silence path here leaves iconView's current image as it is,
        // and a different image loader is used.
        NewMsgAnimIconHelper newMsgAnimIconHelper = NewMsgAnimIconHelper.getInstance(tipView.getContext());
        String url = newMsgAnimIconHelper.getSilenceImagePath();
        if (!TextUtils.isEmpty(url)) {
            ImageLoaderManager.getImageLoader().displayImage(url, iconView);
        }
        iconView.setVisibility(View.VISIBLE);
        gifView.setVisibility(View.GONE);
        animLayer.setVisibility(View.GONE);
    }

    @Override
    public void setTitle(String title) {
        titleView.setText(title);
        // Setting a title also hides the error mark, so any setErrorVisible call has to come after
        // setTitle.
        errorView.setVisibility(View.GONE);
    }

    @Override
    public void setErrorVisible(boolean isSuccess ) {
        // true hides the error view and false shows it.
        if (isSuccess) {
            errorView.setVisibility(View.GONE);
        } else {
            errorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setTopVisible(boolean visible) {
        topView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setBackgroundYellow(boolean isYellow) {
        int res = isYellow ? R.drawable.ch : R.drawable.cg;
        backgroundView.setBackgroundResource(res);
    }

    /**
     * Only the loop-end event does anything; the start and finish events are ignored.
     */
    class GifAnimationCallback implements LoopListener {
        private NativeGifImageView gifView;
        private View staticView;

        public GifAnimationCallback(NativeGifImageView gifView, View staticView) {
            this.gifView = gifView;
            this.staticView = staticView;
        }

        @Override
        public void onLoopStart(int iLoopCount) {

        }

        @Override
        public void onLoopEnd(int iLoopCount) {
            // After a loop ends, the GIF is reset and hidden and the static icon takes its place.
            gifView.resetAnimation();
            staticView.setVisibility(View.VISIBLE);
            gifView.setVisibility(View.GONE);
        }

        @Override
        public void onFinish() {

        }
    }
}
