/*
 * Singleton Predicate that accepts chat models LoadChatData.isExpired reports as expired; test
 * casts its argument, so non-ChatModel input throws ClassCastException.
 */
package unnamed;

import com.alibaba.android.babylon.biz.im.chat.service.LoadChatData;
import com.alibaba.android.babylon.model.ChatModel;

public final class ChatLoadFilter implements Predicate {

    private static final ChatLoadFilter INSTANCE = new ChatLoadFilter();

    private ChatLoadFilter() {

    }

    public static Predicate getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean test(Object chatModel) {
        return LoadChatData.isExpired((ChatModel) chatModel);
    }
}
