package unnamed;

import android.content.Intent;

import com.alibaba.android.babylon.biz.im.chat.presenter.ChatSettingAvatarFragment;

/**
 * Passes an IntentConsumer result to the fragment. The result must be an Intent, or the cast throws.
 */
public final class ChatSettingAvatarCallback implements IntentConsumer {
    private final ChatSettingAvatarFragment fragment;

    private ChatSettingAvatarCallback(ChatSettingAvatarFragment fragment) {
        this.fragment = fragment;
    }

    public static IntentConsumer create(ChatSettingAvatarFragment fragment) {
        return new ChatSettingAvatarCallback(fragment);
    }

    @Override
    public void accept(Object o) {
        fragment.fillChooserIntent((Intent)o);
    }
}
