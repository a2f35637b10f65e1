/*
 * Drives the main screen's title bar. On construction it finds the slide panel, menu icon, notice
 * icon and title, and pushes both icons below the status-bar padding. onTabChanged swaps the menu
 * icon's image and click action per tab. On the chat tab, the menu toggles the slide panel with an
 * inflated animator. On the contact tab, it opens the add-friend screen. On the discover tab, the
 * menu opens event notifications and the notice icon opens the rank list. Other tabs hide both
 * icons. closeSlideIfOpen hides the panel when it is visible and reports whether it did.
 */
package unnamed;

import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.friend.activity.AddFriendActivity;
import com.alibaba.android.babylon.biz.home.MainTab;
import com.alibaba.android.babylon.biz.home.SlideActionView;
import com.alibaba.android.babylon.biz.notification.activity.NotificationActivity;
import com.alibaba.android.babylon.push.common.RemindTypeEnum;

public class TitleBarController {

    private SlideActionView slideView;
    private ImageView menuIcon;
    private ImageView noticeIcon;

    /**
     * Inflated on the first menu click and then reused; it is started when showing the panel and
     * reversed when hiding it, including from closeSlideIfOpen.
     */
    private ObjectAnimator menuAnimator;
    private TextView titleView;

    public TitleBarController(Activity context) {
        slideView = (SlideActionView) context.findViewById(R.id.a7h);
        slideView.setActivity(context);

        menuIcon = (ImageView) context.findViewById(R.id.a7i);
        noticeIcon = (ImageView) context.findViewById(R.id.bi);
        titleView = (TextView) context.findViewById(R.id.a34);

        // A positive offset is copied to both icons' top margins; their layout params must be
        // MarginLayoutParams, or the casts fail.
        int vOffs = StatusBarUtils.applyStatusBarPadding(context, context.findViewById(R.id.ub));
        if (vOffs > 0) {

            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) menuIcon.getLayoutParams();
            lp.topMargin = vOffs;
            menuIcon.setLayoutParams(lp);

            lp = (ViewGroup.MarginLayoutParams) noticeIcon.getLayoutParams();
            lp.topMargin = vOffs;
            noticeIcon.setLayoutParams(lp);
        }

        // The chat-tab menu action is bound by default, before any onTabChanged call.
        bindMenuClicks();
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    /**
     * A view holds one click listener, so each branch replaces whatever action the menu icon had
     * before.
     */
    public void onTabChanged(int tabIndex) {
        if (tabIndex == MainTab.CHAT.getTabId()) {
            menuIcon.setVisibility(View.VISIBLE);
            menuIcon.setImageResource(R.drawable.a3q);
            noticeIcon.setVisibility(View.GONE);
            // Also re-installs the slide-state listener that resets the icon rotation.
            bindMenuClicks();
        } else if (tabIndex == MainTab.CONTACT.getTabId()) {
            menuIcon.setVisibility(View.VISIBLE);
            menuIcon.setImageResource(R.drawable.a71);
            noticeIcon.setVisibility(View.GONE);
            bindContactClicks();
        } else if (tabIndex == MainTab.DISCOVER.getTabId()) {
            menuIcon.setVisibility(View.VISIBLE);
            menuIcon.setImageResource(R.drawable.p_);
            noticeIcon.setVisibility(View.VISIBLE);
            bindDiscoverClicks();
        } else {
            // Listeners are left as they were; the icons are only hidden.
            noticeIcon.setVisibility(View.GONE);
            menuIcon.setVisibility(View.GONE);
        }
    }

    public void setIconVisibility(int visibility) {
        menuIcon.setVisibility(visibility);
    }

    private void bindMenuClicks() {
        menuIcon.setClickable(true);
        menuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks during a panel animation are ignored, which keeps the animator direction
                // and the panel state in step.
                if (!slideView.isAnimating()) {
                    if (menuAnimator == null) {
                        menuAnimator = (ObjectAnimator) AnimatorInflater.loadAnimator(v.getContext(), R.animator.e);
                        menuAnimator.setTarget(v);
                    }

                    // isShown also requires every ancestor to be visible; it decides whether this
                    // click opens or closes the panel.
                    if (!slideView.isShown()) {
                        menuAnimator.start();
                        slideView.showPanel();
                    } else {
                        menuAnimator.reverse();
                        slideView.hidePanel();
                    }
                }
            }
        });
        slideView.setSlideStateListener(new SlideActionView.SlideStateListener() {
            @Override
            public void onSlideShown() {

            }

            @Override
            public void onSlideHidden() {
                // Resets the icon's rotation whenever the panel reports it is hidden, however it
                // was closed.
                menuIcon.setRotation(0);
            }
        });
    }

    private void bindContactClicks() {
        menuIcon.setClickable(true);
        menuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddFriendActivity.start(v.getContext());
            }
        });
    }

    /**
     * 如果菜单打开，关闭菜单
     *
     * @return 是否打开
     */
    public boolean closeSlideIfOpen() {
        // Checks only the panel's own visibility, unlike the click handler's isShown. The animator
        // is reversed only if a click has already created it.
        if (slideView.getVisibility() == View.VISIBLE) {
            if (menuAnimator != null) {
                menuAnimator.reverse();
            }
            slideView.hidePanel();
            return true;
        }
        return false;
    }

    private void bindDiscoverClicks() {
        menuIcon.setClickable(true);
        menuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing when the context is not an Activity; any exception from opening the
                // screen is caught and dropped.
                try {
                    if (v.getContext() instanceof Activity) {
                        openEventNotice((Activity) v.getContext());
                    }
                } catch (Exception e) {
                }
            }
        });
        noticeIcon.setClickable(true);
        noticeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (v.getContext() instanceof Activity) {
                        openRankList((Activity) v.getContext());
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * 打开24小时动态排行榜
     */
    private void openRankList(Activity context) {
        StatsTracker.clickButton("24hours_rank_list_click");
        UriRouter.openPath(context, R.string.bc);
    }

    private void openEventNotice(Activity context) {
        StatsTracker.clickButton("event_notice_click");

        // The count stays 0 when no cached remind exists. A positive count passes true to
        // launchForResult, and both cases use request code 1.
        int count = 0;
        RemindModel model = RemindCache.query(context, UserSession.getInstance().getUid(), RemindTypeEnum.EVENT.getValue());
        if (model != null) {
            count = model.getRemindCount();
        }
        if (count > 0) {
            NotificationActivity.launchForResult(context, true, 1);
        } else {
            NotificationActivity.launchForResult(context, false, 1);
        }
        // The event remind count is reset after the launch, whatever its value was.
        RemindCache.resetCount(context, UserSession.getInstance().getUid(), RemindTypeEnum.EVENT.getValue(), true);
    }
}
