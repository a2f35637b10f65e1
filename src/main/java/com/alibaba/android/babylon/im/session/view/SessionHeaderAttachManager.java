/*
 * Manages the rows attached around a session ListView: a settings row, a content row that shows
 * one action banner at a time, a friend-request row with a badge, and a footer. Integer action ids
 * drive the content row. onLoadFinish shows an id, and dismiss or onProgress removes the current
 * id and restores the newest valid id from a pending stack. Each id maps to a lazily built, cached
 * PublishActionThemes whose layout and colors bindThemes applies and whose ActionCallback hooks
 * run on show, click and dismiss. One instance lives in a static field from create until onCancel;
 * onLoadStart registers a receiver that keeps the friend badge in sync, and onRetry unregisters
 * it.
 */
package com.alibaba.android.babylon.im.session.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.widget.CircularRemoteImageView;
import com.selrovel.openapi.model.FriendNotificationVO;
import com.selrovel.sdk.android.common.MapTool;

import java.util.List;
import java.util.Stack;

import unnamed.InflatingLayout;
import unnamed.SelrovelCacheHelper;
import unnamed.PreferenceUtils;
import unnamed.SessionLoadListener;
import unnamed.UriRouter;
import unnamed.UserSession;
import unnamed.StatsTracker;
import unnamed.XiamiPlayManager;

/**
 * Action id 0 means nothing is shown; getThemes maps 1 to the music banner and 2 to the network
 * banner.
 */
public class SessionHeaderAttachManager implements SessionLoadListener {

    /**
     * Shared by every caller of create and keeps the Activity reachable until onCancel clears it.
     */
    private static SessionHeaderAttachManager instance;

    InflatingLayout contentHeader;
    InflatingLayout friendsHeader;
    InflatingLayout footerView;
    InflatingLayout settingsHeader;
    PublishActionThemes musicThemes;
    PublishActionThemes networkThemes;
    private View badgeView;
    private BroadcastReceiver receiver;

    /**
     * Id bound in the content row. isActive treats only positive ids as active, so 0 marks an
     * empty row.
     */
    private int currentAction = 0;
    /**
     * Ids that were displaced or deferred, with the top restored first by dismiss. onLoadFinish
     * checks contains before pushing and showAction removes an existing copy first, so an id
     * appears at most once.
     */
    private Stack<Integer> pendingActions = new Stack<Integer>();
    private Activity activity = null;

    private SessionHeaderAttachManager(final Activity context, ListView listView) {
        if (context == null) {
            throw new NullPointerException("Given context is null!");
        }
        activity = context;
        // The headers must exist before they are attached below; createFriendsHeader also sets
        // badgeView here.
        createHeaders();
        // The order of the addHeaderView calls fixes the on-screen order: settings, then content,
        // then friends.
        listView.addHeaderView(settingsHeader, null, true);
        listView.addHeaderView(contentHeader, null, true);
        listView.addHeaderView(friendsHeader, null, true);
        friendsHeader.hide();
        listView.addFooterView(footerView, null, true);

        // The content row stays hidden until showAction binds an action.
        resetContent();
    }

    /**
     * Returns the existing instance and ignores the arguments when one exists; a new Activity and
     * ListView take effect only after onCancel.
     */
    public static SessionLoadListener create(final Activity context, ListView listView) {
        if (instance == null) {
            instance = new SessionHeaderAttachManager(context, listView);
        }
        return instance;
    }

    @Override
    public void onCancel() {
        // Lets the next create build fresh headers. The receiver is not unregistered here; onRetry
        // does that.
        instance = null;
    }

    private void createHeaders() {
        contentHeader = createContentHeader();
        friendsHeader = createFriendsHeader();
        footerView = createFooter();
        settingsHeader = createSettingsHeader();
    }

    @Override
    public void onLoadStart() {
        // Each call registers a new receiver and overwrites this field, so onRetry can unregister
        // only the latest one.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.selrovel.android.new.friends".equals(intent.getAction())) {
                    String uid = intent.getStringExtra("uid");
                    // A missing extra yields 0, which hides the badge; the friends row click sends
                    // exactly that.
                    Integer friendsCount = intent.getIntExtra("friends_count", 0);
                    MapTool mapTool = MapTool.create();
                    mapTool.put("uid", uid);
                    mapTool.put("friends_count", friendsCount);

                    int mFriendRequestCount = (Integer) mapTool.value().get("friends_count");
                    updateFriendsBadge(mFriendRequestCount);
                } else if ("com.selrovel.android.hide.tab.friends".equals(intent.getAction())) {
                    MapTool.create().put("hide_tab_friend", true).value();
                    // The hide-tab broadcast carries no count, so the stored per-user count is
                    // reread.
                    int friendsCount = PreferenceUtils.getInstance().getIntWithDefault("new_friends_request_count-"
                            + UserSession.getInstance().getUid(), 0);
                    updateFriendsBadge(friendsCount);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.selrovel.android.new.friends");
        filter.addAction("com.selrovel.android.hide.tab.friends");
        activity.registerReceiver(receiver, filter);
    }

