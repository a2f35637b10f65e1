/*
 * Stateless singleton Converter2 that casts its input to ChatDetailBean and returns the result of
 * ChatMessageCache.access$3200; any other input type throws ClassCastException.
 */
package unnamed;

import com.alibaba.android.babylon.dao.db.bean.ChatDetailBean;

final class ChatDetailBeanMapper implements Converter2 {

    private static final ChatDetailBeanMapper INSTANCE = new ChatDetailBeanMapper();

    private ChatDetailBeanMapper() {

    }

    public static Converter2 getInstance() {
        return INSTANCE;
    }

    @Override
    public Object convert(Object o) {
        return ChatMessageCache.access$3200((ChatDetailBean) o);
    }
}
