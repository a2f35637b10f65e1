/*
 * Drives the overlay around a story: the top and bottom bars, author and top-praiser avatars,
 * counts, the like, chat, group-chat and action buttons, a blurred backdrop and a bubble layer.
 * onViewCreated looks the views up once and attaches one shared click listener to every clickable
 * view. That listener maps the clicked view's id to a message code dispatched through the
 * delegate, and logs some clicks as well. Callers then feed in data through bindStory,
 * updatePraise and the visibility setters. Most methods use fields that stay null until
 * onViewCreated has run.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.story.player.widget.PeriscopeLayout;
import com.alibaba.android.babylon.widget.LWUserAvatarImage;
import com.selrovel.openapi.model.SceneStorySnipVO;

/**
 * 按钮栏
 *
 */
public class StoryOverlayController extends FragmentDelegate {

    private View contentRoot;

    private View topBar;

    private View bottomBar;

    private LWUserAvatarImage authorAvatar;

    /**
     * 显示读取人数
     */
    private TextView readCountView;

    /**
     * 喜欢个数
     */
    private TextView praiseCountView;

    private LWUserAvatarImage topPraiserAvatar;

    private ImageView blurBackground;

    private View followButton;

    /**
     * 群聊
     */
    private View groupChatButton;

    private View firstActionView;
    private View secondActionView;

    /**
     * 喜欢按钮
     */
    private View likeButton;

    /**
     * 喜欢按钮图标
     */
    private ImageView heartIcon;

    private ImageView topHeartIcon;

    /**
     * 赞数
     */
    private TextView praiseCountText;

    private PeriscopeLayout periscopeView;

    /**
     * 聊天按钮
     */
    private View chatButton;

    private View menuButton;

