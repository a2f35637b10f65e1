/*
 * Shows clickable balloon images over a story view, placed at fractions of the root view's
 * measured size. show hides the root when there are no balloons. Otherwise it posts a runnable to
 * the decor view; that runnable sends a handler message, and the handler runs the list through a
 * non-null RxJava filter and adds one RemoteImageView per balloon. Clicking a balloon opens its
 * click URL, with story and snip ids appended, in a web view activity. onViewCreated and
 * setBalloon must both run before show, because show reads rootView and balloons and the message
 * path needs the handler.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.web.CommonWebViewActivity;
import com.alibaba.android.babylon.widget.RemoteImageView;
import com.selrovel.openapi.model.SceneStorySettingBalloonVO;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class StoryBalloonView extends FragmentDelegate {
    private View rootView;
    private List<SceneStorySettingBalloonVO> balloons;
    private Handler handler;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.rootView = view;
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Handles only message code 1, the one sendBalloon uses. Returning false passes
                // the message on to the Handler's default handling.
                if (msg.what == 1) {
                    BalloonPayload payload = (BalloonPayload) msg.obj;
                    addBalloons(payload.storyId, payload.snipId);
                }
                return false;
            }
        });
    }


    public void show(long storyId, long snipId) {
        if (balloons == null || balloons.size() <= 0) {
            rootView.setVisibility(View.GONE);
            return;
        }
        rootView.setVisibility(View.VISIBLE);
        // Runs the add later on the UI thread instead of inside show. Ids are passed snip first,
        // then story, matching ShowBalloonRunnable's parameter order.
        getActivity().getWindow().getDecorView().post(ShowBalloonRunnable.create(this, snipId, storyId));
    }

    void sendBalloon(long snipId, long storyId) {
        BalloonPayload payload = new BalloonPayload();
        payload.snipId = snipId;
        payload.storyId = storyId;
        // The message is bound to this handler with code 1, so onPause can drop pending adds with
        // removeMessages(1).
        Message message = Message.obtain(handler, 1, payload);
        handler.sendMessage(message);
    }

    private void addBalloons(long storyId, long snipId) {
        // Existing images are not removed first, so each call adds another image view for every
        // non-null balloon.
        Observable.from(balloons)
                .filter(NonNullBalloonFilter.get())
                .subscribe(AddBalloonAction.create(this, storyId, snipId));
    }

    void addBalloonView(long storyId, long snipId, final SceneStorySettingBalloonVO balloon) {
        final ImageView imageView = createBalloonImage(balloon, storyId, snipId);
        ((ViewGroup) rootView).addView(imageView);
    }

    private ImageView createBalloonImage(SceneStorySettingBalloonVO vo, long storyId, long snipId) {
        final RemoteImageView imageView = new RemoteImageView(getContext());
        imageView.loadImage(vo.getIconUrl());
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.ALIGN_LEFT);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Scales the root's measured size by the fractional paddings; for example, a
        // 1080-pixel-wide root with leftPadding 0.25 gives a leftMargin of 270. A root that has
        // not been measured yet gives 0.
        rlp.leftMargin = (int) (rootView.getMeasuredWidth() * vo.getLeftPadding());
        rlp.topMargin = (int) (rootView.getMeasuredHeight() * vo.getTopPadding());
        imageView.setLayoutParams(rlp);
        // Stores the click URL as a view tag so one shared clickListener can serve every balloon.
        imageView.setTag(R.id.lh, buildClickUrl(vo.getClickUrl(), storyId, snipId));
        imageView.setOnClickListener(clickListener);
        //加载失败隐藏点
        imageView.setRemoteImageLoaderListener(new RemoteImageView.RemoteLoadListener() {
            @Override
            public void onLoadStarted() {

            }

            @Override
            public void onLoadFailed(int errorCode) {
                // A failed image load hides that balloon, which also stops it taking clicks.
                imageView.setVisibility(View.GONE);
            }

            @Override
            public void onLoadComplete() {

            }

            @Override
            public void onLoadCancelled() {

            }
        });

        return imageView;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A balloon without a click URL has an empty tag string, so an empty URL is passed on.
            CommonWebViewActivity.start(getActivity(), String.valueOf(v.getTag(R.id.lh)));
        }
    };


    public void setBalloon(SceneStorySettingBalloonVO balloon) {
        // Replaces any earlier list with a single-item list. A null balloon still makes show
        // visible but is filtered out before any view is made.
        balloons = new ArrayList<>();
        balloons.add(balloon);
    }

    private String buildClickUrl(String url, long storyId, long snipId) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        StringBuilder builder = new StringBuilder(url);
        // Appends with & when the URL already has a query; for example, "a?x=1" with story 5 and
        // snip 7 becomes "a?x=1&storyId=5&snipId=7".
        builder.append(url.contains("?") ? "&" : "?");
        builder.append("storyId=").append(storyId);
        builder.append("&snipId=").append(snipId);
        return builder.toString();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops pending balloon messages so no balloons are added while the fragment is paused.
        handler.removeMessages(1);
    }

    class BalloonPayload {
        long storyId;
        long snipId;
    }
}
