/*
 * Stateless singleton Converter2 that casts its input to ChatDetailBean and returns what
 * ChatMessageCache.access$3300 builds from it; any other input type throws ClassCastException.
 */
package unnamed;

import com.alibaba.android.babylon.dao.db.bean.ChatDetailBean;

final class ChatDetailBeanConverter implements Converter2 {

    private static final ChatDetailBeanConverter INSTANCE = new ChatDetailBeanConverter();

    private ChatDetailBeanConverter() {

    }

    public static Converter2 getInstance() {
        return INSTANCE;
    }

    @Override
    public Object convert(Object o) {
        return ChatMessageCache.access$3300((ChatDetailBean) o);
    }
}
