/*
 * Turns each event operation into a single HTTP request. Every method builds a new
 * ServiceClientProxy from the URL that APIUrls.getURL returns for a string key. It packs its
 * arguments into name/value pairs with the inherited buildParam, then hands them with the caller's
 * Callback to doGet, doPost, doPostWithFile or doPostWithFiles and returns the resulting
 * ServiceTicket. The class declares no fields, so requests share only what BaseService holds, and
 * no call here needs another to run first. The post-creating methods form a fallback chain, so
 * which request goes out depends on which files are null. Values are either turned into text here
 * with String.valueOf or passed as raw objects (lists, LocationVO, numbers, booleans) for
 * buildParam to encode.
 */
package com.selrovel.sdk.android.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.selrovel.event.model.EventCategoryVO;
import com.selrovel.event.model.EventCategoryWithConfVO;
import com.selrovel.event.model.EventPostResult;
import com.selrovel.event.model.MemberSignResultVO;
import com.selrovel.openapi.model.ConnectionVO;
import com.selrovel.openapi.model.EventNotificationVO;
import com.selrovel.openapi.model.EventVO;
import com.selrovel.openapi.model.FeedVO;
import com.selrovel.openapi.model.LocationVO;
import com.selrovel.openapi.model.NotificationResultList;
import com.selrovel.openapi.model.PostImageVO;
import com.selrovel.openapi.model.ResultCursorList;
import com.selrovel.openapi.model.ResultList;
import com.selrovel.openapi.model.ScoreSummaryVO;
import com.selrovel.openapi.model.UserVO;
import com.selrovel.sdk.android.OAuthProvider;
import com.selrovel.sdk.android.service.EventService;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.spi.http.ServiceTicket;
import com.selrovel.sdk.android.spi.http.impl.ServiceClientProxy;
import com.selrovel.sdk.android.support.APIUrls;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventServiceImpl extends BaseService implements EventService {
    /**
     * The provider goes straight to BaseService; nothing else is set up here, so an instance can
     * serve any call as soon as it is built.
     */
    public EventServiceImpl(OAuthProvider oAuthProvider) {
        super(oAuthProvider);
    }

    /**
     * Fetches one event by id with a GET to event.2; the single-pair form of buildParam suffices
     * because the id is the only argument.
     */
    @Override
    public ServiceTicket getEvent(final String eventId, final Callback<EventVO> callback) {
        // A new proxy is made per call, as in every method below, so no client object is reused
        // between requests.
        final ServiceClientProxy client = new ServiceClientProxy(APIUrls.getURL("event.2"));
        return client.doGet(buildParam("eventId", eventId), callback);
    }

    /**
     * String.valueOf on a boxed Integer picks the Object overload, so a null offset or size is
     * sent as the four-letter text "null", not left out. The same holds wherever an Integer or
     * Long goes through String.valueOf in this class, save a null timestamp, which is left out.
     */
    @Override
    public ServiceTicket getEvents(final String type, final String userId,
                                       final Integer offset, final Integer size,
                                       final Callback<ResultList<EventVO>> callback) {

        final ServiceClientProxy client = new ServiceClientProxy(APIUrls.getURL("event.3"));

        // type and userId go in as given, so a null one reaches buildParam as a real null, unlike
        // offset and size, which have already become text by then.
        return client.doGet(buildParam(new String[][]{
                {"type", type},
                {"userId", userId},
                {"offset", String.valueOf(offset)},
                {"size", String.valueOf(size)}
        }), callback);
    }

    /**
     * POSTs only the event id to event.4; checkout below has the same shape on event.5, and both
     * type their callbacks with Callback.Void rather than a model class.
     */
    @Override
    public ServiceTicket checkin(final String eventId, final Callback<Callback.Void> callback) {

        final ServiceClientProxy client = new ServiceClientProxy(APIUrls.getURL("event.4"));

        return client.doPost(buildParam("eventId", eventId), callback);
    }

    @Override
    public ServiceTicket checkout(final String eventId, final Callback<Callback.Void> callback) {

        final ServiceClientProxy client = new ServiceClientProxy(APIUrls.getURL("event.5"));

        return client.doPost(buildParam("eventId", eventId), callback);
    }

    /**
     * Lists an event's connections with offset/size paging by GET to event.6; listFollowers sends
     * the same three pairs to event.19.
     */
    @Override
    public ServiceTicket members(final String eventId, final Integer offset, final Integer size,
                                      final Callback<ResultList<ConnectionVO>> callback) {
        final ServiceClientProxy client = new ServiceClientProxy(APIUrls.getURL("event.6"));

        return client.doGet(buildParam(new String[][]{
                {"eventId", eventId},
                {"offset", String.valueOf(offset)},
                {"size", String.valueOf(size)}
        }), callback);
    }

    /**
     * Creates an event with a POST to event.1. circleIds and withIds go in whole under the
     * singular keys circleId and withId, and location is the LocationVO object itself, so how
     * these become request text is up to buildParam. The category id is sent under eventCategory,
     * the same key updateCategory uses.
     */
    @Override
    public ServiceTicket addEvent(final String title, final String type, final List<String> circleIds, final List<String> withIds,
                                       final LocationVO location, final String description, final String extra, final String eventCategoryId,
                                       Integer openType, final Callback<EventVO> callback) {
        final ServiceClientProxy client = new ServiceClientProxy(APIUrls.getURL("event.1"));

        // openType is the only value turned into text here, for example 2 becomes "2"; all the
        // other entries are passed as the objects they are.
        return client.doPost(buildParam(new Object[][]{
                {"title", title},
                {"type", type},
                {"circleId", circleIds},
                {"withId", withIds},
                {"location", location},
                {"description", description},
                {"extra", extra},
                {"eventCategory", eventCategoryId},
                {"open", String.valueOf(openType)}
        }), callback);

    }

    /**
     * Text-only post to event.7. bizType is a primitive int placed in an Object array, so it is
     * autoboxed to an Integer rather than made into text, and it can never be null.
     */
    @Override
    public ServiceTicket addPost(final String uuid, final String eventId, final String eventTitle,
                                      final String content, final String scope,
                                      final List<String> circleIds, final int bizType,
                                      final Callback<FeedVO> callback) {
        final ServiceClientProxy client = new ServiceClientProxy(APIUrls.getURL("event.7"));

        return client.doPost(buildParam(new Object[][]{
                {"uuid", uuid},
                {"eventId", eventId},
                {"eventTitle", eventTitle},
                {"content", content},
                {"scope", scope},
                {"bizType", bizType},
                {"circleId", circleIds}
        }), callback);
    }

    /**
     * Same fields as the short addPost, but sent as a file upload to event.8 when a picture is
     * given.
     */
    @Override
    public ServiceTicket addPostWithPic(final String uuid, final String eventId, final String eventTitle,
                                             final String content, final String scope, final List<String> circleIds,
                                             final File file, final int bizType, final Callback<FeedVO> callback) {
        // With no file the call becomes a plain text post on event.7, so callers may pass null to
        // skip the upload; the ticket returned is then the one addPost produced.
        if (file == null) {
            return addPost(uuid, eventId, eventTitle, content, scope, circleIds, bizType, callback);
        }

        final ServiceClientProxy client = new ServiceClientProxy(APIUrls.getURL("event.8"));

        // The file is attached under the name "pic", the same name updateCover and the two-file
        // branch of addPostWithPicAndAudio use; the other pairs match the short addPost exactly.
        return client.doPostWithFile(buildParam(new Object[][]{
                {"uuid", uuid},
                {"eventId", eventId},
                {"eventTitle", eventTitle},
                {"content", content},
                {"scope", scope},
                {"bizType", bizType},
                {"circleId", circleIds}
        }), file, "pic", callback);
    }

    /**
     * The id list goes whole under inviteUserId to event.9, alongside the event id.
     */
    @Override
    public ServiceTicket inviteCheckin(final String eventId, final List<String> uids, final Callback<Callback.Void> callback) {

        final ServiceClientProxy client = new ServiceClientProxy(APIUrls.getURL("event.9"));

        return client.doPost(buildParam(new Object[][]{
                {"eventId", eventId},
                {"inviteUserId", uids}}), callback);
    }

    /**
     * POSTs the event id alone to event.30; inviteIgnore sends an identical body to event.31, so
     * only the URL key tells the two requests apart.
     */
    @Override
    public ServiceTicket invitePass(final String eventId, final Callback<Callback.Void> callback) {
        final ServiceClientProxy client = new ServiceClientProxy(APIUrls.getURL("event.30"));

        return client.doPost(buildParam(new Object[][]{
                {"eventId", eventId}
        }), callback);
    }

    @Override
    public ServiceTicket inviteIgnore(final String eventId, final Callback<Callback.Void> callback) {
        final ServiceClientProxy client = new ServiceClientProxy(APIUrls.getURL("event.31"));

        return client.doPost(buildParam(new Object[][]{
                {"eventId", eventId}
        }), callback);
    }

    /**
     * Extended text post on the same event.7 URL as the short overload, adding location, time and
     * extra. time is a Long passed raw rather than through String.valueOf, so a null time reaches
     * buildParam as null instead of the text "null".
     */
    @Override
    public ServiceTicket addPost(final String uuid, final String eventId, final String eventTitle,
                                      final String content, final String scope,
                                      final List<String> circleIds, final Long time, final LocationVO location, final String extra,
                                      final int bizType, final Callback<FeedVO> callback) {
        final ServiceClientProxy client = new ServiceClientProxy(APIUrls.getURL("event.7"));

        return client.doPost(buildParam(new Object[][]{
                {"uuid", uuid},
                {"eventId", eventId},
                {"eventTitle", eventTitle},
                {"content", content},
                {"scope", scope},
                {"circleId", circleIds},
                {"location", location},
                {"time", time},
                {"bizType", bizType},
                {"extra", extra}
        }), callback);
    }

    /**
     * Picture version of the long addPost on event.8. It is the middle step of the chain that
     * addPostWithPicAndAudio starts, and the bottom step is addPost.
     */
    @Override
    public ServiceTicket addPostWithPic(final String uuid, final String eventId, final String eventTitle,
                                             final String content, final String scope, final List<String> circleIds,
                                             final Long time, final LocationVO location, final String extra, final File file,
                                             final int bizType, final Callback<FeedVO> callback) {
        // A null file turns this into the long addPost with every field intact, so location, time
        // and extra survive the fallback.
        if (file == null) {
            return addPost(uuid, eventId, eventTitle, content, scope, circleIds, time, location, extra, bizType, callback);
        }

        final ServiceClientProxy client = new ServiceClientProxy(APIUrls.getURL("event.8"));

        return client.doPostWithFile(buildParam(new Object[][]{
                {"uuid", uuid},
                {"eventId", eventId},
                {"eventTitle", eventTitle},
                {"content", content},
                {"scope", scope},
                {"circleId", circleIds},
                {"location", location},
                {"time", time},
                {"bizType", bizType},
                {"extra", extra}
        }), file, "pic", callback);
    }

    /**
     * Edits an event's text fields with one POST to event.10. All four fields go in each request,
     * and null ones are included as null entries in the pair array.
     */
    @Override
    public ServiceTicket update(String eventId, String title, String bulletin, String description, String extra,
                                Callback<Callback.Void> callback) {
        final ServiceClientProxy client = new ServiceClientProxy(APIUrls.getURL("event.10"));

        return client.doPost(buildParam(new Object[][]{
                {"eventId", eventId},
                {"title", title},
                {"bulletin", bulletin},
                {"description", description},
                {"extra", extra}
        }), callback);
    }

    /**
     * Sends hidename under the key nick to event.44. updateEventWithNick also sends nick, but it
     * adds a nickSwitch value and targets event.58.
     */
    @Override
    public ServiceTicket update(String eventId, String hidename, final Callback<Callback.Void> callback) {
        final ServiceClientProxy client = new ServiceClientProxy(APIUrls.getURL("event.44"));

        return client.doPost(buildParam(new Object[][]{
                {"eventId", eventId},
                {"nick", hidename}
        }), callback);
    }

    /**
     * POSTs a score for the event to event.11 and types the reply as a ScoreSummaryVO.
     */
    @Override
    public ServiceTicket addScore(final String eventId, final int score, final Callback<ScoreSummaryVO> callback) {

        final ServiceClientProxy client = new ServiceClientProxy(APIUrls.getURL("event.11"));

        // score is a primitive int, so String.valueOf picks the int overload and always yields
        // digits, for example 4 gives "4", never "null".
        return client.doPost(buildParam(new Object[][]{
                {"eventId", eventId},
                {"score", String.valueOf(score)}
        }), callback);

    }

    /**
     * GETs event.12 with nothing but the offset/size paging pair.
     */
    @Override
    public ServiceTicket recommend(final Integer offset, final Integer size, final Callback<ResultList<EventVO>> callback) {

        final ServiceClientProxy client = new ServiceClientProxy(APIUrls.getURL("event.12"));

        return client.doGet(buildParam(new String[][]{
                {"offset", String.valueOf(offset)},
                {"size", String.valueOf(size)}
        }), callback);
    }

    /**
     * POSTs the event id to event.13. Unlike removeFavorite on event.14, its callback is typed to
     * receive a String result.
     */
    @Override
    public ServiceTicket addFavorite(final String eventId, final Callback<String> callback) {
        final ServiceClientProxy client = new ServiceClientProxy(APIUrls.getURL("event.13"));

        return client.doPost(buildParam(new String[][]{
                {"eventId", eventId}
        }), callback);
    }

    @Override
    public ServiceTicket removeFavorite(final String eventId, final Callback<Callback.Void> callback) {

        final ServiceClientProxy client = new ServiceClientProxy(APIUrls.getURL("event.14"));

        return client.doPost(buildParam(new String[][]{
                {"eventId", eventId}
        }), callback);
    }

    /**
     * sortType is passed as an int, while offset, size and timestamp are stringified. A null
     * timestamp is left out.
     */
    @Override
    public ServiceTicket getFavoriteEvents(final Integer offset, final Integer size, final Long timestamp, final int sortType, final Callback<ResultList<EventVO>> callback) {

        final ServiceClientProxy client = new ServiceClientProxy(APIUrls.getURL("event.15"));

        return client.doGet(buildParam(new Object[][]{
                {"offset", String.valueOf(offset)},
                {"size", String.valueOf(size)},
                {"sortType", sortType},
                {"timestamp", timestamp == null ? null : String.valueOf(timestamp)}
        }), callback);
    }

    /**
     * Same request as the overload above on event.15, with flag added under the key type.
     */
    @Override
    public ServiceTicket getFavoriteEvents(final Integer offset, final Integer size, final Long timestamp, final String flag, final int sortType, final Callback<ResultList<EventVO>> callback) {

        final ServiceClientProxy client = new ServiceClientProxy(APIUrls.getURL("event.15"));

        return client.doGet(buildParam(new Object[][]{
                {"offset", String.valueOf(offset)},
                {"size", String.valueOf(size)},
                {"sortType", sortType},
                {"timestamp", timestamp == null ? null : String.valueOf(timestamp)},
                {"type", flag}
        }), callback);
    }

    /**
     * POSTs the event id to event.16 with a Callback.Void result.
     */
    @Override
    public ServiceTicket remove(final String eventId, final Callback<Callback.Void> callback) {

        final ServiceClientProxy client = new ServiceClientProxy(APIUrls.getURL("event.16"));

        return client.doPost(buildParam(new String[][]{
                {"eventId", eventId}
        }), callback);
    }

    /**
     * Sends a code with no event id to event.17; checkinByIdAndCode sends both the code and the
     * event id to event.29.
     */
    @Override
    public ServiceTicket checkinByCode(final String code, final Callback<String> callback) {
        final ServiceClientProxy client = new ServiceClientProxy(APIUrls.getURL("event.17"));

        return client.doPost(buildParam(new String[][]{
                {"code", code}
        }), callback);
    }

    /**
     * GETs event.18 with the code alone and types the reply as a single EventVO.
     */
    @Override
    public ServiceTicket getByCode(final String code, final Callback<EventVO> callback) {
        final ServiceClientProxy client = new ServiceClientProxy(APIUrls.getURL("event.18"));

        return client.doGet(buildParam(new String[][]{
                {"code", code}
        }), callback);
    }

    /**
     * Same pairs as members, on event.19.
     */
    @Override
    public ServiceTicket listFollowers(String eventId, Integer offset, Integer size, Callback<ResultList<ConnectionVO>> callback) {
        final ServiceClientProxy client = new ServiceClientProxy(APIUrls.getURL("event.19"));

        return client.doGet(buildParam(new String[][]{
                {"eventId", eventId},
                {"offset", String.valueOf(offset)},
                {"size", String.valueOf(size)}
        }), callback);
    }

    /**
     * Chooses one of four requests by which files are null. With no audio it hands off to the long
     * addPostWithPic, which itself falls back to addPost when pic is also null. With audio alone
     * it makes one upload to event.20, and with both files it makes a multi-file upload to
     * event.20.
     */
    @Override
    public ServiceTicket addPostWithPicAndAudio(String uuid, String eventId, String eventTitle, String content, String scope,
                                                     List<String> circleIds, File pic, File audio, Long duration, Long time, LocationVO location, String extra,
                                                     int bizType, Callback<FeedVO> callback) {
        // This check comes first, so when audio is null, pic alone decides the route. duration is
        // dropped in that case, since the addPostWithPic overload has no parameter for it.
        if (audio == null)
            return addPostWithPic(uuid, eventId, eventTitle, content, scope, circleIds, time, location, extra, pic, bizType, callback);

        // Audio without a picture: a single-file upload under the name "audio", carrying duration
        // as text.
        if (pic == null) {
            final ServiceClientProxy client = new ServiceClientProxy(APIUrls.getURL("event.20"));

            return client.doPostWithFile(buildParam(new Object[][]{
                    {"uuid", uuid},
                    {"eventId", eventId},
                    {"eventTitle", eventTitle},
                    {"content", content},
                    {"scope", scope},
                    {"circleId", circleIds},
                    {"location", location},
                    {"time", time},
                    {"bizType", bizType},
                    {"duration", String.valueOf(duration)},
                    {"extra", extra}
            }), audio, "audio", callback);
        }

        final ServiceClientProxy client = new ServiceClientProxy(APIUrls.getURL("event.20"));

        // The map ties each upload name to its file. Both files are non-null here, because the two
        // checks above return early when either one is null.
        Map<String, File> requestKeyAndFile = new HashMap<String, File>();
        requestKeyAndFile.put("pic", pic);
        requestKeyAndFile.put("audio", audio);

        // Same pairs as the audio-only branch; only the file transport differs, using the map
        // instead of one file and name.
        return client.doPostWithFiles(buildParam(new Object[][]{
                {"uuid", uuid},
                {"eventId", eventId},
                {"eventTitle", eventTitle},
                {"content", content},
                {"scope", scope},
                {"circleId", circleIds},
                {"location", location},
                {"time", time},
                {"bizType", bizType},
                {"duration", String.valueOf(duration)},
                {"extra", extra}
        }), requestKeyAndFile, callback);
    }

    /**
     * Uploads a cover image for the event to event.21 under the name "pic". The file goes straight
     * to doPostWithFile with no null fallback of the kind the post methods have.
     */
    @Override
    public ServiceTicket updateCover(String eventId, File file, Callback<Callback.Void> callback) {
        final ServiceClientProxy client = new ServiceClientProxy(APIUrls.getURL("event.21"));

        return client.doPostWithFile(buildParam(new Object[][]{
                {"eventId", eventId}
        }), file, "pic", callback);
    }

    /**
     * POSTs to event.22 with the user id list under kickOutUids, together with postId and
     * commentId; any of these may go in as a null entry.
     */
    @Override
    public ServiceTicket kickout(String eventId, List<String> kickOutUids, String postId, String commentId, Callback<Callback.Void> callback) {
        final ServiceClientProxy client = new ServiceClientProxy(APIUrls.getURL("event.22"));
        return client.doPost(buildParam(new Object[][]{
                {"eventId", eventId},
                {"kickOutUids", kickOutUids},
                {"postId", postId},
                {"commentId", commentId}
        }), callback);
    }

    /**
     * POSTs the event id alone to event.25.
     */
    @Override
    public ServiceTicket voiceRecall(String eventId, Callback<Callback.Void> callback) {
        final ServiceClientProxy client = new ServiceClientProxy(APIUrls.getURL("event.25"));
        return client.doPost(buildParam(new Object[][]{
                {"eventId", eventId}
        }), callback);
    }

    /**
     * isPostLimited is turned into the text "true" or "false" here, while postors goes to event.26
     * as the list itself.
     */
    @Override
    public ServiceTicket updatePostors(String eventId, boolean isPostLimited, List<String> postors, Callback<Callback.Void> callback) {
        final ServiceClientProxy client = new ServiceClientProxy(APIUrls.getURL("event.26"));
        return client.doPost(buildParam(new Object[][]{
                {"eventId", eventId},
                {"isPostLimited", String.valueOf(isPostLimited)},
                {"postors", postors}
        }), callback);
    }

    /**
     * GETs event.27 with the event id and types the reply as a list of connections.
     */
    @Override
    public ServiceTicket getPostors(String eventId, Callback<ResultList<ConnectionVO>> callback) {
        final ServiceClientProxy client = new ServiceClientProxy(APIUrls.getURL("event.27"));
        return client.doGet(buildParam(new Object[][]{
                {"eventId", eventId}
        }), callback);
    }

    /**
     * GETs event.32 with the event id and hands the caller a String result.
     */
    @Override
    public ServiceTicket refreshScode(String eventId, Callback<String> callback) {
        ServiceClientProxy client = new ServiceClientProxy(APIUrls.getURL("event.32"));
        return client.doGet(buildParam(new Object[][]{
                {"eventId", eventId}
        }), callback);
    }

    /**
     * Sends image links rather than files, packed into the single pics value, on event.28. The
     * other pairs match the long addPost.
     */
    @Override
    public ServiceTicket addPostWithPics(String uuid, String eventId, String eventTitle, String content, String scope, List<String> circleIds,
                                         List<PostImageVO> pics, Long time, LocationVO location, String extra, int bizType, Callback<FeedVO> callback) {
        // "picture,thumbnail" pairs joined by ';'
        StringBuffer sb = new StringBuffer();
        // pics must not be null, since size() is called on it. An empty list leaves the builder
        // empty, so pics is sent as an empty string.
        for (int i = 0; i < pics.size(); i++) {
            PostImageVO pi = pics.get(i);
            // For example, images with picture/thumbnail p1/t1 and p2/t2 produce "p1,t1;p2,t2".
            sb.append(pi.getPicture()).append(",").append(pi.getThumbnail());
            // The separator is added only before another entry, so the string never ends with ';'.
            if (i < pics.size() - 1)
                sb.append(";");
        }
        final ServiceClientProxy client = new ServiceClientProxy(APIUrls.getURL("event.28"));
        return client.doPost(buildParam(new Object[][]{
                {"uuid", uuid},
                {"eventId", eventId},
                {"eventTitle", eventTitle},
                {"content", content},
                {"scope", scope},
                {"circleId", circleIds},
                {"pics", sb.toString()},
                {"location", location},
                {"bizType", bizType},
                {"time", time},
                {"extra", extra}
        }), callback);
    }

    /**
     * POSTs both the code and the event id to event.29 and returns a String result.
     */
    @Override
    public ServiceTicket checkinByIdAndCode(String code, String eventId, Callback<String> callback) {
        ServiceClientProxy client = new ServiceClientProxy(APIUrls.getURL("event.29"));
        return client.doPost(buildParam(new Object[][]{
                {"code", code},
                {"eventId", eventId}
        }), callback);
    }

    /**
     * option_index and enable go in raw under index and value: the int is autoboxed to Integer and
     * the boolean to Boolean, with no text conversion here.
     */
    @Override
    public ServiceTicket updateSetting(String eventId, int option_index, boolean enable, Callback<Callback.Void> callback) {
        ServiceClientProxy client = new ServiceClientProxy(APIUrls.getURL("event.34"));
        return client.doPost(buildParam(new Object[][]{
                {"eventId", eventId},
                {"index", option_index},
                {"value", enable}
        }), callback);
    }

    /**
     * POSTs the event id to event.36 and types the reply as an Integer.
     */
    @Override
    public ServiceTicket apply(String eventId, Callback<Integer> callback) {
        ServiceClientProxy client = new ServiceClientProxy(APIUrls.getURL("event.36"));
        return client.doPost(buildParam(new Object[][]{
                {"eventId", eventId}
        }), callback);
    }

    /**
     * Sends userId under uid and opt under option to event.37, together with startKey as given.
     */
    @Override
    public ServiceTicket approve(String eventId, String userId, int opt, String startKey, Callback<Callback.Void> callback) {
        ServiceClientProxy client = new ServiceClientProxy(APIUrls.getURL("event.37"));
        return client.doPost(buildParam(new Object[][]{
                {"eventId", eventId},
                {"uid", userId},
                {"startKey", startKey},
                {"option", opt}
        }), callback);
    }

    /**
     * Here offset and size are primitive ints passed raw, so they can never be null and are not
     * turned into text with String.valueOf as in the older list calls.
     */
    @Override
    public ServiceTicket getEventNotifications(int offset, int size, boolean isRecent, Callback<NotificationResultList<EventNotificationVO>> callback) {
        ServiceClientProxy client = new ServiceClientProxy(APIUrls.getURL("event.38"));

        return client.doGet(buildParam(new Object[][]{
                {"offset", offset},
                {"size", size},
                {"recent", isRecent}
        }), callback);
    }

    /**
     * GETs event.39 with int paging and the event id, and types the reply as a notification list.
     */
    @Override
    public ServiceTicket getEventApplyRequestList(int offset, int size, String eventId, Callback<NotificationResultList<EventNotificationVO>> callback) {
        ServiceClientProxy client = new ServiceClientProxy(APIUrls.getURL("event.39"));
        return client.doGet(buildParam(new Object[][]{
                {"offset", offset},
                {"size", size},
                {"eventId", eventId}
        }), callback);
    }

    /**
     * timestamp already arrives as a String and is passed as is, while friendId goes under the key
     * friendUid.
     */
    @Override
    public ServiceTicket listSharedEvent(int offset, int size, String timestamp, String friendId, Callback<ResultList<EventVO>> callback) {
        ServiceClientProxy client = new ServiceClientProxy(APIUrls.getURL("event.40"));
        return client.doGet(buildParam(new Object[][]{
                {"offset", offset},
                {"size", size},
                {"timestamp", timestamp},
                {"friendUid", friendId}
        }), callback);
    }

    /**
     * adminIds go under memberUids, the key setRole also uses, and a single enable flag covers
     * every listed id.
     */
    @Override
    public ServiceTicket setAdmin(String eventId, List<String> adminIds, boolean enable, Callback<Callback.Void> callback) {
        ServiceClientProxy client = new ServiceClientProxy(APIUrls.getURL("event.42"));
        return client.doPost(buildParam(new Object[][]{
                {"eventId", eventId},
                {"memberUids", adminIds},
                {"enable", enable}
        }), callback);
    }

    /**
     * POSTs the event id and isSet, under enable, to event.43.
     */
    @Override
    public ServiceTicket setToTop(String eventId, boolean isSet, Callback<Callback.Void> callback) {
        ServiceClientProxy client = new ServiceClientProxy(APIUrls.getURL("event.43"));
        return client.doPost(buildParam(new Object[][]{
                {"eventId", eventId},
                {"enable", isSet}
        }), callback);
    }

    /**
     * visible is an int rather than a boolean, and it is sent raw to event.45.
     */
    @Override
    public ServiceTicket hideFromStream(String eventId, int visible, Callback<Callback.Void> callback) {
        ServiceClientProxy client = new ServiceClientProxy(APIUrls.getURL("event.45"));
        return client.doPost(buildParam(new Object[][]{
                {"eventId", eventId},
                {"visible", visible}
        }), callback);
    }

    /**
     * Cursor-paged GET to event.46. Every argument goes in raw, boxed ones included, so a null
     * cursor, size, readLimit, timestamp or filterType reaches buildParam as null and not as the
     * text "null".
     */
    @Override
    public ServiceTicket getEventAndPostList(String eventId, Long cursor, Integer size, Boolean readLimit, Long timestamp,
                                             String publishUid, boolean needEventDetail, Integer filterType, Callback<EventPostResult> callback) {
        ServiceClientProxy client = new ServiceClientProxy(APIUrls.getURL("event.46"));

        return client.doGet(buildParam(new Object[][]{
                {"eventId", eventId},
                {"cursor", cursor},
                {"size", size},
                {"readLimit", readLimit},
                {"timestamp", timestamp},
                {"publishUid", publishUid},
                {"needEventDetail", needEventDetail},
                {"filterType", filterType}
        }), callback);
    }

    /**
     * buildParam is called with no pairs, so the GET to event.47 names no parameters of its own.
     */
    @Override
    public ServiceTicket getCategoryList(Callback<List<EventCategoryVO>> callback) {
        ServiceClientProxy client = new ServiceClientProxy(APIUrls.getURL("event.47"));
        return client.doGet(buildParam(), callback);
    }

    /**
     * Sends categoryId under eventCategory, the same key addEvent uses for its category.
     */
    @Override
    public ServiceTicket updateCategory(String eventId, String categoryId, Callback<Callback.Void> callback) {
        ServiceClientProxy client = new ServiceClientProxy(APIUrls.getURL("event.48"));

        return client.doPost(buildParam(new Object[][]{
                {"eventId", eventId},
                {"eventCategory", categoryId}
        }), callback);
    }

    /**
     * GETs event.49 for a post. types is a list passed whole, before is a primitive boolean, and
     * cursor and size may be null entries.
     */
    @Override
    public ServiceTicket getEventPostEmotions(String postId, Long cursor, Integer size, boolean before, List<String> types, Callback<ResultCursorList<UserVO>> callback) {
        ServiceClientProxy client = new ServiceClientProxy(APIUrls.getURL("event.49"));

        return client.doGet(buildParam(new Object[][]{
                {"postId", postId},
                {"cursor", cursor},
                {"before", before},
                {"types", types},
                {"size", size}
        }), callback);
    }

    /**
     * POSTs the event id and subscribe, under enable, to event.54.
     */
    @Override
    public ServiceTicket setSubscribe(String eventId, boolean subscribe, Callback<Callback.Void> callback) {
        ServiceClientProxy client = new ServiceClientProxy(APIUrls.getURL("event.54"));

        return client.doPost(buildParam(new Object[][]{
                {"eventId", eventId},
                {"enable", subscribe}
        }), callback);
    }

    /**
     * A query sent as a POST to event.55. The reply is typed as a fastjson JSONObject, so the
     * caller reads its fields by key rather than through a model class.
     */
    @Override
    public ServiceTicket isEventSubscribe(String eventId, Callback<JSONObject> callback) {
        ServiceClientProxy client = new ServiceClientProxy(APIUrls.getURL("event.55"));

        return client.doPost(buildParam(new Object[][]{
                {"eventId", eventId}
        }), callback);
    }

    /**
     * Same pairs and the same null handling as the first getFavoriteEvents, but on event.50;
     * getPublicEvents below repeats them on event.51.
     */
    @Override
    public ServiceTicket getCreateEvents(final Integer offset, final Integer size, final Long timestamp, final int sortType, final Callback<ResultList<EventVO>> callback) {
        final ServiceClientProxy client = new ServiceClientProxy(APIUrls.getURL("event.50"));

        return client.doGet(buildParam(new Object[][]{
                {"offset", String.valueOf(offset)},
                {"size", String.valueOf(size)},
                {"sortType", sortType},
                {"timestamp", timestamp == null ? null : String.valueOf(timestamp)}
        }), callback);
    }

    @Override
    public ServiceTicket getPublicEvents(final Integer offset, final Integer size, final Long timestamp, final int sortType, final Callback<ResultList<EventVO>> callback) {
        final ServiceClientProxy client = new ServiceClientProxy(APIUrls.getURL("event.51"));

        return client.doGet(buildParam(new Object[][]{
                {"offset", String.valueOf(offset)},
                {"size", String.valueOf(size)},
                {"sortType", sortType},
                {"timestamp", timestamp == null ? null : String.valueOf(timestamp)}
        }), callback);
    }

    /**
     * POSTs memberUids as a list with one role string for all of them to event.52.
     */
    @Override
    public ServiceTicket setRole(String eventId, List<String> memberUids, String role, Callback<Callback.Void> callback) {
        ServiceClientProxy client = new ServiceClientProxy(APIUrls.getURL("event.52"));
        return client.doPost(buildParam(new Object[][]{
                {"eventId", eventId},
                {"memberUids", memberUids},
                {"role", role}
        }), callback);
    }

    /**
     * The int goes under openType, whereas addEvent sends its open value under the key open.
     */
    @Override
    public ServiceTicket updateOpen(String eventId, int open, Callback<Callback.Void> callback) {
        ServiceClientProxy client = new ServiceClientProxy(APIUrls.getURL("event.53"));

        return client.doPost(buildParam(new Object[][]{
                {"eventId", eventId},
                {"openType", open}
        }), callback);
    }

    /**
     * Sends the post id and essence, under enable, to event.56.
     */
    @Override
    public ServiceTicket setEssence(String eventId, String postId, boolean essence, Callback<Callback.Void> callback) {
        ServiceClientProxy client = new ServiceClientProxy(APIUrls.getURL("event.56"));
        return client.doPost(buildParam(new Object[][]{
                {"eventId", eventId},
                {"postId", postId},
                {"enable", essence}
        }), callback);
    }

    /**
     * sort goes under sortType, the key the list calls use for their sort argument.
     */
    @Override
    public ServiceTicket setSort(String eventId, int sort, Callback<Callback.Void> callback) {
        ServiceClientProxy client = new ServiceClientProxy(APIUrls.getURL("event.57"));
        return client.doPost(buildParam(new Object[][]{
                {"eventId", eventId},
                {"sortType", sort}
        }), callback);
    }

    /**
     * POSTs nick together with the int nickSwitch to event.58.
     */
    @Override
    public ServiceTicket updateEventWithNick(String eventId, String nick, int nickSwitch, Callback<Callback.Void> callback) {
        ServiceClientProxy client = new ServiceClientProxy(APIUrls.getURL("event.58"));
        return client.doPost(buildParam(new Object[][]{
                {"eventId", eventId},
                {"nick", nick},
                {"nickSwitch", nickSwitch},
        }), callback);
    }

    /**
     * Sends postId, commentId, topUser and the enable flag together to event.59.
     */
    @Override
    public ServiceTicket setEventCommentTop(String postId, String commentId, String topUser, boolean enable, Callback<Callback.Void> callback) {
        ServiceClientProxy client = new ServiceClientProxy(APIUrls.getURL("event.59"));
        return client.doPost(buildParam(new Object[][]{
                {"postId", postId},
                {"commentId", commentId},
                {"topUser", topUser},
                {"enable", enable}
        }), callback);
    }

    /**
     * POSTs the event id to event.60 and types the reply as a MemberSignResultVO.
     */
    @Override
    public ServiceTicket signInEvent(String eventId, Callback<MemberSignResultVO> callback) {

        ServiceClientProxy client = new ServiceClientProxy(APIUrls.getURL("event.60"));

        return client.doPost(buildParam(new Object[][]{
                {"eventId", eventId}
        }), callback);
    }


    /**
     * Creates a post from media links rather than files, on event.61. Unlike the other post
     * methods, bizType is a Long, duration and the other numbers go raw instead of through
     * String.valueOf, and no scope or circleId is sent.
     */
    @Override
    public ServiceTicket addEventWithAudioPicLink(String uuid, String eventId, String eventTitle, final String content,
                                                  String picLinks, String audioLink, Long duration, Long time,
                                                  LocationVO location, String extra, Boolean isVotePost, Long bizType,
                                                  Long bizStatus, Callback<FeedVO> callback) {
        ServiceClientProxy client = new ServiceClientProxy(APIUrls.getURL("event.61"));

        return client.doPost(buildParam(new Object[][]{
                {"uuid", uuid},
                {"eventId", eventId},
                {"eventTitle", eventTitle},
                {"content", content},
                {"picLinks", picLinks},
                {"audioLink", audioLink},
                {"duration", duration},
                {"time", time},
                {"location", location},
                {"extra", extra},
                {"isVotePost", isVotePost},
                {"bizType", bizType},
                {"bizStatus", bizStatus}
        }), callback);
    }


    /**
     * Uses the nearby.1 key, the only one in this class outside the event group. latitude and
     * longitude are primitive doubles boxed as Double, and their text form is left to buildParam.
     */
    @Override
    public ServiceTicket getNearByEventList(double latitude, double longitude, int offset, int size, Callback<ResultList<EventVO>> callback) {
        final ServiceClientProxy client = new ServiceClientProxy(APIUrls.getURL("nearby.1"));
        return client.doGet(buildParam(new Object[][]{
                {"latitude", latitude},
                {"longitude", longitude},
                {"offset", offset},
                {"size", size},
                {"", ""}
        }), callback);
    }


    /**
     * GETs event.63 with the int size alone and types the reply as a list of categories with
     * configuration.
     */
    @Override
    public ServiceTicket getEventCategoryPage(int size, Callback<List<EventCategoryWithConfVO>> callback) {
        final ServiceClientProxy client = new ServiceClientProxy(APIUrls.getURL("event.63"));
        return client.doGet(buildParam(new Object[][]{
                {"size", size}
        }), callback);

    }


    /**
     * Passes an empty pair array instead of calling the no-argument buildParam as getCategoryList
     * does; either way the GET to event.64 names no parameters of its own.
     */
    @Override
    public ServiceTicket getEventCategoryList(Callback<List<EventCategoryVO>> callback) {
        final ServiceClientProxy client = new ServiceClientProxy(APIUrls.getURL("event.64"));
        return client.doGet(buildParam(new Object[0][]), callback);
    }


}
