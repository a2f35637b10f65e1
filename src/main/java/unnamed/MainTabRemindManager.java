package unnamed;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.home.MainTab;

/**
 * Holds the bottom tab views and shows their badges from per-user preference flags.
 */
public class MainTabRemindManager {

    private TabItem chatTab;


    private TabItem contactTab;
    private TabItem discoverTab;
    private TabItem profileTab;
    TabItem cameraTab;

    /**
     * Key prefix; the current uid is appended each time the key is used.
     */
    private static final String CONTACT_REMIND_KEY = "contact_new_remind_in_drawer_menu-";

    public MainTabRemindManager(final Activity context) {
        chatTab = new TabItem(context, R.id.ami);


        contactTab = new TabItem(context, R.id.amm);
        discoverTab = new TabItem(context, R.id.amt);
        profileTab = new TabItem(context, R.id.amx);
        cameraTab = new TabItem(context, R.id.amq);
    }

    public void setUnreadCount(int unreadCount) {
        chatTab.setBadgeCount(unreadCount);
    }

    public void showContactRemind() {
        contactTab.setBadgeVisible(true);
    }

    public void clearContactRemind() {
        contactTab.setBadgeVisible(false);
        PreferenceUtils.getInstance().put(CONTACT_REMIND_KEY + UserSession.getInstance().getUid(), false);
    }

    /**
     * A tab shows no remind while it is the current tab, even if its stored flag is set.
     */
    private boolean hasRemind(int currentTab, MainTab mainTab, String remindKey) {
        return currentTab != mainTab.getTabId() && PreferenceUtils.getInstance().getBoolean(remindKey, false);
    }

    public void refreshRemindDots(int currentTab) {
        // Index order is chat, contact, discover, profile, camera. The camera flag defaults to
        // true, so its badge shows until first tapped.
        boolean[] remind = new boolean[]{
                hasRemind(currentTab, MainTab.CHAT, "main_tab_chat_remind"),
                hasRemind(currentTab, MainTab.CONTACT, CONTACT_REMIND_KEY + UserSession.getInstance().getUid()),
                RemindFlags.hasAnyRemind(),
                false,
                PreferenceUtils.getInstance().getBoolean("camera_new_remind_on_main_tab", true)
        };

        contactTab.setBadgeVisible(remind[1]);
        discoverTab.setBadgeVisible(remind[2]);
        profileTab.setBadgeVisible(remind[3]);
        cameraTab.setBadgeVisible(remind[4]);

    }

    public void bindTabs(final MainTabContainer mainTabContainer) {
        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera tab opens a route instead of switching tabs, and its badge is cleared
                // for good through the preference.
                int i = v.getId();
                if (i == R.id.amq) {
                    cameraTab.setBadgeVisible(false);
                    PreferenceUtils.getInstance().put("camera_new_remind_on_main_tab", false);
                    UriRouter.route(v.getContext(), R.string.x8).navigate(ToStorySquareAction.getInstance());
                    return;
                }
                int newTab;
                int oldTab = mainTabContainer.getCurrentTab();
                if (i == R.id.ami) {
                    newTab = MainTab.CHAT.getTabId();
                } else if (i == R.id.amm) {
                    newTab = MainTab.CONTACT.getTabId();
                } else if (i == R.id.amt) {
                    newTab = MainTab.DISCOVER.getTabId();

                } else if (i == R.id.amx) {
                    newTab = MainTab.PROFILE.getTabId();
                } else {
                    return;
                }

                // Tapping the current tab calls reselectTab rather than selectTab.
                if (oldTab == newTab) {
                    mainTabContainer.reselectTab(oldTab);
                } else {
                    mainTabContainer.selectTab(newTab);
                }
            }
        };
        chatTab.setOnClick(l);

        contactTab.setOnClick(l);
        discoverTab.setOnClick(l);
        profileTab.setOnClick(l);
        cameraTab.setOnClick(l);
    }

    /**
     * Selecting hides the badge; with a non-empty key the stored flag is also cleared, so the
     * badge stays hidden afterwards.
     */
    private void setRemindState(TabItem viewHolder, boolean shouldRemind, String remindKey) {
        viewHolder.setSelectedState(shouldRemind);
        if (!TextUtils.isEmpty(remindKey) && shouldRemind) {
            PreferenceUtils.getInstance().put(remindKey, false);
        }
    }

    public void onTabSelected(int tabId) {
        boolean[] tabs = new boolean[]{
                tabId == MainTab.CHAT.getTabId(),
                tabId == MainTab.CONTACT.getTabId(),
                tabId == MainTab.DISCOVER.getTabId(),
                tabId == MainTab.PROFILE.getTabId()
        };
        // Uses the container directly, so the chat unread-count badge stays visible while
        // selected.
        chatTab.container.setSelected(tabs[0]);

        setRemindState(contactTab, tabs[1], CONTACT_REMIND_KEY + UserSession.getInstance().getUid());
        discoverTab.setSelectedState(tabs[2]);
        // Opening discover clears all drawer-menu remind flags.
        if (tabs[2]) {
            RemindFlags.clearRemind();
        }
        setRemindState(profileTab, tabs[3], null);

        // Entering the contact tab empties both GlobalCache collections.
        if (tabId == MainTab.CONTACT.getTabId()) {
            GlobalCache.connections.clear();
            GlobalCache.cache.clear();
        }
    }

    public class TabItem {

        ViewGroup container;
        ImageView icon;
        TextView label;
        View badge;

        /**
         * Layout rule: the container's children must be icon at 0, label at 1 and badge at 2.
         */
        public TabItem(Activity context, int id) {
            container = (ViewGroup) context.findViewById(id);
            icon = (ImageView) container.getChildAt(0);
            label = (TextView) container.getChildAt(1);
            badge = container.getChildAt(2);
        }

        public void setOnClick(View.OnClickListener l) {
            container.setOnClickListener(l);
        }

        public void setSelectedState(boolean selected) {
            container.setSelected(selected);
            if (selected) {
                badge.setVisibility(View.INVISIBLE);
            }
        }

        public void setBadgeVisible(boolean visible) {
            int visibility = visible ? View.VISIBLE : View.INVISIBLE;
            badge.setVisibility(visibility);
        }

        /**
         * Only applies when the badge is a TextView. For example, 150 shows "99+", and 0 or less
         * hides it.
         */
        public void setBadgeCount(int count) {
            if (badge instanceof TextView) {
                String text;
                if (count > 99) {
                    text = "99+";
                } else {
                    text = String.valueOf(count);
                }
                ((TextView) badge).setText(text);
                int visibility = count > 0 ? View.VISIBLE : View.INVISIBLE;
                badge.setVisibility(visibility);
            }
        }


    }
}
