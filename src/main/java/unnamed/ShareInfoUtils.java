/*
 * Builds ShareContent for a feed post or for an event. For a post, it makes a feed link and a
 * screenshot link from the publisher and feed ids. It then gathers the picture, titles and
 * description from the attachment maps and the extension map, and fills the share's own fields
 * plus extension entries. An extension tag of "3" adds a tag parameter to the link and switches
 * the title and text to the attachment's values. For an event, it writes fixed template text
 * around the title and bulletin and links by event id.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.babylon.R;
import com.selrovel.openapi.model.EventVO;
import com.selrovel.openapi.model.FeedVO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareInfoUtils {


    public static ShareContent buildFeedShareInfo(FeedVO mFeedVo, Context context) {

        // A null feed returns null.
        if (mFeedVo == null) {
            return null;
        }

        ShareContent shareInfo = new ShareContent();

        String pic = "";
        String source = "";
        String evnetTitle = "";
        String mShareLink;
        String mShareTile;
        String mShareTileInc = "";
        String mShareContentWeiBo = "";

        String content = mFeedVo.getContent();
        String userId = mFeedVo.getPublisher().getId();
        String feedId = mFeedVo.getId();
        mShareLink = "http://www.share.example/event/feed.htm?userId=" + userId + "&feedId=" + feedId;
        String shareMicBlogLink = "http://www.share.example/event/screenshot.htm?userId=" + userId + "&feedId=" + feedId;

        String pubEventDescription = null;
        String pubTitle = null;
        boolean isPub = false;

        List<Map<String, Object>> attachments = mFeedVo.getAttachments();
        if (attachments != null) {
            // Title and description are overwritten on every pass, so the last attachment wins,
            // giving null if its map lacks them. The picture is the first non-empty "picture" or
            // "thumbnail", checked per attachment in order: if the first attachment has only a
            // thumbnail and the second a picture, the thumbnail is used.
            for (Map<String, Object> map : attachments) {

                String type = (String) map.get("type");

                pubEventDescription = (String) map.get("description");
                pubTitle = (String) map.get("title");

                if (TextUtils.isEmpty(pic)) {
                    Object OPic = map.get("picture");
                    if (OPic != null && OPic instanceof String) {
                        pic = OPic.toString();
                    }
                }
                if (TextUtils.isEmpty(pic)) {
                    Object OPic = map.get("thumbnail");
                    if (OPic != null && OPic instanceof String) {
                        pic = OPic.toString();
                    }
                }
            }

        }
        // The extension "title" becomes both the source entry and the fallback title. "cover" is
        // used only when no attachment supplied a picture.
        Map<String, Object> extensionMap = mFeedVo.getExtension();
        if (extensionMap != null) {
            Object Otitle = extensionMap.get("title");
            if (Otitle != null && Otitle instanceof String) {
                source = Otitle.toString();
            }

            evnetTitle = source;

            if (TextUtils.isEmpty(pic)) {
                Object OCover = extensionMap.get("cover");
                if (OCover != null && OCover instanceof String) {
                    pic = OCover.toString();
                }
            }
            String eventType = (String) extensionMap.get("tag");
            // Only a tag equal to "3" sets isPub; a missing extension leaves it false.
            if (!TextUtils.isEmpty(eventType) && "3".equals(eventType)) {
                isPub = true;
            } else {
                isPub = false;
            }
        }
        // In that case, inc_title is the last attachment's title, possibly null, and a non-empty
        // description replaces the post text.
        if (isPub) {
            mShareLink = mShareLink + "&tag=3";
            mShareTileInc = pubTitle;
            if (!TextUtils.isEmpty(pubEventDescription)) {
                content = pubEventDescription;
            }
        }

        // An attachment title wins over the extension title even when isPub is false.
        if (TextUtils.isEmpty(pubTitle)) {
            mShareTile = evnetTitle;
        } else {
            mShareTile = pubTitle;
        }

        // The microblog text is captured before the fallback and the cut, so it may be empty or
        // longer than 500 characters. Null becomes an empty string when its entry is built.
        mShareContentWeiBo = content;

        // Empty text gets a fixed sentence naming the event title; longer text is cut to its first
        // 500 characters.
        if (TextUtils.isEmpty(content)) {
            content = "这是一条来自‘" + evnetTitle + "’的分享内容";
        } else {

            if (content.length() > 500) {
                content = content.substring(0, 500);
            }
        }


        shareInfo.setTitle(mShareTile);
        Map<String, String> map = new HashMap<String, String>();
        shareInfo.setExtension(map);
        map.put("SOURCE", source);
        map.put("inc_title", mShareTileInc);
        map.put("micblog_link", shareMicBlogLink);
        map.put("weibo_content", context.getResources().getString(R.string.a3n) + (mShareContentWeiBo != null ? mShareContentWeiBo : ""));
        shareInfo.setContent(content);
        shareInfo.setPictureUrl(pic);
        shareInfo.setLinkUrl(mShareLink);
        shareInfo.setShareKey(mFeedVo.getId());
        map.put("share_from", "event");

        return shareInfo;

    }

    /**
     * The event must be non-null. When present, the bulletin follows a fixed template with the
     * title. The link and the "eventLink" entry are the same address, built from the event id.
     */
    public static ShareContent buildEventShareInfo(EventVO mEvent) {

        String link = "http://www.share.example/event/" + mEvent.getId();
        String content;
        if (TextUtils.isEmpty(mEvent.getBulletin())) {
            content = "【我在点点虫扎堆】分享一个有趣的扎堆‘" + mEvent.getTitle() + "’给你。";
        } else {
            content = "【我在点点虫扎堆】分享一个有趣的扎堆‘" + mEvent.getTitle() + "’给你:描述 " + mEvent.getBulletin();
        }

        ShareContent shareInfo = new ShareContent();
        shareInfo.setTitle(mEvent.getTitle());
        shareInfo.setLinkUrl(link);
        shareInfo.setPictureUrl(mEvent.getCoverPic());
        shareInfo.setContent(content);
        Map<String, String> map = new HashMap<String, String>();
        String eventLink = "http://www.share.example/event/" + mEvent.getId();
        map.put("eventLink", eventLink);
        shareInfo.setExtension(map);
        return shareInfo;
    }
}
