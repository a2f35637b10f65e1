package unnamed;

import android.content.Intent;

import com.alibaba.android.babylon.biz.im.chat.presenter.ChatSettingAvatarFragment;

/**
 * Passes a Consumer result to the fragment. The result must be an Intent, or the cast throws.
 */
public final class ChatSettingAvatarCallback implements Consumer {
    private final ChatSettingAvatarFragment fragment;

    private ChatSettingAvatarCallback(ChatSettingAvatarFragment fragment) {
        this.fragment = fragment;
    }

    public static Consumer create(ChatSettingAvatarFragment fragment) {
        return new ChatSettingAvatarCallback(fragment);
    }

    @Override
    public void onResult(Object o) {
        fragment.fillChooserIntent((Intent)o);
    }
}
