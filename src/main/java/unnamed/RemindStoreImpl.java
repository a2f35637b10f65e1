/*
 * Stores remind flags as booleans in preferences. There is one key per kind of content. The story
 * key is shared by all users, while the event and moment keys end with the current uid, so each
 * user has a separate flag.
 */
package unnamed;

import android.text.TextUtils;

import com.alibaba.android.babylon.biz.discover.datasource.RemindStore;

public class RemindStoreImpl implements RemindStore {

    /**
     * Key prefixes; the current uid is appended each time a key is looked up.
     */
    private static final String eventRemindKey = "event_new_remind-";
    private static final String momentRemindKey = "moment_new_remind-";

    @Override
    public boolean isReminding(RemindingContent remindingContent) {
        String remindKey = getRemindKey(remindingContent);
        // Without a key the answer is false, and preferences are not read.
        return !TextUtils.isEmpty(remindKey) && PreferenceUtils.getInstance().getBoolean(remindKey, false);
    }

    @Override
    public void setReminding(RemindingContent remindingContent, boolean remindState) {
        String remindKey = getRemindKey(remindingContent);

        // A kind with no key is not written at all.
        if (!TextUtils.isEmpty(remindKey)) {
            PreferenceUtils.getInstance().putBoolean2(remindKey, remindState);
        }
    }


    private String getRemindKey(RemindingContent remindingContent) {
        String content = "";
        // A kind not matched by any case keeps the empty string, which both callers treat as
        // having no key.
        switch(remindingContent) {
            case STORY:
                // Unlike the other two keys, this one has no uid appended.
                content = "main_tab_story_remind";
                break;
            case EVENT:
                content = eventRemindKey + UserSession.getInstance().getUid();
                break;
            case MOMENT:
                content = momentRemindKey + UserSession.getInstance().getUid();
                break;
        }

        return content;
    }
}