    /**
     * The badge shows only when the count is positive and the cache holds at least one request.
     * For example, a count of 3 with a null or empty cache leaves it hidden.
     */
    private void updateFriendsBadge(int mFriendRequestCount) {
        // Hiding first means any path that does not reach VISIBLE leaves the badge hidden.
        badgeView.setVisibility(View.GONE);
        if (mFriendRequestCount > 0) {
            List<FriendNotificationVO> friendNotifications = SelrovelCacheHelper.getInstance().getFriendRequests();
            if (friendNotifications != null) {
                int friendCount = friendNotifications.size();
                if (friendCount > 0) {
                    badgeView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onRetry() {
        // Android throws IllegalArgumentException when unregistering a receiver that is not
        // registered. Because the field is not cleared, a second onRetry lands in the catch.
        try {
            if (activity != null && receiver != null) {
                activity.unregisterReceiver(receiver);
            }
        } catch (IllegalArgumentException e) {
            // receiver was not registered
        }
    }

    private InflatingLayout createContentHeader() {
        return new InflatingLayout(activity);
    }

    private InflatingLayout createFriendsHeader() {
        final InflatingLayout header = new InflatingLayout(activity, R.layout.ht, R.id.a3l);
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsTracker.clickButton("chatlist_new_friends");
                // Zeroes the stored request count and the drawer reminder flag for the current
                // uid, so a later hide-tab broadcast reads 0.
                PreferenceUtils.getInstance().getEditor().putInt("new_friends_request_count-"
                        + UserSession.getInstance().getUid(), 0).putBoolean("contact_new_remind_in_drawer_menu-" + UserSession.getInstance().getUid(), false).commit();
                SelrovelCacheHelper.getInstance().clearFriendRequests();
                // The request code 10033 lets the Activity's result handling recognize the return
                // from this screen.
                UriRouter.openPathForResultNoAction(activity, R.string.vt, 10033);
                // Any registered receiver, including this manager's, gets a count of 0 and hides
                // the badge.
                Intent i = new Intent("com.selrovel.android.new.friends");
                i.putExtra("friends_count", 0);
                activity.sendBroadcast(i);
            }
        });
        // updateFriendsBadge dereferences badgeView, so it must be assigned before the call below.
        badgeView = header.findViewById(R.id.a3m);
        int friendsCount = PreferenceUtils.getInstance().getIntWithDefault("new_friends_request_count-"
                + UserSession.getInstance().getUid(), 0);
        updateFriendsBadge(friendsCount);
        return header;
    }

    private InflatingLayout createSettingsHeader() {
        final InflatingLayout header = new InflatingLayout(activity, R.layout.mj);
        header.findViewById(R.id.st).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                UriRouter.openPath(activity, R.string.w7);
            }
        });
        header.setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
        return header;
    }

    private InflatingLayout createFooter() {
        return new InflatingLayout(activity, R.layout.mk);
    }

    private void resetContent() {
        contentHeader.hide();
    }

    @Override
    public void onProgress(int pro) {
        // The progress value is treated as an action id and dismissed without a message.
        dismiss(pro, null);
    }

    /**
     * Does nothing unless action is the current one. Example: music (1) shows, then
     * onLoadFinish(2, false) pushes 1 and shows 2. dismiss(2, msg) pops 1, rebinds music through
     * onLoadFinish(1, true), then calls the network onDismiss(msg).
     */
    public void dismiss(int action, Object dismissMsg) {
        if (action == currentAction) {
            currentAction = 0;
            if (pendingActions.isEmpty()) {
                resetContent();
            } else {
                // The popped id is consumed even when it is rejected below, so a rejected id is
                // not retried.
                int lastAction = pendingActions.pop();
                if (!isActive(lastAction)) {
                    // ensure that last action is still active
                    resetContent();
                    return;
                } else if (lastAction == action) {
                    // ensure that last action is different from current action
                    resetContent();
                    return;
                } else {
                    onLoadFinish(lastAction, true);
                }
            }

            // Reached only when the stack was empty or a different pending action was restored;
            // both early returns skip onDismiss.
            PublishActionThemes themes = getThemes(action, null);
            if (themes != null && themes.callback != null) {
                themes.callback.onDismiss(dismissMsg);
            }
        }
    }

    @Override
    public void onLoadFinish(int action, boolean ignorePriority) {
        // Saves the active action so a later dismiss can restore it. The restore path passes true,
        // so a restored id is not pushed back.
        if (!ignorePriority) {
            int lastAction = currentAction;
            if (isActive(lastAction)) {
                if (!pendingActions.contains(lastAction)) {
                    pendingActions.push(currentAction);
                }
            }
        }
        showAction(action, null, null, ignorePriority);
    }

    /**
     * @param action    action
     * @param onShowMsg message passed to {@link ActionCallback ActionCallback#onShow(Object)}
     * @param onClickMsg message passed to {@link ActionCallback ActionCallback#onClick2()}
     * @param ignorePriority if true, will ignore the priority of current action and show the given action directly;
     */
    public void showAction(int action, Object onShowMsg, Object onClickMsg, boolean ignorePriority) {
        // Skips rebinding the action already shown unless the caller forces it.
        if (!ignorePriority && action == currentAction) return;
        PublishActionThemes themes = getThemes(action, onClickMsg);
        if (themes != null) {
            // A LOW action that arrives while another is active is deferred to the top of the
            // stack instead of being shown.
            if (isActive(currentAction) && themes.priority == PublishActionThemes.Prioity.LOW) {
                if (pendingActions.contains(action)) {
                    // indexOf returns an int, so remove takes it as a position and not as the
                    // Integer value.
                    pendingActions.remove(pendingActions.indexOf(action));
                }
                pendingActions.push(action);
            } else {
                // reset content container
                if (contentHeader.getChildCount() > 0) {
                    contentHeader.removeAllViews();
                }
                // bind config and show layout
                bindThemes(themes, onShowMsg, onClickMsg);
                // The current id is set only after binding, so a null theme leaves the previous
                // action current.
                currentAction = action;
            }

        }
    }

    private boolean isActive(int action) {
        return action > 0;
    }

    /**
     * Themes are built once per id and cached, so the same callback objects are reused. Id 0 and
     * unknown ids return null, which showAction ignores.
     */
    private PublishActionThemes getThemes(int action, Object onClickMsg) {
        PublishActionThemes themes = null;
        switch (action) {
            case 0:
                break;
            case 1:
                if (musicThemes == null) {
                    musicThemes = createMusicThemes();
                }
                themes = musicThemes;
                break;
            case 2:
                if (networkThemes == null) {
                    networkThemes = createNetworkThemes();
                }
                themes = networkThemes;
            // Case 2 continues into default, which only breaks.
            default:
                break;
        }
        return themes;
    }

    /**
     * A custom layoutResId skips all theming below. Only the common layout gets backgrounds,
     * colors, texts, icon and arrow, and each is applied only when its id is set.
     */
    private void bindThemes(final PublishActionThemes themes, Object onShowMsg, final Object onClickMsg_Default) {
        // setup layout resource
        if (themes.layoutResId > 0) {

            // using custom layout
            contentHeader.replaceLayout(themes.layoutResId,themes.containerResId);
        } else {
            // using common struct
            contentHeader.replaceLayout(R.layout.iu, R.id.container);
            // setup theme
            if (themes.backgroundResId > 0) {
                // A background resource goes on the inflated content; a color goes on the header
                // itself.
                contentHeader.getContent().setBackgroundResource(themes.backgroundResId);
            } else {
                contentHeader.setBackgroundColor(themes.backgroundColor);
            }

            final TextView itemTitle = (TextView) contentHeader.findViewById(R.id.rh);
            final TextView itemDesc = (TextView) contentHeader.findViewById(R.id.yu);
            itemTitle.setTextColor(themes.titleColor);
            itemDesc.setTextColor(themes.descColor);

            // setup content
            if (themes.titleResId > 0) {
                itemTitle.setText(activity.getString(themes.titleResId));
            }
            if (themes.descResId > 0) {
                itemDesc.setText(activity.getString(themes.descResId));
            }
            // setup icon
            if (themes.iconResId > 0) {
                final ImageView icon = (ImageView) contentHeader.findViewById(R.id.gb);
                icon.setImageResource(themes.iconResId);
            }

            // setup container background
            if (themes.containerBgResId > PublishActionThemes.UNSET) {
                View container = contentHeader.findViewById(R.id.a3l);
                container.setBackgroundResource(themes.containerBgResId);
            }

            // setup wrapper foreground
            if (themes.foregroundResId > PublishActionThemes.UNSET) {
                FrameLayout wrapper = (FrameLayout) contentHeader.findViewById(R.id.yi);
                // 0 clears the foreground; a positive id is decoded into a bitmap drawable.
                if (themes.foregroundResId == 0) {
                    wrapper.setForeground(null);
                } else {
                    Drawable drawable = new BitmapDrawable(activity.getResources(),
                            BitmapFactory.decodeResource(activity.getResources(), themes.foregroundResId));
                    wrapper.setForeground(drawable);
                }
            }

            // setup arrow
            if (themes.arrowResId > 0) {
                final ImageView arrow = (ImageView) contentHeader.findViewById(R.id.jl);
                arrow.setImageResource(themes.arrowResId);
            }

        }

        // add event listener
        if (themes.callback != null) {
            // The listener captures onClickMsg_Default, so every click on this binding passes the
            // same message.
            contentHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    themes.callback.onClick2(onClickMsg_Default);
                }
            });
        }

        // onShow runs after the layout is replaced and shown, so callbacks can find the new
        // layout's views.
        contentHeader.show();
        if (themes.callback != null) {
            themes.callback.onShow(onShowMsg);
        }
    }

    /**
     * Uses a custom layout, so bindThemes does no theming and onShow fills the views.
     */
    private PublishActionThemes createMusicThemes() {
        PublishActionThemes musicActionThemes = new PublishActionThemes(R.layout.hu, R.id.a3n);

        musicActionThemes.callback = new ActionCallback() {
            @Override
            public void onShow(Object msg) {
                // Views are looked up at show time because each bind replaces the content layout.
                final CircularRemoteImageView icon = (CircularRemoteImageView) contentHeader.findViewById(R.id.gb);
                final TextView desc = (TextView) contentHeader.findViewById(R.id.yu);
                desc.requestFocus();
                icon.loadImage(XiamiPlayManager.getInstance().getPicUrl());
                desc.setText(XiamiPlayManager.getInstance().getDesc());
            }

            @Override
            public void onClick2(Object msg) {
                XiamiPlayManager.getInstance().openPlayer(activity);
            }

            @Override
            public void onDismiss(Object msg) {
            }
        };
        return musicActionThemes;
    }

    /**
     * The detail button and a click on the whole container open the same path.
     */
    private PublishActionThemes createNetworkThemes() {
        PublishActionThemes networkActionThemes = new PublishActionThemes(R.layout.l4, R.id.ab9);
        networkActionThemes.callback = new ActionCallback() {
            @Override
            public void onShow(Object msg) {
                Button lookDetail = (Button) contentHeader.findViewById(R.id.ab_);
                lookDetail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UriRouter.openPath(activity, R.string.wi);
                    }
                });
            }

            @Override
            public void onClick2(Object msg) {
                UriRouter.openPath(activity, R.string.wi);
            }

            @Override
            public void onDismiss(Object msg) {
            }
        };
        return networkActionThemes;
    }


    /**
     * bindThemes calls onShow after showing the layout and wires onClick2 to a click on the
     * content row. dismiss calls onDismiss only when the stack was empty or another action was
     * restored.
     */
    interface ActionCallback {
        // invoked when layout is created
        void onShow(Object msg);

        // invoked when click on the container
        void onClick2(Object msg);

        // invoked when layout is dismiss
        void onDismiss(Object msg);
    }

    static class PublishActionThemes {
        /**
         * Sentinel for "leave as is". backgroundColor starts at this value, and if used it reaches
         * setBackgroundColor as -1, which packs to 0xFFFFFFFF.
         */
        public static int UNSET = -1; // set relative attribute unavailable.

        int layoutResId;
        int containerResId;

        int backgroundResId;
        int backgroundColor = UNSET;

        int foregroundResId = UNSET;
        int containerBgResId = UNSET;

        /**
         * These default to 0, which as an ARGB color is fully transparent, so themes using the
         * common layout need to set them.
         */
        int titleColor;
        int descColor;

        int titleResId;
        int descResId;
        int iconResId;
        int arrowResId;

        //
        // CallBack
        //
        ActionCallback callback;
        public final boolean needBackStack;
        /**
         * Fixed at construction. Every constructor but the four-argument one uses HIGH.
         */
        public final Prioity priority;

        PublishActionThemes(boolean needBackStack, Prioity p) {
            this.needBackStack = needBackStack;
            this.priority = p;
        }
        PublishActionThemes() {
            this(false, Prioity.HIGH);
        }

        PublishActionThemes(int layoutResId, int containerResId) {
            this(layoutResId, containerResId, false, Prioity.HIGH);
        }

        PublishActionThemes(int layoutResId, int containerResId, boolean needBackStack, Prioity p) {
            this(needBackStack, p);
            this.layoutResId = layoutResId;
            this.containerResId = containerResId;
        }

        /**
         * HIGH replaces the current action at once; LOW waits on the pending stack while another
         * action is active.
         */
        public enum Prioity {HIGH, LOW}
    }
}
