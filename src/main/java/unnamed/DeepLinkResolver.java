/*
 * Turns a Uri into an Action the caller can run and open, or returns null when nothing matches.
 * createCommand sends URIs with no scheme, or with a scheme other than the custom one it checks,
 * to createWebCommand. For the custom scheme with host "go", it picks an action by the first
 * matching path prefix and fills it from query parameters. createWebCommand recognises event-feed
 * pages and a family of event, user, chat, pp and story web links by regular expression.
 * isSupportedUrl applies the same two patterns to a plain string without building anything.
 */
package unnamed;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.android.babylon.biz.web.redirect.FeedRedirectCommand;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeepLinkResolver {

    /**
     * Used with find(), so only the start is anchored and any query string after the page path
     * still matches.
     */
    private static final Pattern EVENT_FEED_PATTERN = Pattern.compile("^(http|https)://www\\.selrovel\\.com/event/feed.htm");


    /**
     * 创建对应的command执行
     *
     * @param uri uri中可能携带了一些额外的信息
     */
    public static Action createCommand(Uri uri, CommandListener listner) {

        // Stays null when the host is not "go", no prefix matches or a required parameter is
        // missing, so callers must handle null; uri itself must be non-null.
        Action command = null;
        String schema = uri.getScheme();
        // Scheme-less and foreign-scheme URIs are both left entirely to createWebCommand's pattern
        // matching.
        if (TextUtils.isEmpty(schema)) {
            command = createWebCommand(listner, uri);
            return command;
        }
        if (!"selrovel".equals(schema)) {
            command = createWebCommand(listner, uri);
            return command;
        } else {
            String host = uri.getHost();
            // Only the host "go" is routed; any other host returns null before the path is read.
            if (TextUtils.isEmpty(host) || !"go".equals(host)) {
                return command;
            }
            // Every branch tests startsWith in this order, so the first listed prefix wins and
            // "/user_profile/x" still counts as "/user_profile". The encoded path is compared, so
            // escapes in it are not undone.
            String path = uri.getEncodedPath();
            if (path.startsWith("/chat_detail")) {
                String id = uri.getQueryParameter("conversationId");
                String shareCode = uri.getQueryParameter("code");
                // Both the conversation id and the share code are required; either missing yields
                // no command.
                if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(shareCode)) {
                    command = new JoinGroupAction(id, shareCode, listner);
                }
            } else if (path.startsWith("/event_detail")) {
                String eventId = uri.getQueryParameter("eventId");
                String code = uri.getQueryParameter("code");
                String filterType = uri.getQueryParameter("filterType");
                String filterName = uri.getQueryParameter("filterName");
                // Only eventId is required; code and both filter values are passed on even when
                // null.
                if (!TextUtils.isEmpty(eventId)) {
                    command = new EventCheckinAction(eventId, code, filterType, filterName, listner);
                }
            } else if (path.startsWith("/user_profile")) {
                String userId = uri.getQueryParameter("userId");
                String source = uri.getQueryParameter("source");
                // userId with source builds a FriendInfoAction, userId alone a UserPageAction, and
                // no userId builds nothing.
                if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(source)) {
                    command = new FriendInfoAction(userId, source, listner);
                } else if (!TextUtils.isEmpty(userId)) {
                    command = new UserPageAction(userId, listner);
                }
            } else if (path.startsWith("/profile_edit")) {
                command = new EditProfileAction(listner);
            } else if (path.startsWith("/pubAccount_profile")) {
                String pubId = uri.getQueryParameter("pubAccountId");
                String ut = uri.getQueryParameter("ut");
                String fd = uri.getQueryParameter("ud");
                if (!TextUtils.isEmpty(pubId)) {
                    command = new PubAccountAction(pubId, ut, fd, listner);
                }
            } else if (path.startsWith("/web_page")) {
                String url = uri.getQueryParameter("url");
                String extra = uri.getQueryParameter("extra");
                String showtabbar = uri.getQueryParameter("showtabbar");
                String showmenu = uri.getQueryParameter("showmenu");
                if (!TextUtils.isEmpty(url)) {
                    // An absent or empty flag defaults to true. A present value is true only if it
                    // is exactly "true", so "false", "1" and "TRUE" all give false.
                    boolean isShowTab = !TextUtils.isEmpty(showtabbar) ? false : true;//默认为true
                    if (!TextUtils.isEmpty(showtabbar)) {
                        isShowTab = "true".equals(showtabbar);
                    }

                    boolean isShowMenu = !TextUtils.isEmpty(showmenu) ? false : true;//默认为true
                    if (!TextUtils.isEmpty(showmenu)) {
                        isShowMenu = "true".equals(showmenu);
                    }
                    command = new WebPageCommand(url, isShowTab, isShowMenu, extra, listner);
                }
            } else if (path.startsWith("/feed_detail")) {
                String feedId = uri.getQueryParameter("feedId");
                String userId = uri.getQueryParameter("userId");
                if (!TextUtils.isEmpty(feedId) && !TextUtils.isEmpty(userId)) {
                    command = new FeedRedirectCommand(feedId, userId, FeedRedirectCommand.Type.Event, listner);
                }
            } else if (path.startsWith("/check_in")) {
                command = new RegistrationAction(listner);
            } else if (path.startsWith("/show_image")) {
                String url = uri.getQueryParameter("url");
                // An empty url is accepted here, but a missing one is not. The value is decoded
                // once more on top of getQueryParameter's own decoding, so '+' in it also turns
                // into a space.
                if (url != null) {
                    try {
                        url = URLDecoder.decode(url, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    command = new ShowImageCommand(url, listner);
                }
            } else if (path.startsWith("/play_video")) {
                String url = uri.getQueryParameter("url");
                String thumnnail = uri.getQueryParameter("thumbnail");
                String duration = uri.getQueryParameter("duration");
                String title = uri.getQueryParameter("title");
                int lengthtime = 0;
                // The four steps share one try, so the first failure skips the rest. Examples are
                // a null url or title, which URLDecoder rejects, or a non-integer duration. The
                // command is still built, and lengthtime stays 0 unless the parse succeeds.
                try {
                    url = URLDecoder.decode(url, "utf-8");
                    title = URLDecoder.decode(title, "utf-8");
                    thumnnail = URLDecoder.decode(thumnnail, "utf-8");
                    lengthtime = Integer.valueOf(duration);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                command = new VideoAction(url, title, thumnnail, lengthtime, listner);
            } else if (path.startsWith("/recent_event_post")) {
                command = new HomeTabAction(listner);
            } else if (path.startsWith("/xiaoqu")) {
                String eventId = uri.getQueryParameter("eventId");
                String enterType = uri.getQueryParameter("enter_type");
                String code = uri.getQueryParameter("code");
                String extra = uri.getQueryParameter("extra");
                // Underscores become line breaks, so "a_b" is passed on as "a" and "b" on two
                // lines.
                if (extra != null) {
                    extra = extra.replace("_", "\n");
                }
                if (!TextUtils.isEmpty(eventId)) {
                    command = new XiaoquEnterAction(eventId, code, enterType, extra, listner);
                }
            } else if (path.startsWith("/pubAccount_chat")) {
                String pubId = uri.getQueryParameter("pubAccountId");
                String pubName = uri.getQueryParameter("pubAccountName");
                if (!TextUtils.isEmpty(pubId)) {
                    command = new PubAccountChatAction(pubId, pubName, listner);
                }
            } else if (path.startsWith("/search_event")) {
                command = new SearchEventCommand(listner);
            } else if (path.startsWith("/web_app")) {
                String name = uri.getQueryParameter("name");
                String filePath = uri.getQueryParameter("path");

                String param = uri.getQueryParameter("param");
                String showtabbar = uri.getQueryParameter("showtabbar");
                String showmenu = uri.getQueryParameter("showmenu");

                // Name and path are both required. The flags follow the same default-true rule as
                // the web_page branch and travel in a Bundle under the keys WebAppCommand reads
                // back.
                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(filePath)) {
                    Bundle extras = new Bundle();

                    boolean isShowTab = true;//默认为true
                    if (!TextUtils.isEmpty(showtabbar)) {
                        isShowTab = "true".equals(showtabbar);
                    }

                    boolean isShowMenu = true;//默认为true
                    if (!TextUtils.isEmpty(showmenu)) {
                        isShowMenu = "true".equals(showmenu);
                    }

                    extras.putString("name", name);
                    extras.putString("path", filePath);
                    extras.putString("param", param);
                    extras.putBoolean("showtabbar", isShowTab);
                    extras.putBoolean("showmenu", isShowMenu);
                    command = new WebAppCommand(extras, listner);
                }
            } else if (path.startsWith("/my_event_list")) {
                command = new MyEventTabAction(listner);
            } else if (path.startsWith("/event_flow")) {
                command = new MyEventFlowAction(listner);
            } else if (path.startsWith("/alipay_auth")) {
                String resultCode = uri.getQueryParameter("resultCode");
                String authCode = uri.getQueryParameter("authCode");
                // openId is always empty here; resultCode and authCode are passed even when
                // absent.
                String openId = "";
                command = new AlipayAuthAction(resultCode, authCode, openId, listner);
            } else if (path.startsWith("/story_detail")) {
                String storyId = uri.getQueryParameter("storyId");
                String snipId = uri.getQueryParameter("snipId");
                String cover = uri.getQueryParameter("cover");
                // Nothing is checked here; StoryDetailCommand leaves an empty or non-numeric id at
                // 0.
                command = new StoryDetailCommand(storyId, snipId, cover, listner);
            } else if (path.startsWith("/mySnip")) {
                // Unlike every other branch, no listener is given to this action.
                command = new MessageAction();
            } else if (path.startsWith("/story_capture")) {
                String storyId = uri.getQueryParameter("storyId");
                command = new StoryCaptureCommand(storyId, listner);
            } else if (path.startsWith("/shared/rank")) {
                command = new SharedRankCommand(listner);
            }
        }
        return command;
    }

    public static Action createWebCommand(CommandListener listner, Uri uri) {
        String url = null;
        // The full string form is what both patterns match against, while ids come from the parsed
        // query.
        if (uri == null) return null;
        else {
            url = uri.toString();
        }


        BaseAction command = null;
        String userId;
        Pattern urlPattern;
        Matcher matcher;

        Matcher m = EVENT_FEED_PATTERN.matcher(url);
        boolean find = m.find();

        userId = uri.getQueryParameter("userId");
        String feedId = uri.getQueryParameter("feedId");
        // A feed-page link needs both userId and feedId. If either is missing, the method goes on
        // to the general pattern, whose host list does not include that page, so it ends with
        // null.
        if (find && !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(feedId)) {
            if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(feedId)) {
                command = new FeedRedirectCommand(feedId, userId, FeedRedirectCommand.Type.Event, listner);
            }
            return command;
        }

        String regexp = "^(http|https|laiwang)://(api\\.|www\\.)?(?:laiwang.com|profile\\.example|social\\.example|chat-app\\.example)/(event|u|chat|pp|story)/(qr/)?([A-Za-z0-9_]*)(/post/)?\\#?([A-Za-z0-9_]*)?";

        urlPattern = Pattern.compile(regexp);
        matcher = urlPattern.matcher(url);
        boolean match = matcher.find();
        if (match) {
            String group = matcher.group(3);
            String id = matcher.group(5);
            String postUri = matcher.group(6);
            String code = matcher.group(7);
            // The id group can match zero characters, as in ".../event/", so an empty id is
            // rejected here.
            if (!TextUtils.isEmpty(group) && !TextUtils.isEmpty(id)) {
                if ("event".equals(group)) {
                    // The '#' token serves as the check-in code for events, the feed id for user
                    // posts, the share code for chats and the snip id for stories; a chat link
                    // without it builds nothing.
                    command = new EventCheckinAction(id, code, listner);
                } else if ("u".equals(group)) {
                    if ("/post/".equals(postUri)) {
                        command = new FeedRedirectCommand(code, id, listner);
                    } else if (!TextUtils.isEmpty(id)) {
                        command = new UserPageAction(id, listner);
                    }
                } else if ("chat".equals(group)) {
                    if (!TextUtils.isEmpty(code)) {
                        command = new JoinGroupAction(id, code, listner);
                    }
                } else if ("pp".equals(group)) {
                    String ut = uri.getQueryParameter("ut");
                    String fd = uri.getQueryParameter("ud");
                    command = new PubAccountAction(id, ut, fd, listner);
                } else if ("story".equals(group)) {
                    String snipId = code;
                    command = new StoryDetailCommand(id, snipId, null, listner);
                }
            }
        }
        return command;
    }

    public static boolean isSupportedUrl(String url) {
        // A match only means the shape fits: createWebCommand can still return null for an empty
        // id or a chat link with no token. The feed check below also ignores the userId and feedId
        // that createWebCommand requires.
        String regexp = "^(http|https|laiwang)://(api\\.|www\\.)?(?:laiwang.com|profile\\.example|social\\.example|chat-app\\.example)/(event|u|chat|pp|story)/(qr/)?([A-Za-z0-9_]*)(/post/)?\\#?([A-Za-z0-9_]*)?";

        Pattern urlPattern = Pattern.compile(regexp);

        Matcher matcher = urlPattern.matcher(url);
        boolean match = matcher.find();

        // 如果匹配到了内部页面
        if (match) {
            return true;
        }

        // 匹配活动feed正则
        String event_feed_regexp = "^(http|https)://www\\.selrovel\\.com/event/feed.htm";
        Pattern eventFeedPattern = Pattern.compile(event_feed_regexp);
        Matcher feedMatcher = eventFeedPattern.matcher(url);

        return feedMatcher.find();
    }

}
