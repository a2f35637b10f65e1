package unnamed;

import android.text.TextUtils;

import com.alibaba.android.babylon.biz.discover.datasource.RemindStore;

/**
 * Remind flags are stored as preference booleans. The event and moment flags are kept per user.
 */
public class RemindStoreImpl implements RemindStore {

    /**
     * These keys are built once, when the class loads, from the uid at that moment. A later user
     * switch keeps the earlier uid in them.
     */
    private static final String eventRemindKey = "event_new_remind-" + UserSession.getInstance().getUid();
    private static final String momentRemindKey = "moment_new_remind-" + UserSession.getInstance().getUid();

    @Override
    public boolean isReminding(RemindingContent remindingContent) {
        String remindKey = getRemindKey(remindingContent);
        return !TextUtils.isEmpty(remindKey) && PreferenceUtils.getInstance().getBoolean(remindKey, false);
    }

    @Override
    public void setReminding(RemindingContent remindingContent, boolean remindState) {
        String remindKey = getRemindKey(remindingContent);

        if (!TextUtils.isEmpty(remindKey)) {
            PreferenceUtils.getInstance().putBoolean2(remindKey, remindState);
        }
    }


    /**
     * STORY uses a fixed key shared by all users. An unmatched value yields an empty key, which
     * both callers skip.
     */
    private String getRemindKey(RemindingContent remindingContent) {
        String content = "";
        switch(remindingContent) {
            case STORY:
                content = "main_tab_story_remind";
                break;
            case EVENT:
                content = eventRemindKey;
                break;
            case MOMENT:
                content = momentRemindKey;
                break;
        }

        return content;
    }
}