    /**
     * One listener serves every clickable view. Each known id dispatches its own message code, and
     * an id with no branch does nothing. Some branches also log a click: before the dispatch for
     * download, delete and group chat, and after it for like and chat.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.af7) {
                dispatchMessage(obtainMessage(3000));

            } else if (id == R.id.af1) {
                dispatchMessage(obtainMessage(3001));

            } else if (id == R.id.af2) {
                StatsTracker.clickButton("minestory_story_download_click");
                dispatchMessage(obtainMessage(4001));

            } else if (id == R.id.y3) {
                StatsTracker.clickButton("minestory_story_delete_click");
                dispatchMessage(obtainMessage(4002));

            } else if (id == R.id.qo) {
                dispatchMessage(obtainMessage(2002));

            } else if (id == R.id.aez) {
                StatsTracker.clickButton("LWStoryPlayerViewController_24hours_groupchat_click");
                dispatchMessage(obtainMessage(2003));

            } else if (id == R.id.af8) {
                dispatchMessage(obtainMessage(2004));

            } else if (id == R.id.al7) {
                dispatchMessage(obtainMessage(2005));

            } else if (id == R.id.al8) {
                dispatchMessage(obtainMessage(2006));

            } else if (id == R.id.apf) {
                dispatchMessage(obtainMessage(4003));

            } else if (id == R.id.apb) {
                dispatchMessage(obtainMessage(4004));
                StatsTracker.clickButton("LWStoryPlayerViewController_24hours_like_click");

            } else if (id == R.id.apg) {
                dispatchMessage(obtainMessage(4005));
                StatsTracker.clickButton("LWStoryPlayerViewController_24hours_chat_click");

            } else if (id == R.id.ana) {
                dispatchMessage(obtainMessage(4008));

            } else if (id == R.id.apj) {
                dispatchMessage(obtainMessage(3004));

            } else if (id == R.id.apk) {
                dispatchMessage(obtainMessage(3002));

            }
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        contentRoot = view.findViewById(R.id.xw);
        authorAvatar = (LWUserAvatarImage) view.findViewById(R.id.qo);
        topBar = view.findViewById(R.id.af6);
        bottomBar = view.findViewById(R.id.af0);
        groupChatButton = view.findViewById(R.id.aez);
        firstActionView = view.findViewById(R.id.al7);
        secondActionView = view.findViewById(R.id.al8);
        praiseCountView = (TextView) view.findViewById(R.id.an9);
        topPraiserAvatar = (LWUserAvatarImage) view.findViewById(R.id.ana);
        likeButton = view.findViewById(R.id.apb);
        heartIcon = (ImageView) view.findViewById(R.id.apc);
        topHeartIcon = (ImageView) view.findViewById(R.id.apd);
        praiseCountText = (TextView) view.findViewById(R.id.ape);
        periscopeView = (PeriscopeLayout) view.findViewById(R.id.aph);
        blurBackground = (ImageView) view.findViewById(R.id.af5);
        // readCountView, menuButton and followButton are searched only inside their bar, so these
        // ids must sit within that bar's views.
        readCountView = (TextView) bottomBar.findViewById(R.id.af1);
        chatButton = view.findViewById(R.id.apg);
        menuButton = topBar.findViewById(R.id.af7);
        followButton = topBar.findViewById(R.id.af8);

        // These two top-bar views, like the three bottom-bar views below, get the listener but are
        // not kept in fields.
        topBar.findViewById(R.id.apj).setOnClickListener(clickListener);
        topBar.findViewById(R.id.apk).setOnClickListener(clickListener);

        groupChatButton.setOnClickListener(clickListener);
        menuButton.setOnClickListener(clickListener);
        followButton.setOnClickListener(clickListener);
        firstActionView.setOnClickListener(clickListener);
        secondActionView.setOnClickListener(clickListener);
        likeButton.setOnClickListener(clickListener);
        chatButton.setOnClickListener(clickListener);
        topPraiserAvatar.setOnClickListener(clickListener);
        authorAvatar.setOnClickListener(clickListener);
        readCountView.setOnClickListener(clickListener);

        bottomBar.findViewById(R.id.af2).setOnClickListener(clickListener);
        bottomBar.findViewById(R.id.y3).setOnClickListener(clickListener);
        bottomBar.findViewById(R.id.apf).setOnClickListener(clickListener);
    }

    public int getContentTop() {
        // Returns 20 px above the content root's top, so a top of 300 gives 280. Before the view
        // exists it returns 0.
        return contentRoot != null ? contentRoot.getTop() - 20 : 0;
    }

    public void bindStory(SceneStorySnipVO snip) {
        // A null snip leaves the previous texts and avatar in place, but the bottom bar is still
        // shown.
        if (snip != null) {
            readCountView.setText(String.valueOf(snip.getReadCount()));
            if (snip.getPraiseCount() != null) {
                praiseCountView.setText(String.valueOf(snip.getPraiseCount()));
            } else {
                praiseCountView.setText("0");
            }
            if (snip.getTopPraiseUser() == null) {
                // Without a top praiser, a placeholder drawable is shown in the avatar's place.
                topPraiserAvatar.loadResource(R.drawable.ph);
            } else {
                topPraiserAvatar.loadAvatar(snip.getTopPraiseUser().getAvatar());
            }
        }
        bottomBar.setVisibility(View.VISIBLE);
    }

    public void showBlurBackground(Bitmap bitmap) {
        // The 800 ms fade-in is attached only when there is a bitmap. A null bitmap clears the
        // image but still shows the backdrop and the top bar.
        if (bitmap != null) {
            AlphaAnimation aa = new AlphaAnimation(0, 1);
            aa.setDuration(800);
            blurBackground.setAnimation(aa);
        }
        setBlurBitmap(bitmap);
        blurBackground.setVisibility(View.VISIBLE);
        topBar.setVisibility(View.VISIBLE);
    }

    public void hideBackground() {
        blurBackground.setVisibility(View.GONE);
        topBar.setVisibility(View.GONE);
    }

    private void setBlurBitmap(Bitmap bitmap) {
        blurBackground.setImageBitmap(bitmap);
    }

    public void setMenuVisible(boolean visible) {
        // GONE frees the button's space. The action, like and chat setters below use INVISIBLE,
        // which keeps the space so neighbouring views stay where they are.
        menuButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void onBlankToggle(boolean isBlank) {

    }

    public void setGroupChatVisible(boolean visible) {
        groupChatButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public boolean isGroupChatVisible() {
        // INVISIBLE and GONE both count as not visible.
        return groupChatButton.getVisibility() == View.VISIBLE;
    }

    public void updatePraise(int praiseCount, int myPraiseCount, boolean isTop, boolean isMyPraise) {
        // The tint starts as white and stays white when there are no praises. A top praise uses
        // the second heart and pure red. Otherwise the plain heart's tint runs from white to red
        // as myPraiseCount goes from 0 to 20.
        int color = Color.WHITE;

        if (praiseCount <= 0) {
            // "赞"的逻辑
            praiseCountText.setVisibility(View.GONE);

            heartIcon.setVisibility(View.VISIBLE);
            topHeartIcon.setVisibility(View.INVISIBLE);
        } else {
            // 有赞数，则取赞数
            if (praiseCountText.getVisibility() != View.VISIBLE) {
                praiseCountText.setVisibility(View.VISIBLE);
            }
            praiseCountText.setText("" + praiseCount);

            if (isTop) {
                // top视图
                heartIcon.setVisibility(View.INVISIBLE);
                topHeartIcon.setVisibility(View.VISIBLE);
                color = 0xFFFF0000;
            } else {
                heartIcon.setVisibility(View.VISIBLE);
                topHeartIcon.setVisibility(View.INVISIBLE);
                // Dividing by 20f keeps the fraction from being cut to a whole number. Ten praises
                // give 0.5, which interpolateColor turns into 0xFFFF8080, and 20 or more give pure
                // red.
                float p = myPraiseCount / 20f;
                if (p >= 1) {
                    color = 0xFFFF0000;
                } else {
                    // 渐变
                    color = interpolateColor(p, 0xFFFFFFFF, 0xFFFF0000);
                }
            }
        }

        // Only the plain heart is tinted, and only while it is visible. SRC_IN keeps the
        // drawable's shape and replaces its colour.
        if (heartIcon.getVisibility() == View.VISIBLE) {
            heartIcon.getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        // The bubble starts at the heart's x in window coordinates and at the content root's top.
        // The top case uses the plain bubble, and the others use the tint just computed, which is
        // white when praiseCount is 0 or less.
        if (isMyPraise) {
            int location[] = new int[2];
            heartIcon.getLocationInWindow(location);
            int x = location[0];
            int y = contentRoot.getTop();
            if (isTop) {
                periscopeView.addBubble(x, y);
            } else {
                periscopeView.addColoredBubble(color, x, y);
            }
        }
    }

    /**
     * 设置头像
     */
    public void setAuthorAvatar(String url) {
        authorAvatar.setVisibility(View.VISIBLE);
        authorAvatar.loadAvatar(url);
    }

