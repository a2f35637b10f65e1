/*
 * Reads a story player's launch options from Intent extras, one getter per extra, reading the
 * extra again on every call. Most getters catch exceptions from a missing, wrong-typed or null
 * source and return a default: null for objects and strings, false for most flags, true for
 * auto-play, and 0 for the play snip id. getStoryId has no catch and returns -1 when its extra is
 * absent.
 */
package unnamed;

import android.content.Intent;

import com.selrovel.openapi.model.FriendAndFollowVO;
import com.selrovel.openapi.model.SceneStorySettingBalloonVO;
import com.selrovel.openapi.model.SceneStorySnipVO;

import java.util.ArrayList;
import java.util.List;

public class StoryIntentParams {
    private Intent intent;

    public StoryIntentParams(Intent intent) {
        this.intent = intent;
    }

    public List<SceneStorySnipVO> getSnipList() {
        List<SceneStorySnipVO> list = null;
        try {
            // An extra stored as some other Serializable type fails this cast, is caught, and
            // yields null. The element type is unchecked, so list contents are not verified here.
            list = (ArrayList<SceneStorySnipVO>) intent.getSerializableExtra("extra_snip_list");
        } catch (Exception e) {
        }
        return list;
    }

    /**
     * True when the player was started with a list of snips to play (launchWithSnip).
     */
    public boolean isListMode() {
        return getSnipList() != null;
    }

    public FriendAndFollowVO getFriendAndFollow() {
        FriendAndFollowVO vo = null;
        try {
            vo = (FriendAndFollowVO) intent.getSerializableExtra("extra_friend_and_follow_vo");
        } catch (Exception e) {
        }
        return vo;
    }

    public String getCoverImage() {
        String coverImage = null;
        try {
            coverImage = intent.getStringExtra("extra_cover_image");
        } catch (Exception e) {
        }
        return coverImage;
    }

    public long getStoryId() {
        // Not wrapped like the other getters, so a null intent throws here; -1 means no story id
        // was given.
        return intent.getLongExtra("extra_storyid", -1);
    }

    public boolean isCloseIcon() {
        boolean defaultValue = false;
        try {
            defaultValue = intent.getBooleanExtra("extra_close_icon", defaultValue);
        } catch (Exception e) {
        }
        return defaultValue;
    }

    public long getPlaySnipId() {
        // Uses 0, not -1, to mean no snip was requested.
        long defaultValue = 0;
        try {
            defaultValue = intent.getLongExtra("extra_play_snip_id", defaultValue);
        } catch (Exception e) {
        }
        return defaultValue;
    }

    public boolean isAutoPlay() {
        // Auto-play is the only flag that defaults to true, so it must be passed as false
        // explicitly to turn it off.
        boolean defaultValue = true;
        try {
            defaultValue = intent.getBooleanExtra("extra_auto_play", defaultValue);
        } catch (Exception e) {
        }
        return defaultValue;
    }

    public boolean isRecordLastIndex() {
        boolean defaultValue = false;
        try {
            defaultValue = intent.getBooleanExtra("extra_record_last_index", defaultValue);
        } catch (Exception e) {
        }
        return defaultValue;
    }

    public boolean isLoop() {
        boolean defaultValue = false;
        try {
            defaultValue = intent.getBooleanExtra("extra_loop", defaultValue);
        } catch (Exception e) {
        }
        return defaultValue;
    }

    public boolean isOwner() {
        boolean defaultValue = false;
        try {
            defaultValue = intent.getBooleanExtra("extra_owner", defaultValue);
        } catch (Exception e) {
        }
        return defaultValue;
    }

    public SceneStorySettingBalloonVO getBalloon() {
        SceneStorySettingBalloonVO value = null;
        try {
            // The key has no extra_ prefix, unlike the other extras. Throwable is caught, so even
            // an Error during deserialization returns null.
            value = (SceneStorySettingBalloonVO) intent.getSerializableExtra("balloon");
        } catch (Throwable e) {

        }
        return value;
    }

    public boolean isFromPush() {
        boolean defaultValue = false;
        try {
            defaultValue = intent.getBooleanExtra("extra_from_push", defaultValue);
        } catch (Exception e) {
        }
        return defaultValue;
    }
}
