/*
 * Builds event and event-post search items from fastjson objects and passes the search keyword
 * through unchanged.
 */
package unnamed;

import com.alibaba.android.babylon.biz.search.models.event.SearchEventItem;
import com.alibaba.fastjson.JSONObject;

public class SearchResultParser {

    public static SearchEventItem parseEvent(String key, JSONObject obj) {
        String event_id = obj.getString("event_id");
        String title = obj.getString("title");
        String cover_pic = obj.getString("cover_pic");
        String event_hot = obj.getString("event_hot");
        // Numbers are read as boxed values, which are null when the key is missing, and are turned
        // into 0 below; string fields stay null when absent.
        Integer m_num = obj.getInteger("member_num");
        Integer p_num = obj.getInteger("post_num");
        Long l_t = obj.getLong("last_post_time");
        Integer i_cert = obj.getInteger("cert");

        int member_num = m_num == null ? 0 : m_num;
        int post_num = p_num == null ? 0 : p_num;
        int cert = i_cert == null ? 0 : i_cert;
        long last_post_time = l_t == null ? 0 : l_t;
        // The argument order must match the SearchEventItem constructor: the key comes after the
        // post count and before the event ID.
        return new SearchEventItem(title, cover_pic, member_num, post_num, key, event_id, last_post_time, cert, event_hot);
    }

    public static SearchEventPostItem parsePost(String key, JSONObject obj) {
        String id = obj.getString("id");
        String event_id = obj.getString("event_id");
        String author_id = obj.getString("author_id");
        String content = obj.getString("content");
        String cover_pic = obj.getString("cover_pic");
        String author_name = obj.getString("author_name");
        String event_name = obj.getString("event_name");
        String avatar = obj.getString("avatar");
        Integer c_num = obj.getInteger("comment_num");
        Integer tp = obj.getInteger("type");
        Long ct = obj.getLong("create_time");

        int comment_num = c_num == null ? 0 : c_num;
        int type = tp == null ? 0 : tp;
        long create_time = ct == null ? 0 : ct;
        // Posts follow the same null-to-zero rule; the key comes between comment_num and cover_pic
        // in this constructor call.
        return new SearchEventPostItem(content, avatar, author_name, event_name, comment_num, key, cover_pic, id, event_id, author_id, type, create_time);
    }
}