    public void setFirstActionVisible(boolean visible) {
        firstActionView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setSecondActionVisible(boolean visible) {
        secondActionView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setLikeButtonVisible(boolean visible) {
        likeButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setChatVisible(boolean visible) {
        chatButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public boolean isChatVisible() {
        return chatButton.getVisibility() == View.VISIBLE;
    }

    /**
     * 设置内容visible
     */
    public void setContentVisible(boolean visible) {
        contentRoot.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Blends each ARGB channel linearly from start to end by fraction, truncating toward zero. For
     * 0.5 from 0xFFFFFFFF to 0xFFFF0000, alpha and red stay 255, while green and blue become 255 +
     * (int)(-127.5) = 128, giving 0xFFFF8080. The caller in this class passes fractions below 1.
     */
    private static int interpolateColor(float fraction, int startValue, int endValue) {
        int startA = (startValue >> 24) & 0xff;
        int startR = (startValue >> 16) & 0xff;
        int startG = (startValue >> 8) & 0xff;
        int startB = startValue & 0xff;

        int endA = (endValue >> 24) & 0xff;
        int endR = (endValue >> 16) & 0xff;
        int endG = (endValue >> 8) & 0xff;
        int endB = endValue & 0xff;

        // Shifting 255 into the top byte gives a negative int, which is the normal packed form of
        // an opaque colour.
        return (startA + (int) (fraction * (endA - startA))) << 24 |
                (startR + (int) (fraction * (endR - startR))) << 16 |
                (startG + (int) (fraction * (endG - startG))) << 8 |
                (startB + (int) (fraction * (endB - startB)));
    }

    public void showDialog(DialogInterface.OnShowListener onShowListener, DialogInterface.OnDismissListener onDismissListener) {
        // A new dialog is built on each call with its own style and layout. The close view inside
        // it dismisses it, which then runs the caller's dismiss listener.
        final Dialog dialog = new Dialog(getActivity(), R.style.lp);
        dialog.setContentView(R.layout.kr);
        dialog.findViewById(R.id.ane).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Both listeners are set before show, so the show callback is not missed.
        dialog.setOnShowListener(onShowListener);
        dialog.setOnDismissListener(onDismissListener);
        dialog.show();
    }
}
