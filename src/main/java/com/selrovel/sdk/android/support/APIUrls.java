/*
 * Maps short service keys of the form group.number to server path fragments and joins those paths
 * onto host prefixes to form request URLs. The public String constants are only keys. The static
 * map urls is filled once by init from the static initializer. Most get...URL methods look a key
 * up in that map and, when a path is found, place a host in front of it: a Settings getter, a
 * fixed literal or a caller-supplied host. The OAuth builders skip the map and join fixed segments
 * onto the OAuth host, while getPath and isOauthUrl parse an existing URL string to read or test
 * its path.
 */
package com.selrovel.sdk.android.support;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Declared final with only a private constructor, so it is never subclassed or instantiated and
 * callers reach everything statically. Apart from the constants, the one piece of shared state is
 * the urls map, which init writes and every map-based builder reads.
 */
public final class APIUrls {

    /**
     * These three OAuth path segments are public and not final, so code anywhere can reassign
     * them. The OAuth builders near the end of the class read the current value on each call, so a
     * reassignment changes every URL they build afterwards. The segments carry no leading slash
     * because those builders insert one through their format pattern, giving for example the OAuth
     * host, a slash, then access_token.
     */
    public static String URL_ACCESS_TOKEN = "access_token";
    public static String URL_AUTHORIZE = "authorize";
    public static String URL_EXCHANGE_WETAO="exchange_we_tao_sso";

    /**
     * Prefix that isOauthUrl tests against the path of a parsed URL. It begins with a slash and
     * has none at the end, so the test is a plain character prefix. The paths /oauth,
     * /oauth/authorize and /oauthx all match, while a path that only contains /oauth further in,
     * such as /api/oauth, does not.
     */
    public static final String OAUTH_PATH = "/oauth";

    /**
     * Keys are short strings made of a group name, a dot and a number, and they are never sent as
     * URLs themselves. Each is only a lookup key into urls, and the path it stands for is whatever
     * init puts for it. A constant with no put in init makes the null-checking builders return
     * null for it.
     */
    public static final String USER_SERVICE_getUserProfile = "user.1";
    public static final String USER_SERVICE_updateUserProfile = "user.2";
    public static final String USER_SERVICE_getUserPage = "user.3";
    public static final String USER_SERVICE_uploadAvatar = "user.4";
    public static final String USER_SERVICE_uploadCover = "user.5";
    public static final String USER_SERVICE_getUserCard = "user.6";
    public static final String USER_SERVICE_refreshScode = "user.7";
    public static final String USER_SERVICE_updateExpressiveCode = "user.8";
    public static final String USER_SERVICE_getInvitationSlogan = "user.9";
    public static final String USER_SERVICE_getInvitationInvite = "user.10";
    public static final String USER_SERVICE_preInvite = "user.11";
    public static final String USER_SERVICE_validate = "user.12";
    public static final String USER_SERVICE_getUTConfiguration = "user.13";
    public static final String USER_SERVICE_sendCodeModifyPhone = "user.14";
    public static final String USER_SERVICE_setLwPassword = "user.15";
    public static final String USER_SERVICE_updateLwPassword = "user.16";
    public static final String USER_SERVICE_modifyPhone = "user.17";
    public static final String USER_SERVICE_sendBindPhoneCode = "user.18";
    public static final String USER_SERVICE_validateBindPhone = "user.19";
    public static final String USER_SERVICE_getUserProfileWithRelationVO = "user.20";
    public static final String USER_SERVICE_newUploadAvatar = "user.21";
    public static final String USER_SERVICE_newUpdateCover = "user.22";
    public static final String USER_SERVICE_getEightPicUserPage = "user.23";
    public static final String USER_SERVICE_updateExtraPic = "user.24";
    public static final String USER_SERVICE_addUserLabels = "user.25";
    public static final String USER_SERVICE_delUserLabels = "user.26";
    /**
     * Message keys are declared out of numeric order, with message.6 second. That is harmless
     * because the map compares whole string values and ignores declaration order. Two constants
     * with equal values would share one map slot, and the later put in init would then decide the
     * path for both.
     */
    public static final String MESSAGE_SERVICE_getConversations = "message.1";
    public static final String MESSAGE_SERVICE_getConversation = "message.6";
    public static final String MESSAGE_SERVICE_getUnreadConversations = "message.2";
    public static final String MESSAGE_SERVICE_getMessage = "message.3";
    public static final String MESSAGE_SERVICE_removeConversation = "message.4";
    public static final String MESSAGE_SERVICE_sendMessage = "message.5";
    public static final String MESSAGE_SERVICE_removeMessage = "message.7";
    public static final String MESSAGE_SERVICE_readMessage = "message.8";
    public static final String MESSAGE_SERVICE_listMessages = "message.9";
    public static final String MESSAGE_SERVICE_sendImageMessage = "message.10";
    public static final String MESSAGE_SERVICE_sendAudioMessage = "message.11";
    public static final String MESSAGE_SERVICE_addConversationParticipant = "message.12";
    public static final String MESSAGE_SERVICE_quitConversation = "message.13";
    public static final String MESSAGE_SERVICE_updateConversationTitle = "message.14";
    public static final String MESSAGE_SERVICE_leaveConversation = "message.15";
    public static final String MESSAGE_SERVICE_comebackConversation = "message.16";
    public static final String MESSAGE_SERVICE_sendDoobleMessage = "message.17";
    public static final String MESSAGE_SERVICE_sendMagicFaceMessage = "message.18";
    public static final String MESSAGE_SERVICE_createConversation = "message.19";
    public static final String MESSAGE_SERVICE_clearConversation = "message.20";
    public static final String MESSAGE_SERVICE_getConversationBaseInfo = "message.21";
    public static final String MESSAGE_SERVICE_messageReceived = "message.22";
    public static final String MESSAGE_SERVICE_listUnreadMessages = "message.23";
    public static final String MESSAGE_SERVICE_resetConversations = "message.24";
    public static final String MESSAGE_SERVICE_joinConversation = "message.25";
    public static final String MESSAGE_SERVICE_resetConversation = "message.26";
    public static final String MESSAGE_SERVICE_sendMiniImageMessage = "message.27";
    public static final String MESSAGE_SERVICE_sendMiniDoobleMessage = "message.28";
    public static final String MESSAGE_SERVICE_sendMiniMagicFaceMessage = "message.29";
    public static final String MESSAGE_SERVICE_sendMiniAudioMessage = "message.30";
    public static final String MESSAGE_SERVICE_sendMiniLocationMessage = "message.31";
    public static final String MESSAGE_SERVICE_sendMiniTextMessage = "message.32";
    public static final String MESSAGE_SERVICE_kickParticipant = "message.33";
    public static final String MESSAGE_SERVICE_saveToAddressbook = "message.34";
    public static final String MESSAGE_SERVICE_listFromAddressbook = "message.35";
    public static final String MESSAGE_SERVICE_removeFromAddressbook = "message.36";
    public static final String MESSAGE_SERVICE_shareImageMessage = "message.37";
    public static final String MESSAGE_SERVICE_setNickname = "message.38";
    public static final String MESSAGE_SERVICE_removeNickname = "message.39";
    public static final String MESSAGE_SERVICE_getNickname = "message.40";
    public static final String MESSAGE_SERVICE_listNicknames = "message.41";
    public static final String MESSAGE_SERVICE_sendMiniNamecardMessage = "message.42";
    public static final String MESSAGE_SERVICE_sendNamecardMessage = "message.43";
    public static final String MESSAGE_SERVICE_sendMiniVoipMessage = "message.44";
    public static final String MESSAGE_SERVICE_messageSynced = "message.45";
    public static final String MESSAGE_SERVICE_sharePubMessage = "message.46";
    public static final String MESSAGE_SERVICE_shareMiniImageMessage = "message.47";
    public static final String MESSAGE_SERVICE_listMagicFaces = "message.48";
    public static final String MESSAGE_SERVICE_listMyFaces = "message.49";
    public static final String MESSAGE_SERVICE_messageReadAckReceived = "message.50";
    public static final String MESSAGE_SERVICE_sendMiniLinkMessage = "message.51";
    public static final String MESSAGE_SERVICE_openInviteLimit = "message.52";
    public static final String MESSAGE_SERVICE_closeInviteLimit = "message.53";
    public static final String MESSAGE_SERVICE_refreshScode = "message.54";
    public static final String MESSAGE_SERVICE_getInvitor = "message.55";
    public static final String MESSAGE_SERVICE_setAnnouncement = "message.56";
    public static final String MESSAGE_SERVICE_turnMessageToFriends = "message.57";
    public static final String MESSAGE_SERVICE_voiceRecognize = "message.58";
    public static final String MESSAGE_SERVICE_sendMiniVideoMessage = "message.59";
    public static final String MESSAGE_SERVICE_sendMiniCustomEmotionMessage = "message.60";
    public static final String MESSAGE_SERVICE_sendLaiCardMessage = "message.61";
    public static final String MESSAGE_SERVICE_drawlucky = "message.62";
    public static final String MESSAGE_SERVICE_shareMediaSend = "message.63";
    public static final String MESSAGE_SERVICE_batchSendTextMessage = "message.64";
    public static final String MESSAGE_SERVICE_batchSendVideoMessage = "message.65";
    public static final String MESSAGE_SERVICE_batchSendAudioMessage = "message.66";
    public static final String MESSAGE_SERVICE_batchSendImageMessage = "message.67";
    public static final String MESSAGE_SERVICE_batchSendLaicardMessage = "message.68";
    public static final String MESSAGE_SERVICE_sendEventCard = "message.69";
    /**
     * The oto create, remove and momo keys resolve in init to short paths under /s/ rather than
     * /message/. A key's group prefix therefore says nothing about which path tree it lands in.
     */
    public static final String MESSAGE_SERVICE_createOtoConversation = "message.70";
    public static final String MESSAGE_SERVICE_momoRemove = "message.71";
    public static final String MESSAGE_SERVICE_getConversationId = "message.72";
    public static final String MESSAGE_SERVICE_momoOtoCreate = "message.73";
    public static final String MESSAGE_SERVICE_sendMiniVoipVoiceMessage = "message.74";
    public static final String MESSAGE_SERVICE_sendMiniDynamicImageMessage = "message.75";
    public static final String MESSAGE_SERVICE_getAddressBookList = "message.76";
    public static final String MESSAGE_SERVICE_sendBatchBurnImage = "message.77";
    public static final String MESSAGE_SERVICE_getShareUrl = "message.78";
    public static final String MESSAGE_SERVICE_sendBatchBurnText = "message.79";
    public static final String MESSAGE_SERVICE_deleteBactAck = "message.80";
    public static final String MESSAGE_SERVICE_reportReadTime = "message.81";
    public static final String MESSAGE_SERVICE_saveMessage = "message.82";
    public static final String MESSAGE_SERVICE_getReceiverReadTime = "message.83";
    /**
     * init registers this key with the same path as MESSAGE_SERVICE_createConversation. The map
     * keeps two separate entries with equal values, so looking up either key yields that one path.
     */
    public static final String MESSAGE_SERVICE_createPrivateConversation = "message.84";
    public static final String MESSAGE_SERVICE_storeChangeAck = "message.85";
    public static final String MESSAGE_SERVICE_reportEnter ="message.86";


    /**
     * Feed keys, with feed.2 and feed.3 declared before feed.1. getPostsFlow, the last of them, is
     * registered in init under an /event/ path, another case where the key group and the path tree
     * differ.
     */
    public static final String FEED_SERVICE_getCirclePosts = "feed.2";
    public static final String FEED_SERVICE_getIncomingPosts = "feed.3";
    public static final String FEED_SERVICE_getMainPosts = "feed.1";
    public static final String FEED_SERVICE_getEventPosts = "feed.4";
    public static final String FEED_SERVICE_getUserPosts = "feed.5";
    public static final String FEED_SERVICE_getMainFeeds = "feed.6";
    public static final String FEED_SERVICE_getMainPheromones = "feed.7";
    public static final String FEED_SERVICE_getPostsFlow = "feed.8";

    /**
     * setTop and setToTop are different keys with different paths. setTop resolves to
     * /event/post/set/top and setToTop to /event/set/event/top. Because both lookups succeed,
     * exchanging them at a call site would target the other resource without any error.
     */
    public static final String EVENT_SERVICE_setTop = "event.35";
    public static final String EVENT_SERVICE_setToTop = "event.43";
    /**
     * Its path is the same /event/update/nick that updateEventWithNick resolves to, so the two
     * keys build identical URLs even though their names and values differ.
     */
    public static final String EVENT_SERVICE_updateHideNameEvent = "event.44";
    public static final String EVENT_SERVICE_hideFromStream = "event.45";
    public static final String EVENT_SERVICE_postList = "event.46";
    public static final String EVENT_SERVICE_categoryList = "event.47";
    public static final String EVENT_SERVICE_updateCategory = "event.48";
    public static final String EVENT_SERVICE_getEventPostEmotions = "event.49";
    public static final String EVENT_SERVICE_setSubscribe = "event.54";
    public static final String EVENT_SERVICE_isSubscribe = "event.55";
    public static final String EVENT_SERVICE_getCreateList = "event.50"; // 获取我创建的群组
    public static final String EVENT_SERVICE_getPublicList = "event.51"; // 公开群
    public static final String EVENT_SERVICE_setRole = "event.52"; // 设置角色
    public static final String EVENT_SERVICE_updateOpen = "event.53"; // 设置是否公开
    public static final String EVENT_SERVICE_setEssence = "event.56"; // 设置精华帖子
    public static final String EVENT_SERVICE_setSort = "event.57"; //设置帖子排序
    public static final String EVENT_SERVICE_updateEventWithNick = "event.58"; //更新群名字 带nickname的返回
    public static final String EVENT_SERVICE_setEventCommentTop = "event.59"; //设置评论置顶
    public static final String EVENT_SERVICE_signInEvent = "event.60"; //签到
    public static final String EVENT_SERVICE_addPostWithAudioPicLink = "event.61"; //带音视频图片链接的发帖
    public static final String EVENT_SERVICE_getUserEventPost = "event.62"; //获取用户当前群下面的帖子
    public static final String EVENT_SERVICE_getCategoryPage = "event.63"; //获取群首页
    public static final String EVENT_SERVICE_listCategorySquare = "event.64";

    /**
     * Circle keys, with circle.1 (getCircles) declared second. init registers them next to each
     * other, with one event key put in the same block.
     */
    public static final String CIRCLE_SERVICE_addCircle = "circle.2";
    public static final String CIRCLE_SERVICE_getCircles = "circle.1";
    public static final String CIRCLE_SERVICE_removeCircle = "circle.3";
    public static final String CIRCLE_SERVICE_renameCircle = "circle.4";

    /**
     * Notification keys. getNotificationsByCursor resolves to a list_timestamp path, and the two
     * delete keys resolve to /notification/delete/one and /notification/delete/all.
     */
    public static final String NOTIFICATION_SERVICE_disableFriendNotification = "notification.2";
    public static final String NOTIFICATION_SERVICE_getFriendNotifications = "notification.1";
    public static final String NOTIFICATION_SERVICE_enableFriendNotification = "notification.3";
    public static final String NOTIFICATION_SERVICE_getNotifications = "notification.4";
    public static final String NOTIFICATION_SERVICE_getNotificationForFriends = "notification.5";
    public static final String NOTIFICATION_SERVICE_cleanNotificationForFriends = "notification.6";
    public static final String NOTIFICATION_SERVICE_getNotificationsByCursor = "notification.7";
    public static final String NOTIFICATION_SERVICE_deleteOneNotification = "notification.8";
    public static final String NOTIFICATION_SERVICE_deleteAllNotification = "notification.9";

    /**
     * Remind group with two keys, mapping to /remind/unread and /remind/reset.
     */
    public static final String REMIND_SERVICE_getUnreadRemind = "remind.1";
    public static final String REMIND_SERVICE_resetRemind = "remind.2";

    /**
     * Relationship keys. Map lookups compare whole strings, so relationship.1 and relationship.11
     * never collide even though one value is a prefix of the other. The same holds for every
     * numbered group here.
     */
    public static final String RELATIONSHIP_SERVICE_getFriend = "relationship.1";
    public static final String RELATIONSHIP_SERVICE_listFriend = "relationship.2";
    public static final String RELATIONSHIP_SERVICE_getCommonFriends = "relationship.3";
    public static final String RELATIONSHIP_SERVICE_getRecommandPersons = "relationship.4";
    public static final String RELATIONSHIP_SERVICE_getFriendsInCircle = "relationship.5";
    public static final String RELATIONSHIP_SERVICE_addFriend = "relationship.6";
    public static final String RELATIONSHIP_SERVICE_removeFriends = "relationship.7";
    public static final String RELATIONSHIP_SERVICE_addFriendToCircles = "relationship.8";
    public static final String RELATIONSHIP_SERVICE_addFriendsToCircle = "relationship.9";
    public static final String RELATIONSHIP_SERVICE_removeFriendsFromCircle = "relationship.11";
    public static final String RELATIONSHIP_SERVICE_getFriendBlacklist = "relationship.12";
    public static final String RELATIONSHIP_SERVICE_moveFriendsToBlacklist = "relationship.13";
    public static final String RELATIONSHIP_SERVICE_removeFriendsFromBlacklist = "relationship.14";
    public static final String RELATIONSHIP_SERVICE_getFollowings = "relationship.15";
    public static final String RELATIONSHIP_SERVICE_addEventMemberToCircle = "relationship.16";
    public static final String RELATIONSHIP_SERVICE_removeRecommandPerson = "relationship.17";
    public static final String RELATIONSHIP_SERVICE_getFriends = "relationship.18";
    public static final String RELATIONSHIP_SERVICE_addFriendWithRemark = "relationship.19";
    public static final String RELATIONSHIP_SERVICE_addFriendDirectly = "relationship.20";
    public static final String RELATIONSHIP_SERVICE_markFriendStar = "relationship.21";
    public static final String RELATIONSHIP_SERVICE_requestFriend = "relationship.22";
    public static final String RELATIONSHIP_SERVICE_establishFriend = "relationship.23";
    public static final String RELATIONSHIP_SERVICE_postStrangerMessge = "relationship.24";
    public static final String RELATIONSHIP_SERVICE_pullStrangerMessge = "relationship.25";
    public static final String RELATIONSHIP_SERVICE_pullSystemRecommend = "relationship.26";
    public static final String RELATIONSHIP_SERVICE_ignoreSystemRecommend = "relationship.27";
    public static final String RELATIONSHIP_SERVICE_triggerMayKnow = "relationship.28";

    /**
     * Post keys. Because init passes each constant rather than a repeated literal, changing a
     * value here moves its entry along with it. A new value clashes only if it equals another
     * constant's value, in which case the later put overwrites the earlier one.
     */
    public static final String POST_SERVICE_addPost = "post.1";
    public static final String POST_SERVICE_addPostWithPic = "post.13";
    public static final String POST_SERVICE_forwardPost = "post.2";
    public static final String POST_SERVICE_removePost = "post.3";
    public static final String POST_SERVICE_hidePost = "post.4";
    public static final String POST_SERVICE_addEmotion = "post.6";
    public static final String POST_SERVICE_getPostEmotions = "post.7";
    public static final String POST_SERVICE_getPostDetail = "post.8";
    public static final String POST_SERVICE_getPostAudiences = "post.9";
    public static final String POST_SERVICE_getPostComments = "post.10";
    public static final String POST_SERVICE_addComment = "post.11";
    public static final String POST_SERVICE_removeComment = "post.12";
    public static final String POST_SERVICE_getPosts = "post.14";
    public static final String POST_SERVICE_sharePost = "post.15";
    public static final String POST_SERVICE_unsharePost = "post.16";
    public static final String POST_SERVICE_getShareUsers = "post.17";
    public static final String POST_SERVICE_addPostWithPicAndAudio = "post.18";
    public static final String POST_SERVICE_hideUserAllPost = "post.19";
    public static final String POST_SERVICE_addPostWithPics = "post.20";
    public static final String POST_SERVICE_sharePubMessage = "post.21";
    public static final String POST_SERVICE_addPostWithLink = "post.22";
    public static final String POST_SERVICE_addWithVideo = "post.23"; //带视频帖子
    public static final String POST_SERVICE_addWithMusic = "post.24"; //带音乐帖子
    public static final String POST_SERVICE_removePostEmotion = "post.25"; //取消表情
    public static final String POST_SERVICE_addPostWithAudioPicLink = "post.26"; //带音视频图片链接的发帖
    public static final String POST_SERVICE_getPicAndPostNum = "post.27"; //获取图文数量


    /**
     * The event group is split into two blocks, and together they form one key space. event.35 and
     * event.43 to event.64 are taken by the earlier block, so a key added here must avoid those
     * numbers as well as the ones in this block.
     */
    public static final String EVENT_SERVICE_addEvent = "event.1";
    public static final String EVENT_SERVICE_getEvent = "event.2";
    public static final String EVENT_SERVICE_getEvents = "event.3";
    public static final String EVENT_SERVICE_checkin = "event.4";
    public static final String EVENT_SERVICE_invite_checkin = "event.9";
    public static final String EVENT_SERVICE_checkout = "event.5";
    public static final String EVENT_SERVICE_members = "event.6";
    public static final String EVENT_SERVICE_addPost = "event.7";
    public static final String EVENT_SERVICE_addPostWithPic = "event.8";
    public static final String EVENT_SERVICE_updateEvent = "event.10";
    public static final String EVENT_SERVICE_addScore = "event.11";
    public static final String EVENT_SERVICE_recommend = "event.12";
    public static final String EVENT_SERVICE_addFavorite = "event.13";
    public static final String EVENT_SERVICE_removeFavorite = "event.14";
    public static final String EVENT_SERVICE_getFavoriteEvents = "event.15";
    public static final String EVENT_SERVICE_remove = "event.16";
    public static final String EVENT_SERVICE_checkinByCode = "event.17";
    public static final String EVENT_SERVICE_checkinByIdAndCode = "event.29";
    public static final String EVENT_SERVICE_getByCode = "event.18";
    public static final String EVENT_SERVICE_listFollowers = "event.19";
    public static final String EVENT_SERVICE_addPostWithPicAndAudio = "event.20";
    public static final String EVENT_SERVICE_updateEventCover = "event.21";
    public static final String EVENT_SERVICE_kickout = "event.22";
    public static final String EVENT_SERVICE_addVoice = "event.23";
    public static final String EVENT_SERVICE_listVoices = "event.24";
    public static final String EVENT_SERVICE_voiceRecall = "event.25";
    public static final String EVENT_SERVICE_updatePostors = "event.26";
    public static final String EVENT_SERVICE_listPostors = "event.27";
    public static final String EVENT_SERVICE_addPostWithPics = "event.28";
    public static final String EVENT_SERVICE_invite_pass = "event.30";
    public static final String EVENT_SERVICE_invite_ignore = "event.31";
    public static final String EVENT_SERVICE_refreshScode = "event.32";
    public static final String EVENT_SERVICE_eventPostRemove = "event.33";
    public static final String EVENT_SERVICE_updateSetting = "event.34";
    public static final String EVENT_SERVICE_apply = "event.36";
    public static final String EVENT_SERVICE_approve = "event.37";
    public static final String EVENT_SERVICE_notificationList = "event.38";
    public static final String EVENT_SERVICE_applyRequestList = "event.39";
    public static final String EVENT_SERVICE_listSharedEvent = "event.40";
    public static final String EVENT_SERVICE_whiteList = "event.41";
    public static final String EVENT_SERVICE_setAdmin = "event.42";


    /**
     * Search keys. newEventSearch, eventMember and hot_words resolve to .php script paths. The
     * builder a caller picks decides only the host placed in front of the path, never which path
     * is used.
     */
    public static final String SEARCH_SERVICE_user = "search.1";
    public static final String SEARCH_SERVICE_feed = "search.2";
    public static final String SEARCH_SERVICE_event = "search.3";
    public static final String SEARCH_SERVICE_newEventSearch = "search.4";
    public static final String SEARCH_SERVICE_eventMember = "search.5";
    public static final String SEARCH_SERVICE_hot_words = "search.6";

    /**
     * Uses the internal prefix with a number that no INTERNAL_SERVICE constant here takes, so the
     * two cannot collide in the map. init registers it near the end of the method, right after the
     * external share entries.
     */
    public static final String MTOP_APP_URL = "internal.68";

    /**
     * external.7 and external.8 continue the numbering of the external.1 to external.6 keys
     * declared further down. All eight therefore share one group and must keep distinct numbers.
     */
    public static final String EXTERANL_SERVICE_shareCommonMessage = "external.7"; //分享图文到客户端消息
    public static final String EXTERANL_SERVICE_shareChannelList = "external.8"; //分享图文到客户端时，支持的分享渠道列表
    /**
     * The single forward key. init maps it to /forward/forward/message2post.
     */
    public static final String FORWARD_SERVICE_forward2post = "forward.1"; //分享内部消息


    /**
     * The internal group is the largest, and its numbers are declared out of order: internal.106
     * precedes internal.95. internal.68, internal.87 and internal.88 belong to constants with
     * other name prefixes declared elsewhere in the class. A new internal key has to avoid all of
     * these values.
     */
    public static final String INTERNAL_SERVICE_invite = "internal.1";
    public static final String INTERNAL_SERVICE_bindMobile = "internal.2";
    public static final String INTERNAL_SERVICE_uploadAddressBook = "internal.3";
    public static final String INTERNAL_SERVICE_syncAddressBook = "internal.4";
    public static final String INTERNAL_SERVICE_addFeedback = "internal.5";
    public static final String INTERNAL_SERVICE_getFeedbacks = "internal.22";
    public static final String INTERNAL_SERVICE_getMobileRemindSettings = "internal.6";
    public static final String INTERNAL_SERVICE_updateMobileRemindSettings = "internal.7";
    public static final String INTERNAL_SERVICE_getUnreadRemindForSettings = "internal.8";
    public static final String INTERNAL_SERVICE_withAddressBook = "internal.9";
    public static final String INTERNAL_SERVICE_resetPassword = "internal.10";
    public static final String INTERNAL_SERVICE_findPassword = "internal.11";
    public static final String INTERNAL_SERVICE_mobileRegister = "internal.12";
    public static final String INTERNAL_SERVICE_isWeakPassword = "internal.13";
    public static final String INTERNAL_SERVICE_mergeUserCircle = "internal.14";
    public static final String INTERNAL_SERVICE_sendResetPhoneCode = "internal.15";
    public static final String INTERNAL_SERVICE_validateResetPhoneCode = "internal.16";
    public static final String INTERNAL_SERVICE_userActionCollect = "internal.17";
    public static final String INTERNAL_SERVICE_getVersion = "internal.18";
    public static final String INTERNAL_SERVICE_sendVerifyEmail = "internal.19";
    public static final String INTERNAL_SERVICE_nearbyEvents = "internal.20";
    public static final String INTERNAL_SERVICE_getBanners = "internal.21";
    public static final String INTERNAL_SERVICE_getRecommand = "internal.23";
    public static final String INTERNAL_SERVICE_nearbyPosts = "internal.24";
    public static final String INTERNAL_SERVICE_getConfig = "internal.25";
    public static final String INTERNAL_SERVICE_reportCrash = "internal.26";
    public static final String INTERNAL_SERVICE_listLwForHavana = "internal.27";
    public static final String INTERNAL_SERVICE_activateHavana = "internal.28";
    public static final String INTERNAL_SERVICE_havanaToLw = "internal.29";
    public static final String INTERNAL_SERVICE_lwToHavana = "internal.30";
    public static final String INTERNAL_SERVICE_isActivated = "internal.31";
    public static final String INTERNAL_SERVICE_isBindMobile = "internal.32";
    public static final String INTERNAL_SERVICE_bindUserMobile = "internal.33";
    public static final String INTERNAL_SERVICE_isBindAccount = "internal.34";
    public static final String INTERNAL_SERVICE_listFriend = "internal.35";
    public static final String INTERNAL_SERVICE_loginByQRCode = "internal.36";
    public static final String INTERNAL_SERVICE_listAddressBookFriend = "internal.37";
    public static final String INTERNAL_SERVICE_subscribe = "internal.38";
    public static final String INTERNAL_SERVICE_unsubscribe = "internal.39";
    public static final String INTERNAL_SERVICE_searchVenues = "internal.40";
    public static final String INTERNAL_SERVICE_getCheckinUser = "internal.41";
    public static final String INTERNAL_SERVICE_updateAliasName = "internal.42";
    public static final String INTERNAL_SERVICE_cmnsGet = "internal.43";
    public static final String INTERNAL_SERVICE_listSession = "internal.44";
    public static final String INTERNAL_SERVICE_getSession = "internal.45";
    public static final String INTERNAL_SERVICE_lpnReceived = "internal.46";
    public static final String INTERNAL_SERVICE_getTaobaoProfile = "internal.47";
    public static final String INTERNAL_SERVICE_waveFriends = "internal.48";
    public static final String INTERNAL_SERVICE_contactbackup = "internal.49";
    public static final String INTERNAL_SERVICE_contactrecover = "internal.50";
    public static final String INTERNAL_SERVICE_contactchange = "internal.51";
    public static final String INTERNAL_SERVICE_hasUploadAddressbook = "internal.52";
    public static final String INTERNAL_SERVICE_deviceSync = "internal.53";
    public static final String INTERNAL_SERVICE_blockUser = "internal.54";
    public static final String INTERNAL_SERVICE_unblockUser = "internal.55";
    public static final String INTERNAL_SERVICE_blockSearch = "internal.56";
    public static final String INTERNAL_SERVICE_blockPostShare = "internal.57";
    public static final String INTERNAL_SERVICE_getBlockUserList = "internal.58";
    public static final String INTERNAL_SERVICE_getHideUserList = "internal.59";
    public static final String INTERNAL_SERVICE_isBlockPostShare = "internal.60";
    public static final String INTERNAL_SERVICE_hideUser = "internal.61";
    public static final String INTERNAL_SERVICE_unhideUser = "internal.62";
    public static final String INTERNAL_SERVICE_getAggregationSession = "internal.63";
    public static final String INTERNAL_SERVICE_getDynamicVersion = "internal.64";
    public static final String INTERNAL_SERVICE_incrementAddressBook = "internal.65";
    public static final String INTERNAL_SERVICE_onlySmFriend = "internal.66";
    public static final String INTERNAL_SERVICE_isOnlySmFriend = "internal.67";
    public static final String INTERNAL_SERVICE_getSMSTextTemplate = "internal.69";
    public static final String INTERNAL_SERVICE_matchSelrovelUser = "internal.70";
    public static final String INTERNAL_SERVICE_getSessionByConverstartId = "internal.71";
    public static final String INTERNAL_SERVICE_shareFriend = "internal.72";
    public static final String INTERNAL_SERVICE_shareJoinedEvent = "internal.73";
    public static final String INTERNAL_SERVICE_shareConcernedPubAccount = "internal.74";
    public static final String INTERNAL_SERVICE_shareAuthority = "internal.75";
    /**
     * Declared among lower numbers but valued internal.106. Its path sits under
     * /internal/usersetting with the other sharing and privacy settings.
     */
    public static final String INTERNAL_SERVICE_autoAddContactFriends = "internal.106";
    public static final String INTERNAL_SERVICE_privacySettings = "internal.95";
    public static final String INTERNAL_SERVICE_sharePost2Stranger = "internal.96";
    /**
     * Two URL-check variants with separate paths, /internal/checkurl and /internal/checkurlv2. The
     * url_check group further down is a different pair of keys with its own paths.
     */
    public static final String INTERNAL_SERVICE_checkUrlIsWriteList = "internal.81";
    public static final String INTERNAL_SERVICE_checkurlv2 = "internal.82";
    public static final String INTERNAL_SERVICE_getDeviceFinger = "internal.83";
    public static final String INTERNAL_SERVICE_listSharedFriends = "internal.84";
    public static final String INTERNAL_SERVICE_requestFriend = "internal.85";
    public static final String INTERNAL_SERVICE_acceptFriend = "internal.86";
    public static final String INTERNAL_SERVICE_listNeighours = "internal.79";
    public static final String INTERNAL_SERVICE_updateLocation = "internal.80";
    public static final String INTERNAL_SERVICE_choujiang = "internal.89";
    public static final String INTERNAL_SERVICE_createGroup = "internal.99";
    public static final String INTERNAL_SERVICE_LBSMAP_search = "internal.100";
    public static final String INTERNAL_SERVICE_LBSMAP_around = "internal.101";
    public static final String INTERNAL_SERVICE_LBSMAP_polygon = "internal.102";
    public static final String INTERNAL_SERVICE_LBSMAP_id = "internal.103";
    public static final String INTERNAL_SERVICE_groupMappingFriend = "internal.104";
    public static final String INTERNAL_SERVICE_groupClearMember = "internal.105";
    public static final String INTERNAL_SERVICE_didRegister = "internal.107";
    public static final String INTERNAL_SERVICE_didUnregister = "internal.108";
    public static final String INTERNAL_SERVICE_lwSession_delete = "internal.109";
    public static final String INTERNAL_SERVICE_getWatermarkList = "internal.110";
    public static final String INTERNAL_SERVICE_loginCheckPhone = "internal.92";
    public static final String INTERNAL_SERVICE_loginSendCode = "internal.93";
    public static final String INTERNAL_SERVICE_loginBindPhone = "internal.94";
    public static final String INTERNAL_SERVICE_registerSendCode = "internal.90";
    public static final String INTERNAL_SERVICE_registerValidateCode = "internal.91";
    public static final String INTERNAL_SERVICE_validate_count = "internal.98";
    public static final String INTERNAL_SERVICE_report = "internal.97";
    public static final String INTERNAL_SERVICE_alipaygift_show="internal.111";
    public static final String INTERNAL_SERVICE_getAlipayUserInfo="internal.112";
    public static final String INTERNAL_SERVICE_bindNewAlipay="internal.113";
    public static final String INTERNAL_SERVICE_bindDefaultAlipay="internal.114";
    public static final String INTERNAL_SERVICE_getPayParams="internal.115";
    public static final String INTERNAL_SERVICE_matchContactSelrovelUser="internal.116";
    public static final String INTERNAL_SERVICE_getEggList="internal.117";
    //--session_setting--start---//
    public static final String INTERNAL_SERVICE_getAgg = "internal.118";
    /**
     * This and the neighbouring key are set apart by the session_setting markers, and init repeats
     * the same markers around their puts. All three resolve under /internal/lwsession.
     */
    public static final String INTERNAL_SERVICE_session_setting = "internal.119";
    public static final String INTERNAL_SERVICE_sync_settings = "internal.120";
    //--session_setting--end---//
    public static final String INTERNAL_SERVICE_lwGift="internal.121";
    /**
     * The internal keys from here to the end of the group carry the highest internal numbers,
     * internal.121 to internal.129. They are all registered near the end of init rather than
     * alongside the lower internal keys.
     */
    public static final String INTERNAL_SERVICE_unbindAlipay="internal.122";
    public static final String INTERNAL_SERVICE_momoClear="internal.123";
    public static final String INTERNAL_SERVICE_acceptFriendFromStory="internal.124";
    public static final String INTERNAL_SERVICE_getAuthInfo="internal.125";
    public static final String INTERNAL_SERVICE_discovery="internal.126";
    public static final String INTERNAL_SERVICE_authSgin="internal.127";
    public static final String INTERNAL_SERVICE_alipayBind="internal.128";
    public static final String INTERNAL_SERVICE_alipayUnbind="internal.129";



    /**
     * Upload keys resolve to short file-type paths such as /image.json. getUploadURL places the
     * upload host in front of them, while getURL would place the API host in front of the same
     * path, because the map itself stores no host.
     */
    public static final String UPLOAD_SERVICE_uploadPostImage = "upload.1";
    public static final String UPLOAD_SERVICE_uploadAudio = "upload.2";
    public static final String UPLOAD_SERVICE_uploadImage = "upload.3";
    public static final String UPLOAD_SERVICE_uploadMp4 = "upload.4";
    public static final String UPLOAD_SERVICE_uploadVideo = "upload.5";


    /**
     * Album keys, registered in init in the same numeric order as they are declared.
     */
    public static final String ALBUM_SERVICE_getCount = "album.1";
    public static final String ALBUM_SERVICE_getPhotoDetail = "album.2";
    public static final String ALBUM_SERVICE_list = "album.3";
    public static final String ALBUM_SERVICE_listComment = "album.4";
    public static final String ALBUM_SERVICE_listPhoto = "album.5";
    public static final String ALBUM_SERVICE_addPhotoComment = "album.6";
    public static final String ALBUM_SERVICE_removePhotoComment = "album.7";

    /**
     * A group with a single key, which init maps to /internal/sip_message/send.
     */
    public static final String VOIP_MESSAGE_SERVICE_sendSipMessage = "voip_message.1";

    /**
     * Named as their own emotion group but valued in the internal key space, so they count against
     * internal numbers. No INTERNAL_SERVICE constant reuses internal.87 or internal.88.
     */
    public static final String INTERNAL_EMOTION_SERVICE_getLatestPackageTime = "internal.88";
    public static final String INTERNAL_EMOTION_SERVICE_getEmotionPackageList = "internal.87";

    /**
     * Public-platform keys. pubplatform.6 to pubplatform.10 are declared in reverse order, which
     * the map ignores. init registers them under the short /pp prefix.
     */
    public static final String PUBPLATFORM_SERVICE_listFavorites = "pubplatform.1";
    public static final String PUBPLATFORM_SERVICE_favorite = "pubplatform.2";
    public static final String PUBPLATFORM_SERVICE_unFavorite = "pubplatform.3";
    public static final String PUBPLATFORM_SERVICE_search = "pubplatform.4";
    public static final String PUBPLATFORM_SERVICE_get = "pubplatform.5";
    public static final String PUBPLATFORM_SERVICE_getMsg = "pubplatform.10";
    public static final String PUBPLATFORM_SERVICE_listMsg = "pubplatform.9";
    public static final String PUBPLATFORM_SERVICE_listSharedMsg = "pubplatform.8";
    public static final String PUBPLATFORM_SERVICE_sendAudio = "pubplatform.7";
    public static final String PUBPLATFORM_SERVICE_sendMessage = "pubplatform.6";
    public static final String PUBPLATFORM_SERVICE_sendNamecard = "pubplatform.11";
    public static final String PUBPLATFORM_SERVICE_sendLocation = "pubplatform.12";
    public static final String PUBPLATFORM_SERVICE_messageReceived = "pubplatform.13";
    public static final String PUBPLATFORM_SERVICE_listUnreadMsg = "pubplatform.14";
    public static final String PUBPLATFORM_SERVICE_sendMagicFaceMessage = "pubplatform.15";
    public static final String PUBPLATFORM_SERVICE_listRecomends = "pubplatform.16";
    public static final String PUBPLATFORM_SERVICE_listSharedPubAccount = "pubplatform.17";
    public static final String PUBPLATFORM_SERVICE_getMenu = "pubplatform.18";
    public static final String PUBPLATFORM_SERVICE_clickMenuButton = "pubplatform.19";
    public static final String PUBPLATFORM_SERVICE_sendVideo = "pubplatform.20";
    public static final String PUBPLATFORM_SERVICE_getListMenu = "pubplatform.21";
    public static final String PUBPLATFORM_SERVICE_getEventId = "pubplatform.22";
    public static final String PUBPLATFORM_SERVICE_getPubIdByEventId = "pubplatform.23";
    public static final String PUBPLATFORM_SERVICE_sendEventButtonMessage = "pubplatform.24";
    public static final String PUBPLATFORM_SERVICE_getSubscribeTipStatus = "pubplatform.25";
    public static final String PUBPLATFORM_SERVICE_updateSubscribeTipStatus = "pubplatform.26";

    /**
     * Cloud album keys. share2post and share2privatemsg resolve to share4post and share4Privatemsg
     * paths, the second with a capital P. The builders copy paths verbatim, so that spelling
     * reaches the URL exactly as written.
     */
    public static final String CLOUDALBUM_SERVICE_auth = "cloudalbum.1";
    public static final String CLOUDALBUM_SERVICE_updatepwd = "cloudalbum.2";
    public static final String CLOUDALBUM_SERVICE_getpwd = "cloudalbum.3";
    public static final String CLOUDALBUM_SERVICE_listphoto = "cloudalbum.4";
    public static final String CLOUDALBUM_SERVICE_share2post = "cloudalbum.5";
    public static final String CLOUDALBUM_SERVICE_share2privatemsg = "cloudalbum.6";

    public static final String EXTERNAL_SERVICE_shareLinkPost = "external.1"; //分享链接至帖子
    public static final String EXTERNAL_SERVICE_shareImagePost = "external.2"; //分享图文至帖子
    public static final String EXTERNAL_SERVICE_shareLinkMessage = "external.3"; //分享链接至消息
    public static final String EXTERNAL_SERVICE_shareImageMessage = "external.4"; //分享图文至消息
    public static final String EXTERNAL_SERVICE_shareMediaPost = "external.5"; //分享音视频至帖子
    public static final String EXTERNAL_SERVICE_shareMediaMessage = "external.6"; //分享音视频至消息

    /**
     * Butterfly keys, each mapped to a path under /butterfly.
     */
    public static final String BUTTERFLY_SERVICE_add = "butterfly.1";
    public static final String BUTTERFLY_SERVICE_addwithaudio = "butterfly.2";
    public static final String BUTTERFLY_SERVICE_get = "butterfly.3";
    public static final String BUTTERFLY_SERVICE_catch = "butterfly.4";


    /**
     * Knock keys resolve to paths under /stepping_stone, the same prefix that user.25 and user.26
     * use. So a path prefix does not identify a key group either.
     */
    public static final String KNOCK_SERVICE_getKnockPeopleList = "knock.1";
    public static final String KNOCK_SERVICE_getKnockPeopleInfo = "knock.2";
    public static final String KNOCK_SERVICE_getUserSetting = "knock.3";
    public static final String KNOCK_SERVICE_updateUserSetting = "knock.4";
    public static final String KNOCK_SERVICE_getDefaultKnockingQuestions = "knock.5";
    public static final String KNOCK_SERVICE_getUserKnockQuestions = "knock.6";
    public static final String KNOCK_SERVICE_addKnockingQuestions = "knock.7";
    public static final String KNOCK_SERVICE_updateKnockingQuestions = "knock.8";
    public static final String KNOCK_SERVICE_submitAnswer = "knock.9";
    public static final String KNOCK_SERVICE_getKnockHistory = "knock.10";
    public static final String KNOCK_SERVICE_getKnockingUserStatics = "knock.11";
    public static final String KNOCK_SERVICE_reportSensitiveContent = "knock.12";
    public static final String KNOCK_SERVICE_getKnockOtherHistory = "knock.13";
    public static final String KNOCK_SERVICE_getKnockCardRandom = "knock.14";
    public static final String KNOCK_SERVICE_sendMessageToStranger = "knock.15";
    public static final String KNOCK_SERVICE_getEventKnockList = "knock.16";
    public static final String KNOCK_SERVICE_getEventKnockNotifyList = "knock.17";
    public static final String KNOCK_SERVICE_KnockNotifySent = "knock.18";
    public static final String KNOCK_SERVICE_getEventKnockListNew = "knock.19";
    public static final String KNOCK_SERVICE_getQuestionType = "knock.20";
    public static final String KNOCK_SERVICE_getNearbyUsers = "knock.21";
    public static final String KNOCK_SERVICE_clearHistory = "knock.22";

    /**
     * Payment keys resolve under /pay, /item and /order, so one key group spans three path trees.
     */
    public static final String PAYMENT_SERVICE_getPayServices = "payment.1";
    public static final String PAYMENT_SERVICE_getPayAccount = "payment.2";
    public static final String PAYMENT_SERVICE_getMobileRechargeCards = "payment.3";
    public static final String PAYMENT_SERVICE_createOrder = "payment.4";
    public static final String PAYMENT_SERVICE_getOrderById = "payment.5";
    public static final String PAYMENT_SERVICE_getOrderList = "payment.6";
    public static final String PAYMENT_SERVICE_orderPayContinue = "payment.7";
    public static final String PAYMENT_SERVICE_accountClose = "payment.8";
    public static final String PAYMENT_SERVICE_queryAccountCondition = "payment.9";
    public static final String PAYMENT_SERVICE_getTradeInfo = "payment.10";
    public static final String PAYMENT_SERVICE_getSnapShotOrderList = "payment.11";

    /**
     * video_call and video_call_log are separate groups with separate builders, getVideoCallUrl
     * and getVideoCallLogUrl, each reading its own host from Settings. IS_INNER resolves to an
     * /lwuser path rather than a /vsi one.
     */
    public static final String VIDEO_CALL_DEVICE_INFO = "video_call.1";
    public static final String VIDEO_CALL_CHECK = "video_call.2";
    public static final String VIDEO_CALL_IS_INNER = "video_call.3";

    public static final String VIDEO_CALL_LOG = "video_call_log.1";

    /**
     * url_check keys resolve under /external, so they share a path tree with the external share
     * keys while forming their own key group.
     */
    public static final String URL_CHECK_getWhiteList = "url_check.1";
    public static final String URL_CHECK_checkUrl = "url_check.2";
    public static final String NEARBY_EVENT_LIST = "nearby.1"; // 附近群

    /**
     * getStoryURL places the story host before any registered path, these included. Nothing in the
     * class ties that builder to this group, so a story key passed to getURL gets the API host
     * instead.
     */
    public static final String STORY_SERVICE_SEND_VIDEO = "story.1"; //发送视频
    public static final String STORY_SERVICE_SEND_PICTURE = "story.2"; //发送图片
    public static final String STORY_SERVICE_LIST_STORY = "story.3"; //动态列表
    public static final String STORY_SERVICE_LIST_SNIP = "story.4"; //用户动态列表
    public static final String STORY_SERVICE_MY_SNIP_LIST = "story.5"; //我的动态列表
    public static final String STORY_SERVICE_REMOVE_SNIP = "story.6"; //删除动态
    public static final String STORY_SERVICE_SNIP_REPORT_HAS_READ = "story.7"; //上报已读
    public static final String STORY_SERVICE_AUDIT = "story.8"; //上报审核
    public static final String STORY_SERVICE_FOLLOW = "story.9"; //关注
    public static final String STORY_SERVICE_MY_FOLLOW_LIST = "story.10"; //我关注的人列表
    public static final String STORY_SERVICE_FOLLOW_ME_LIST = "story.11"; //关注我的人列表
    public static final String STORY_SERVICE_MY_STORY_INFO = "story.12"; //我的新鲜事首页
    public static final String STORY_SERVICE_USER_RANK_LIST = "story.13"; //关注我的排行版
    public static final String STORY_SERVICE_LIST_STORY_NEW = "story.14"; //动态列表
    public static final String STORY_SERVICE_LIST_FRIEND_AND_FOLLOW = "story.15"; //可发动态的好友和关注
    public static final String STORY_SERVICE_LIST_FRIEND_AND_FOLLOW_SNIP = "story.16"; //可发动态的好友和关注
    public static final String STORY_SERVICE_SHARE_STORY = "story.17"; //分享动态到私聊
    public static final String STORY_SERVICE_USER_SNIP_REPORT_HAS_READ = "story.18"; //已读动态用户上报
    public static final String STORY_SERVICE_SHARE_STORY_LINK = "story.19"; //分享链接
    public static final String STORY_SERVICE_SNIP_PRAISE = "story.20"; //动态赞
    public static final String STORY_SERVICE_SPRING_FESTIVAL = "story.21"; //活动小人信息

    /**
     * Fodder keys. getFodderUrl places the fodder host before whatever path a key maps to, so it
     * accepts keys from any group, and these keys work with the other builders too.
     */
    public static final String FODDER_CATEGORY_LIST = "fodder.1"; //获取贴纸分类列表数据
    public static final String FODDER_LIST = "fodder.2"; //按分类拉取贴纸列表
    public static final String FODDER_LIST_ALL = "fodder.3"; //拉取所有自定义贴纸
    public static final String FODDER_DOWNLOAD = "fodder.4"; // 下载贴纸资源包zip
    public static final String FODDER_USE = "fodder.5"; // 贴纸上传使用量

    // api key -> path
    public static Map<String, String> urls = new HashMap<String, String>();

    static {
        // Runs once, when the class is initialized. This block must stay below the urls
        // declaration because static initializers run in textual order. If it were moved above the
        // field, init would run while urls is still null and class loading would fail with a
        // NullPointerException. Class initialization also completes before other threads can use
        // the class, so readers see the filled map.
        init();
    }

    /**
     * Empty private constructor whose only role is to keep instances from being made outside the
     * class.
     */
    private APIUrls() {
    }

    /**
     * Fills urls with one entry per key through HashMap.put, which replaces the value for an equal
     * key instead of adding a second one. Calling init again therefore restores the same mapping,
     * and since it is package-private, code in the same package can do so. Every path begins with
     * a slash because the map-based builders join host and path with no separator between them.
     */
    static void init() {
        //for user service
        urls.put(USER_SERVICE_getUserProfile, "/user/profile/get");
        // User paths. Most sit under /user, but the password and phone keys resolve under /account
        // and the two label keys under /stepping_stone.
        urls.put(USER_SERVICE_updateUserProfile, "/user/profile/update");
        urls.put(USER_SERVICE_getUserPage, "/user/page/get");
        urls.put(USER_SERVICE_uploadAvatar, "/user/avatar/upload");
        urls.put(USER_SERVICE_newUploadAvatar, "/user/avatar/new_upload");
        urls.put(USER_SERVICE_uploadCover, "/user/update_cover");
        urls.put(USER_SERVICE_newUpdateCover, "/user/new_update_cover");
        urls.put(USER_SERVICE_getUserCard, "/user/usercard/get");
        urls.put(USER_SERVICE_refreshScode, "/user/scode/refresh");
        urls.put(USER_SERVICE_updateExpressiveCode, "/user/invitation/expressive_code");
        urls.put(USER_SERVICE_getInvitationSlogan, "/user/invitation/slogan");
        urls.put(USER_SERVICE_getInvitationInvite, "/user/invitation/invite");
        urls.put(USER_SERVICE_preInvite, "/user/invitation/pre_invite");
        urls.put(USER_SERVICE_validate, "/user/invitation/validate");
        // A user key that resolves to the top-level /cfg path. getConfigurationURL and getURL
        // would place different hosts in front of it.
        urls.put(USER_SERVICE_getUTConfiguration, "/cfg");
        urls.put(USER_SERVICE_setLwPassword, "/account/set_lw_password");
        urls.put(USER_SERVICE_updateLwPassword, "/account/update_lw_password");
        urls.put(USER_SERVICE_sendCodeModifyPhone, "/account/send_code_for_modify_mobile");
        urls.put(USER_SERVICE_modifyPhone, "/account/modify_mobile");
        urls.put(USER_SERVICE_sendBindPhoneCode, "/account/send_code_for_bind_mobile");
        urls.put(USER_SERVICE_validateBindPhone, "/account/bind_mobilePhone");
        urls.put(USER_SERVICE_getUserProfileWithRelationVO, "/user/profile/ext/get");
        urls.put(USER_SERVICE_getEightPicUserPage, "/user/eight_pic_user_page");
        urls.put(USER_SERVICE_updateExtraPic, "/user/update_extra_pic");
        urls.put(USER_SERVICE_addUserLabels, "/stepping_stone/user_lable/add");
        urls.put(USER_SERVICE_delUserLabels, "/stepping_stone/user_lable/del");

        //for message service
        urls.put(MESSAGE_SERVICE_getConversations, "/message/conversation/list");
        // Message paths. Most sit under /message, with conversation operations under
        // /message/conversation and the mini send variants under /message/mini.
        urls.put(MESSAGE_SERVICE_getConversation, "/message/conversation/get");
        urls.put(MESSAGE_SERVICE_getUnreadConversations, "/message/conversation/unread/list");
        urls.put(MESSAGE_SERVICE_getMessage, "/message/get");
        urls.put(MESSAGE_SERVICE_removeConversation, "/message/conversation/remove");
        urls.put(MESSAGE_SERVICE_sendMessage, "/message/send");
        urls.put(MESSAGE_SERVICE_removeMessage, "/message/remove");
        urls.put(MESSAGE_SERVICE_readMessage, "/message/read");
        urls.put(MESSAGE_SERVICE_listMessages, "/message/list");
        urls.put(MESSAGE_SERVICE_sendImageMessage, "/message/image/send");
        urls.put(MESSAGE_SERVICE_sendAudioMessage, "/message/audio/send");
        urls.put(MESSAGE_SERVICE_addConversationParticipant, "/message/conversation/participant/add");
        urls.put(MESSAGE_SERVICE_quitConversation, "/message/conversation/quit");
        urls.put(MESSAGE_SERVICE_updateConversationTitle, "/message/conversation/title/update");
        urls.put(MESSAGE_SERVICE_leaveConversation, "/message/conversation/leave");
        urls.put(MESSAGE_SERVICE_comebackConversation, "/message/conversation/comeback");
        urls.put(MESSAGE_SERVICE_sendDoobleMessage, "/message/dooble/send");
        urls.put(MESSAGE_SERVICE_sendMagicFaceMessage, "/message/magic_face/send");
        urls.put(MESSAGE_SERVICE_createConversation, "/message/conversation/create");
        urls.put(MESSAGE_SERVICE_clearConversation, "/message/conversation/clear");
        urls.put(MESSAGE_SERVICE_getConversationBaseInfo, "/message/conversation/base_info");
        urls.put(MESSAGE_SERVICE_messageReceived, "/message/received");
        urls.put(MESSAGE_SERVICE_listUnreadMessages, "/message/unread/list");
        // resetConversations resolves to /c/recv/batch_ack, outside the /message tree. The map
        // accepts any path string, so nothing checks that a key lands in its group's tree.
        urls.put(MESSAGE_SERVICE_resetConversations, "/c/recv/batch_ack");
        urls.put(MESSAGE_SERVICE_joinConversation, "/message/conversation/join");
        urls.put(MESSAGE_SERVICE_resetConversation, "/message/conversation/reset");
        urls.put(MESSAGE_SERVICE_sendMiniImageMessage, "/message/mini/image/send");
        urls.put(MESSAGE_SERVICE_sendMiniDoobleMessage, "/message/mini/dooble/send");
        urls.put(MESSAGE_SERVICE_sendMiniMagicFaceMessage, "/message/mini/magic_face/send");
        urls.put(MESSAGE_SERVICE_sendMiniAudioMessage, "/message/mini/audio/send");
        urls.put(MESSAGE_SERVICE_sendMiniLocationMessage, "/message/mini/location/send");
        urls.put(MESSAGE_SERVICE_sendMiniTextMessage, "/message/mini/text/send");
        urls.put(MESSAGE_SERVICE_kickParticipant, "/message/conversation/participant/kick");
        urls.put(MESSAGE_SERVICE_saveToAddressbook, "/message/conversation/addressbook/save");
        urls.put(MESSAGE_SERVICE_listFromAddressbook, "/message/conversation/addressbook/list");
        urls.put(MESSAGE_SERVICE_removeFromAddressbook, "/message/conversation/addressbook/remove");
        urls.put(MESSAGE_SERVICE_shareImageMessage, "/message/image/share");
        urls.put(MESSAGE_SERVICE_setNickname, "/message/conversation/nickname/set");
        urls.put(MESSAGE_SERVICE_removeNickname, "/message/conversation/nickname/remove");
        urls.put(MESSAGE_SERVICE_getNickname, "/message/conversation/nickname/get");
        urls.put(MESSAGE_SERVICE_listNicknames, "/message/conversation/nickname/list");
        urls.put(MESSAGE_SERVICE_sendMiniNamecardMessage, "/message/mini/namecard/send");
        urls.put(MESSAGE_SERVICE_sendNamecardMessage, "/message/namecard/send");
        urls.put(MESSAGE_SERVICE_sendMiniVoipMessage, "/message/mini/voip/send");
        // The voip voice key resolves to a /c/ path, while the mini voip key on the line before it
        // stays under /message/mini.
        urls.put(MESSAGE_SERVICE_sendMiniVoipVoiceMessage, "/c/voip/voice/send");
        urls.put(MESSAGE_SERVICE_messageSynced, "/message/synced");
        urls.put(MESSAGE_SERVICE_sharePubMessage, "/message/pubmsg/share");
        urls.put(MESSAGE_SERVICE_shareMiniImageMessage, "/message/mini/image/share");
        urls.put(MESSAGE_SERVICE_listMagicFaces, "/message/magic_face/list");
        urls.put(MESSAGE_SERVICE_listMyFaces, "/message/magic_face/my_faces");
        urls.put(MESSAGE_SERVICE_messageReadAckReceived, "/message/read_ack/received");
        urls.put(MESSAGE_SERVICE_sendMiniLinkMessage, "/message/mini/link/send");
        urls.put(MESSAGE_SERVICE_openInviteLimit, "/message/conversation/invite_limit/open");
        urls.put(MESSAGE_SERVICE_closeInviteLimit, "/message/conversation/invite_limit/close");
        urls.put(MESSAGE_SERVICE_refreshScode, "/message/conversation/scode/refresh");
        urls.put(MESSAGE_SERVICE_getInvitor, "/message/conversation/invitor/get");
        urls.put(MESSAGE_SERVICE_setAnnouncement, "/message/conversation/announcement/set");
        urls.put(MESSAGE_SERVICE_turnMessageToFriends, "/message/mini/repost");
        urls.put(MESSAGE_SERVICE_voiceRecognize, "/message/voice/recognize");
        urls.put(MESSAGE_SERVICE_sendMiniVideoMessage, "/message/mini/video/send");
        urls.put(MESSAGE_SERVICE_sendMiniCustomEmotionMessage, "/message/mini/custom_emotion/send");
        urls.put(MESSAGE_SERVICE_sendLaiCardMessage, "/message/mini/laicard/send");
        urls.put(MESSAGE_SERVICE_drawlucky, "/message/draw/lucky");
        urls.put(MESSAGE_SERVICE_shareMediaSend, "/message/mini/share_media/send");
        // The oto create and remove keys resolve under /s/. Each put is independent, so their
        // position inside init has no effect on lookups.
        urls.put(MESSAGE_SERVICE_createOtoConversation, "/s/oto/create");
        urls.put(MESSAGE_SERVICE_momoRemove, "/s/remove");//消息删除
        urls.put(MESSAGE_SERVICE_getConversationId, "/message/conversation_id/get");
        urls.put(MESSAGE_SERVICE_momoOtoCreate, "/s/momo/oto/create");

        urls.put(MESSAGE_SERVICE_sendMiniDynamicImageMessage, "/message/mini/dynamic_image/send");
        urls.put(MESSAGE_SERVICE_getAddressBookList, "/s/addressbook/list");
        urls.put(MESSAGE_SERVICE_sendBatchBurnImage, "/message/mini/image/csend");

        // getShareUrl resolves to /smsg/compose, a top-level path rather than one under /message.
        urls.put(MESSAGE_SERVICE_getShareUrl, "/smsg/compose");
        urls.put(MESSAGE_SERVICE_sendBatchBurnText, "/message/mini/text/csend");
        // The batch delete ack resolves to /c/recv_c/batch_ack. It differs from the
        // resetConversations path /c/recv/batch_ack only by the _c suffix, so the two keys must
        // not be mixed up.
        urls.put(MESSAGE_SERVICE_deleteBactAck, "/c/recv_c/batch_ack");//Momo 批量删除消息
        urls.put(MESSAGE_SERVICE_reportReadTime, "/message/exitburn/reportReadTime");
        urls.put(MESSAGE_SERVICE_saveMessage, "/message/exitburn/save");
        urls.put(MESSAGE_SERVICE_getReceiverReadTime, "/message/exitburn/getOtherReadTime");
        // Same path as the MESSAGE_SERVICE_createConversation entry. The map holds both entries,
        // and either key returns that path.
        urls.put(MESSAGE_SERVICE_createPrivateConversation, "/message/conversation/create");//创建1~n会话
        urls.put(MESSAGE_SERVICE_storeChangeAck, "/c/exitburn/saveAck");

        //消息批量发送
        urls.put(MESSAGE_SERVICE_batchSendTextMessage, "/im/chat/text/batch_send");
        // Batch send keys resolve under /im/chat, each ending in batch_send. The event card key
        // that follows resolves under /c/visitcard.
        urls.put(MESSAGE_SERVICE_batchSendVideoMessage, "/im/chat/video/batch_send");
        urls.put(MESSAGE_SERVICE_batchSendAudioMessage, "/im/chat/audio/batch_send");
        urls.put(MESSAGE_SERVICE_batchSendImageMessage, "/im/chat/image/batch_send");
        urls.put(MESSAGE_SERVICE_batchSendLaicardMessage, "/im/chat/laicard/batch_send");
        urls.put(MESSAGE_SERVICE_sendEventCard, "/c/visitcard/send");
        //消息埋点
        urls.put(MESSAGE_SERVICE_reportEnter, "/message/exitburn/reportEnter");

        //for feed service
        urls.put(FEED_SERVICE_getCirclePosts, "/feed/post/circle/list");
        // Feed paths under /feed. The event stream key registered after this group goes to
        // /event/stream/list instead.
        urls.put(FEED_SERVICE_getIncomingPosts, "/feed/post/incoming/list");
        urls.put(FEED_SERVICE_getMainPosts, "/feed/post/main/list");
        urls.put(FEED_SERVICE_getEventPosts, "/feed/post/event/list");
        urls.put(FEED_SERVICE_getUserPosts, "/feed/post/user/list");
        urls.put(FEED_SERVICE_getMainFeeds, "/feed/main/list");
        urls.put(FEED_SERVICE_getMainPheromones, "/feed/pheromone/main/list");
        //event stream
        urls.put(FEED_SERVICE_getPostsFlow, "/event/stream/list");

        //for event service
        urls.put(EVENT_SERVICE_setToTop, "/event/set/event/top");
        // This put and the updateEventWithNick put at the end of the block store the same
        // /event/update/nick path under two keys. The rest of the event keys are registered in a
        // later event block, and the order between blocks has no effect.
        urls.put(EVENT_SERVICE_updateHideNameEvent, "/event/update/nick");
        // This path ends with a slash. The builders append nothing after the path, so URLs built
        // for this key end with a slash too.
        urls.put(EVENT_SERVICE_hideFromStream, "/event/hide/from/stream/");
        urls.put(EVENT_SERVICE_postList, "/event/post/list");
        urls.put(EVENT_SERVICE_categoryList, "/event/category/list");
        urls.put(EVENT_SERVICE_updateCategory, "/event/updateCategory");
        urls.put(EVENT_SERVICE_getEventPostEmotions, "/event/post/emotions");
        urls.put(EVENT_SERVICE_setSubscribe, "/event/set/event/subscribe");
        urls.put(EVENT_SERVICE_isSubscribe, "/event/is/subscribed");
        urls.put(EVENT_SERVICE_getCreateList, "/event/create/list");
        urls.put(EVENT_SERVICE_getPublicList, "/event/public/list");
        urls.put(EVENT_SERVICE_setRole, "/event/set/role");
        urls.put(EVENT_SERVICE_updateOpen, "/event/update/open");
        urls.put(EVENT_SERVICE_setEssence, "/event/set/essence");
        urls.put(EVENT_SERVICE_setSort, "/event/set/sort");
        urls.put(EVENT_SERVICE_updateEventWithNick, "/event/update/nick");
        //for circle service
        urls.put(CIRCLE_SERVICE_addCircle, "/circle/add");
        // Circle paths under /circle. They are separate from the /relationship circle paths that
        // the relationship keys resolve to.
        urls.put(CIRCLE_SERVICE_getCircles, "/circle/list");
        urls.put(CIRCLE_SERVICE_removeCircle, "/circle/remove");
        urls.put(CIRCLE_SERVICE_renameCircle, "/circle/rename");
        // An event key registered among the circle entries. Placement inside init has no effect
        // because each put stands alone.
        urls.put(EVENT_SERVICE_listSharedEvent, "/event/friend/event/list");

        //for notification service
        urls.put(NOTIFICATION_SERVICE_disableFriendNotification,
                "/notification/friend/disable");
        // Several notification puts are wrapped over two lines only for width. Each is still one
        // put with one key and one path.
        urls.put(NOTIFICATION_SERVICE_getFriendNotifications,
                "/notification/friend/list");
        urls.put(NOTIFICATION_SERVICE_enableFriendNotification,
                "/notification/friend/enable");
        urls.put(NOTIFICATION_SERVICE_getNotifications, "/notification/list");
        urls.put(NOTIFICATION_SERVICE_getNotificationForFriends,
                "/notification/for_friends/list");
        urls.put(NOTIFICATION_SERVICE_cleanNotificationForFriends,
                "/notification/clean_friend_notification");
        urls.put(NOTIFICATION_SERVICE_getNotificationsByCursor,
                "/notification/friend/list_timestamp");
        urls.put(NOTIFICATION_SERVICE_deleteOneNotification,
                "/notification/delete/one");
        urls.put(NOTIFICATION_SERVICE_deleteAllNotification, "/notification/delete/all");

        //for remind service
        urls.put(REMIND_SERVICE_getUnreadRemind, "/remind/unread");
        urls.put(REMIND_SERVICE_resetRemind, "/remind/reset");

        //for relationship service
        urls.put(RELATIONSHIP_SERVICE_getFriend, "/relationship/get");
        // Relationship paths. The circle operations here resolve under /relationship/friend or
        // /relationship/friends, not under the /circle paths of the circle keys.
        urls.put(RELATIONSHIP_SERVICE_listFriend, "/relationship/friend/list");
        urls.put(RELATIONSHIP_SERVICE_getCommonFriends,
                "/relationship/friend/common/list");
        urls.put(RELATIONSHIP_SERVICE_getRecommandPersons,
                "/relationship/person/recommand/list");
        urls.put(RELATIONSHIP_SERVICE_getFriendsInCircle,
                "/relationship/friend/circle/list");
        urls.put(RELATIONSHIP_SERVICE_addFriend, "/relationship/friend/add");
        urls.put(RELATIONSHIP_SERVICE_removeFriends, "/relationship/friend/remove");
        urls.put(RELATIONSHIP_SERVICE_addFriendToCircles,
                "/relationship/friend/circles/update");
        urls.put(RELATIONSHIP_SERVICE_addFriendsToCircle,
                "/relationship/friends/circle/add");
        urls.put(RELATIONSHIP_SERVICE_removeFriendsFromCircle,
                "/relationship/friends/circle/remove");
        urls.put(RELATIONSHIP_SERVICE_getFriendBlacklist,
                "/relationship/blacklist/list");
        urls.put(RELATIONSHIP_SERVICE_moveFriendsToBlacklist,
                "/relationship/blacklist/add");
        urls.put(RELATIONSHIP_SERVICE_removeFriendsFromBlacklist,
                "/relationship/blacklist/remove");
        urls.put(RELATIONSHIP_SERVICE_getFollowings,
                "/relationship/friend/following/list");
        urls.put(RELATIONSHIP_SERVICE_addEventMemberToCircle,
                "/relationship/friends/circle/add_event_member");
        urls.put(RELATIONSHIP_SERVICE_removeRecommandPerson,
                "/relationship/person/recommand/remove");
        // getFriends resolves to /relationship/gets while getFriend resolves to /relationship/get.
        // The keys differ by one letter in name and one character in path, so a swap would still
        // build a valid-looking URL.
        urls.put(RELATIONSHIP_SERVICE_getFriends, "/relationship/gets");
        urls.put(RELATIONSHIP_SERVICE_addFriendWithRemark, "/relationship/friend/add_with_remark");
        urls.put(RELATIONSHIP_SERVICE_addFriendDirectly, "/relationship/friend/add_directly");
        urls.put(RELATIONSHIP_SERVICE_markFriendStar, "/relationship/friend/markstar");
        urls.put(RELATIONSHIP_SERVICE_requestFriend, "/relationship/friend/request");
        urls.put(RELATIONSHIP_SERVICE_establishFriend, "/relationship/friend/establish");
        urls.put(RELATIONSHIP_SERVICE_postStrangerMessge, "/relationship/friend/stranger/postmessage");
        urls.put(RELATIONSHIP_SERVICE_pullStrangerMessge, "/relationship/friend/stranger/pullmessage");
        urls.put(RELATIONSHIP_SERVICE_pullSystemRecommend, "/relationship/mayknow/recommend");
        urls.put(RELATIONSHIP_SERVICE_ignoreSystemRecommend, "/relationship/mayknow/filter");
        urls.put(RELATIONSHIP_SERVICE_triggerMayKnow, "/relationship/mayknow/trigger");

        //for post service
        urls.put(POST_SERVICE_addPost, "/post/add");
        // Post paths under /post. The add variants differ only in suffix, such as addwithpic,
        // addwithpics and addwith_audio_pic.
        urls.put(POST_SERVICE_addPostWithPic, "/post/addwithpic");
        urls.put(POST_SERVICE_forwardPost, "/post/forward");
        urls.put(POST_SERVICE_removePost, "/post/remove");
        urls.put(POST_SERVICE_hidePost, "/post/hide");
        urls.put(POST_SERVICE_addEmotion, "/post/emotion/add");
        urls.put(POST_SERVICE_getPostEmotions, "/post/emotion/list");
        urls.put(POST_SERVICE_getPostDetail, "/post/get");
        urls.put(POST_SERVICE_getPostAudiences, "/post/audience/list");
        urls.put(POST_SERVICE_getPostComments, "/post/comment/list");
        urls.put(POST_SERVICE_addComment, "/post/comment/add");
        urls.put(POST_SERVICE_removeComment, "/post/comment/remove");
        // getPosts resolves to /post/gets and getPostDetail to /post/get, the same singular and
        // plural pairing used for relationship lookups.
        urls.put(POST_SERVICE_getPosts, "/post/gets");
        urls.put(POST_SERVICE_sharePost, "/post/share");
        urls.put(POST_SERVICE_unsharePost, "/post/unshare");
        urls.put(POST_SERVICE_getShareUsers, "/post/share/list");
        urls.put(POST_SERVICE_addPostWithPicAndAudio, "/post/addwith_audio_pic");
        urls.put(POST_SERVICE_addPostWithAudioPicLink, "/post/addwith_audio_pic_link");
        urls.put(POST_SERVICE_getPicAndPostNum, "/post/picAndPostNum");
        urls.put(POST_SERVICE_hideUserAllPost, "/post/user/hide");
        urls.put(POST_SERVICE_addPostWithPics, "/post/addwithpics");
        urls.put(POST_SERVICE_addWithVideo, "/post/addwithvideo");
        urls.put(POST_SERVICE_addWithMusic, "/post/addwithmusic");
        urls.put(POST_SERVICE_sharePubMessage, "/post/pubmsg/share");
        urls.put(POST_SERVICE_addPostWithLink, "/post/add_with_link");
        urls.put(POST_SERVICE_removePostEmotion, "/post/emotion/remove");

        //for event service
        urls.put(EVENT_SERVICE_addEvent, "/event/add");
        // Second block of event paths, covering the keys from the second event declaration block.
        // The first event put block and this one write to the same map, so the combined set is
        // what lookups see.
        urls.put(EVENT_SERVICE_getEvent, "/event/get");
        urls.put(EVENT_SERVICE_getEvents, "/event/list");
        urls.put(EVENT_SERVICE_checkin, "/event/checkin");
        urls.put(EVENT_SERVICE_invite_checkin, "/event/invite_checkin");
        urls.put(EVENT_SERVICE_checkout, "/event/checkout");
        urls.put(EVENT_SERVICE_members, "/event/members");
        urls.put(EVENT_SERVICE_addPost, "/event/post/add");
        urls.put(EVENT_SERVICE_addPostWithPic, "/event/post/addwithpic");
        urls.put(EVENT_SERVICE_updateEvent, "/event/update");
        urls.put(EVENT_SERVICE_addScore, "/event/score/add");
        urls.put(EVENT_SERVICE_recommend, "/event/recommend");
        urls.put(EVENT_SERVICE_addFavorite, "/event/favorite/add");
        urls.put(EVENT_SERVICE_removeFavorite, "/event/favorite/remove");
        urls.put(EVENT_SERVICE_getFavoriteEvents, "/event/favorite/list");
        urls.put(EVENT_SERVICE_remove, "/event/remove");
        urls.put(EVENT_SERVICE_checkinByCode, "/event/code/checkin");
        // The code-join key resolves to /event/code/join, while the plain code checkin key on the
        // line before it resolves to /event/code/checkin.
        urls.put(EVENT_SERVICE_checkinByIdAndCode, "/event/code/join");
        urls.put(EVENT_SERVICE_getByCode, "/event/code/get");
        urls.put(EVENT_SERVICE_listFollowers, "/event/follower/list");
        urls.put(EVENT_SERVICE_addPostWithPicAndAudio, "/event/post/addwith_audio_pic");
        urls.put(EVENT_SERVICE_addPostWithAudioPicLink, "/event/post/addwith_audio_pic_link");
        urls.put(EVENT_SERVICE_updateEventCover, "/event/update_cover");
        urls.put(EVENT_SERVICE_kickout, "/event/kickout");
        urls.put(EVENT_SERVICE_addVoice, "/event/voice/add");
        urls.put(EVENT_SERVICE_listVoices, "/event/voice/list");
        urls.put(EVENT_SERVICE_voiceRecall, "/event/voice/recall");
        urls.put(EVENT_SERVICE_updatePostors, "/event/postors/update");
        urls.put(EVENT_SERVICE_listPostors, "/event/postors/list");
        urls.put(EVENT_SERVICE_addPostWithPics, "/event/post/addwithpics");
        urls.put(EVENT_SERVICE_invite_pass, "/event/invite_pass");
        urls.put(EVENT_SERVICE_invite_ignore, "/event/invite_ignore");
        urls.put(EVENT_SERVICE_refreshScode, "/event/code/refresh");
        urls.put(EVENT_SERVICE_eventPostRemove, "/event/post/remove");
        // setTop is registered here with the post-pinning path, while setToTop, in the earlier
        // block, has the event-level path.
        urls.put(EVENT_SERVICE_setTop, "/event/post/set/top");
        urls.put(EVENT_SERVICE_updateSetting, "/event/updatesetting");
        urls.put(EVENT_SERVICE_apply, "/event/apply");
        urls.put(EVENT_SERVICE_approve, "/event/approve");
        urls.put(EVENT_SERVICE_notificationList, "/event/notification/list");
        urls.put(EVENT_SERVICE_applyRequestList, "/event/apply/request/list");
        // whiteList resolves to /event/get/layer/info, a path whose name does not follow the key's
        // name. Only the map links the two.
        urls.put(EVENT_SERVICE_whiteList, "/event/get/layer/info");
        urls.put(EVENT_SERVICE_setAdmin, "/event/set/admin");
        urls.put(EVENT_SERVICE_setEventCommentTop, "/event/comment/set/top");
        urls.put(EVENT_SERVICE_signInEvent, "/event/signin");
        urls.put(EVENT_SERVICE_getUserEventPost, "/event/post/listByUid");
        urls.put(EVENT_SERVICE_getCategoryPage, "/event/recommend/category/frontpage");
        urls.put(EVENT_SERVICE_listCategorySquare, "/event/categorySquare/list");

        //search
        urls.put(SEARCH_SERVICE_user, "/search/user");
        // Search paths. The first three sit under /search, and the last three are script paths,
        // including one under /go/rgn. getSearchURL and getHotwordsURL format these without a null
        // check, so the key passed must be one registered here.
        urls.put(SEARCH_SERVICE_feed, "/search/feed");
        urls.put(SEARCH_SERVICE_event, "/search/event");
        urls.put(SEARCH_SERVICE_newEventSearch, "/event_search.php");
        urls.put(SEARCH_SERVICE_eventMember, "/es_member.php");
        urls.put(SEARCH_SERVICE_hot_words, "/go/rgn/selrovel/event/top_query.php");
        //forward
        urls.put(FORWARD_SERVICE_forward2post, "/forward/forward/message2post");

        //for internal service
        urls.put(INTERNAL_SERVICE_invite, "/internal/invite");
        // Internal paths. Many sit under /internal, but several internal keys resolve under
        // /addressbook, /account, /friend or /stepping_uimd.
        urls.put(INTERNAL_SERVICE_bindMobile, "/internal/mobile/bind");
        // Address book upload and increment resolve to top-level /addressbook paths, while the
        // sync and with keys resolve under /internal/address_book.
        urls.put(INTERNAL_SERVICE_uploadAddressBook, "/addressbook/upload");
        urls.put(INTERNAL_SERVICE_incrementAddressBook, "/addressbook/increment");
        urls.put(INTERNAL_SERVICE_syncAddressBook, "/internal/address_book/sync");
        urls.put(INTERNAL_SERVICE_addFeedback, "/internal/feedback/add");
        urls.put(INTERNAL_SERVICE_getFeedbacks, "/internal/feedback/list");
        urls.put(INTERNAL_SERVICE_getMobileRemindSettings,
                "/internal/mobile/remind_settings/get");
        urls.put(INTERNAL_SERVICE_updateMobileRemindSettings,
                "/internal/remind_settings/update");
        urls.put(INTERNAL_SERVICE_getUnreadRemindForSettings, "/internal/remind/unread");
        urls.put(INTERNAL_SERVICE_withAddressBook, "/internal/address_book/with");
        // The password reset keys resolve under /account/free. The find-password key resolves
        // under /internal even though the keys are in the same group.
        urls.put(INTERNAL_SERVICE_resetPassword, "/account/free/reset_password");
        urls.put(INTERNAL_SERVICE_findPassword, "/internal/find_password");
        urls.put(INTERNAL_SERVICE_mobileRegister, "/internal/register/do");
        urls.put(INTERNAL_SERVICE_isWeakPassword, "/internal/is_weak_password");
        urls.put(INTERNAL_SERVICE_mergeUserCircle, "/internal/merge/user_circle");
        urls.put(INTERNAL_SERVICE_userActionCollect, "/internal/user_action/collect");
        urls.put(INTERNAL_SERVICE_getVersion, "/internal/version/get");
        urls.put(INTERNAL_SERVICE_sendResetPhoneCode,
                "/account/free/send_code_for_reset_password");
        urls.put(INTERNAL_SERVICE_validateResetPhoneCode,
                "/account/free/apply_by_smsCode");
        urls.put(INTERNAL_SERVICE_sendVerifyEmail, "/internal/verify_email/send");
        urls.put(INTERNAL_SERVICE_nearbyEvents, "/internal/event/nearby");
        urls.put(INTERNAL_SERVICE_getBanners, "/internal/banner/list");
        urls.put(INTERNAL_SERVICE_getRecommand, "/internal/person/recommand/list");
        urls.put(INTERNAL_SERVICE_nearbyPosts, "/internal/post/nearby");
        urls.put(INTERNAL_SERVICE_getConfig, "/internal/config/list");
        urls.put(INTERNAL_SERVICE_reportCrash, "/internal/report/crash");
        // validate_count resolves to /friend/count/validate, and the friend list and group keys
        // below also sit under /friend rather than /internal.
        urls.put(INTERNAL_SERVICE_validate_count, "/friend/count/validate");
        urls.put(INTERNAL_SERVICE_listLwForHavana, "/internal/user/list/lw_for_havana");
        urls.put(INTERNAL_SERVICE_activateHavana, "/internal/user/activate_havana");
        urls.put(INTERNAL_SERVICE_havanaToLw, "/internal/user/bind/havana_to_lw");
        urls.put(INTERNAL_SERVICE_lwToHavana, "/internal/user/bind/lw_to_havana");
        urls.put(INTERNAL_SERVICE_isActivated, "/internal/user/is_activated");
        urls.put(INTERNAL_SERVICE_isBindMobile, "/internal/user/is_bind_mobile");
        urls.put(INTERNAL_SERVICE_bindUserMobile, "/internal/user/mobile/bind");
        urls.put(INTERNAL_SERVICE_isBindAccount, "/internal/account/is_bind");
        urls.put(INTERNAL_SERVICE_listFriend, "/friend/list");
        urls.put(INTERNAL_SERVICE_groupMappingFriend, "/friend/group/mapping");
        urls.put(INTERNAL_SERVICE_groupClearMember, "/friend/group/clear_member");
        urls.put(INTERNAL_SERVICE_loginByQRCode, "/internal/qrcode/login_info/update");
        urls.put(INTERNAL_SERVICE_listAddressBookFriend,
                "/internal/address_book/friend/list");
        urls.put(INTERNAL_SERVICE_subscribe, "/internal/lpn/topic/subscribe");
        urls.put(INTERNAL_SERVICE_unsubscribe, "/internal/lpn/topic/unsubscribe");
        urls.put(INTERNAL_SERVICE_searchVenues, "/internal/venue/search");
        urls.put(INTERNAL_SERVICE_getCheckinUser, "/internal/user/venue_checkin");
        urls.put(INTERNAL_SERVICE_updateAliasName, "/internal/alias/update");
        urls.put(INTERNAL_SERVICE_cmnsGet, "/internal/cmns/get");
        urls.put(INTERNAL_SERVICE_listSession, "/internal/lwsession/list");
        urls.put(INTERNAL_SERVICE_getSession, "/internal/lwsession/get");
        urls.put(INTERNAL_SERVICE_lpnReceived, "/internal/lpn/received");
        urls.put(INTERNAL_SERVICE_getTaobaoProfile, "/internal/user/get_taobao_profile");
        urls.put(INTERNAL_SERVICE_waveFriends, "/internal/friends/wave");
        urls.put(INTERNAL_SERVICE_hasUploadAddressbook, "/internal/address_book/is_upload");
        urls.put(INTERNAL_SERVICE_deviceSync, "/internal/lpn/device/sync");
        urls.put(INTERNAL_SERVICE_getAggregationSession, "/internal/lwsession/aggregation");
        urls.put(INTERNAL_SERVICE_getDynamicVersion, "/internal/version/get2");
        urls.put(INTERNAL_SERVICE_matchSelrovelUser, "/addressbook/lwuser/list");
        urls.put(INTERNAL_SERVICE_matchContactSelrovelUser, "/addressbook/user_info/list");

        // Report entry, separate from the crash report key, which resolves to
        // /internal/report/crash.
        urls.put(INTERNAL_SERVICE_report, "/internal/report/add");

        // This path ends in .json, unlike the other lwsession paths, and the builders keep the
        // suffix as part of the URL.
        urls.put(INTERNAL_SERVICE_getSessionByConverstartId, "/internal/lwsession/get_bySource.json");
        // getDeviceFinger resolves under /stepping_uimd, a tree no other key here uses.
        urls.put(INTERNAL_SERVICE_getDeviceFinger, "/stepping_uimd/umid/init");

        //--session_setting--start---//
        urls.put(INTERNAL_SERVICE_getAgg, "/internal/lwsession/agg");
        // The session setting keys sit between the same start and end markers used around their
        // constants. All resolve under /internal/lwsession.
        urls.put(INTERNAL_SERVICE_session_setting, "/internal/lwsession/setting");
        urls.put(INTERNAL_SERVICE_sync_settings, "/internal/lwsession/sync_setting");
        //--session_setting---end---//

        urls.put(INTERNAL_SERVICE_blockUser, "/internal/usersetting/blockuser");
        // User setting paths under /internal/usersetting. Block, hide, share and privacy keys all
        // share this tree.
        urls.put(INTERNAL_SERVICE_unblockUser, "/internal/usersetting/unblockuser");
        urls.put(INTERNAL_SERVICE_blockPostShare, "/internal/usersetting/blockpostshare");
        urls.put(INTERNAL_SERVICE_blockSearch, "/internal/usersetting/blocksearch");
        urls.put(INTERNAL_SERVICE_isBlockPostShare, "/internal/usersetting/isunshare");
        urls.put(INTERNAL_SERVICE_getBlockUserList, "/internal/usersetting/blockuserlist");
        urls.put(INTERNAL_SERVICE_getHideUserList, "/internal/usersetting/hideuserlist");
        urls.put(INTERNAL_SERVICE_hideUser, "/internal/usersetting/hideuser");
        urls.put(INTERNAL_SERVICE_unhideUser, "/internal/usersetting/unhideuser");
        urls.put(INTERNAL_SERVICE_onlySmFriend, "/internal/usersetting/onlysmfriend");
        urls.put(INTERNAL_SERVICE_isOnlySmFriend, "/internal/usersetting/isonlysmfriend");
        urls.put(INTERNAL_SERVICE_getSMSTextTemplate, "/internal/usersetting/sms_template");
        urls.put(INTERNAL_SERVICE_autoAddContactFriends, "/internal/usersetting/autoaddcontactfriends");
        urls.put(INTERNAL_SERVICE_shareFriend, "/internal/usersetting/share_friend");
        urls.put(INTERNAL_SERVICE_shareJoinedEvent, "/internal/usersetting/share_joined_event");
        urls.put(INTERNAL_SERVICE_shareConcernedPubAccount, "/internal/usersetting/share_concerned_pub_account");
        urls.put(INTERNAL_SERVICE_shareAuthority, "/internal/usersetting/share_authority");

        urls.put(INTERNAL_SERVICE_privacySettings, "/internal/usersetting/privacy_settings");
        urls.put(INTERNAL_SERVICE_sharePost2Stranger, "/internal/usersetting/shareposttostranger");
        // The two URL-check internal keys resolve to sibling paths that differ only by the v2
        // suffix.
        urls.put(INTERNAL_SERVICE_checkUrlIsWriteList, "/internal/checkurl");
        urls.put(INTERNAL_SERVICE_checkurlv2, "/internal/checkurlv2");

        //add friend
        urls.put(INTERNAL_SERVICE_listSharedFriends, "/internal/friends/share/list");
        // Friend request and accept paths under /internal/friends. acceptFriendFromStory, after
        // them, resolves under /internal/usersetting instead.
        urls.put(INTERNAL_SERVICE_requestFriend, "/internal/friends/request");
        urls.put(INTERNAL_SERVICE_acceptFriend, "/internal/friends/accept");
        urls.put(INTERNAL_SERVICE_acceptFriendFromStory, "/internal/usersetting/notacceptfriendreqby24hour");

        //contacts
        urls.put(INTERNAL_SERVICE_contactbackup, "/internal/contacts/backup");
        // Contact backup, recover and change paths under /internal/contacts.
        urls.put(INTERNAL_SERVICE_contactrecover, "/internal/contacts/recover");
        urls.put(INTERNAL_SERVICE_contactchange, "/internal/contacts/change");
        //附近的人
        urls.put(INTERNAL_SERVICE_listNeighours, "/internal/location/getPerson");
        // Location paths under /internal/location. The draw and group keys share this tree with
        // the neighbour list and location update keys.
        urls.put(INTERNAL_SERVICE_updateLocation, "/internal/location/post");
        urls.put(INTERNAL_SERVICE_choujiang, "/internal/location/draw");
        urls.put(INTERNAL_SERVICE_createGroup, "/internal/location/group");
        //lbsmap
        urls.put(INTERNAL_SERVICE_LBSMAP_search, "/internal/lbsmap/search");
        // Map search paths under /internal/lbsmap, one per lookup style: search, around, polygon
        // and id.
        urls.put(INTERNAL_SERVICE_LBSMAP_around, "/internal/lbsmap/around");
        urls.put(INTERNAL_SERVICE_LBSMAP_polygon, "/internal/lbsmap/polygon");
        urls.put(INTERNAL_SERVICE_LBSMAP_id, "/internal/lbsmap/id");

        //register
        urls.put(INTERNAL_SERVICE_registerSendCode, "/internal/register/verify_code/send");
        // Register code paths under /internal/register/verify_code, separate from the register/do
        // path that mobileRegister resolves to.
        urls.put(INTERNAL_SERVICE_registerValidateCode, "/internal/register/verify_code/validate");

        //new login
        urls.put(INTERNAL_SERVICE_loginCheckPhone, "/account/free/check_for_mobilePhone_login");
        // Login code keys resolve under /account/free, and the bind-after-login key resolves under
        // /account without the free segment.
        urls.put(INTERNAL_SERVICE_loginSendCode, "/account/free/send_code_for_login");
        urls.put(INTERNAL_SERVICE_loginBindPhone, "/account/bind_mobile_after_active");

        //push
        urls.put(INTERNAL_SERVICE_didRegister, "/internal/lpn/did/register");

        // The unregister path mirrors the register path above, with unregister as the last
        // segment.
        urls.put(INTERNAL_SERVICE_didUnregister, "/internal/lpn/did/unregister");

        //delete Lwsession
        urls.put(INTERNAL_SERVICE_lwSession_delete, "/internal/lwsession/delete");

        //emoticon package
        urls.put(INTERNAL_EMOTION_SERVICE_getEmotionPackageList, "/emotion/box_list");
        // Emotion package paths under /emotion. The watermark key, though in the internal group,
        // resolves here as well.
        urls.put(INTERNAL_EMOTION_SERVICE_getLatestPackageTime, "/emotion/latestPackageTime");
        urls.put(INTERNAL_SERVICE_getWatermarkList, "/emotion/package_list");

        // These binding and gift entries resolve under /internal/act. The three entries that
        // follow the getAuthInfo put resolve under /pay instead.
        urls.put(INTERNAL_SERVICE_alipaygift_show, "/internal/act/alipaygift/isShowEntry");
        urls.put(INTERNAL_SERVICE_getAlipayUserInfo, "/internal/act/alipaygift/getUserInfo");
        urls.put(INTERNAL_SERVICE_bindNewAlipay, "/internal/act/alipaygift/bindNew");
        urls.put(INTERNAL_SERVICE_bindDefaultAlipay, "/internal/act/alipaygift/bindDefault");
        urls.put(INTERNAL_SERVICE_getPayParams, "/internal/act/alipaygift/getPayParams");
        urls.put(INTERNAL_SERVICE_unbindAlipay, "/internal/act/alipaygift/unbind");
        urls.put(INTERNAL_SERVICE_getAuthInfo, "/internal/act/alipaygift/getAuthInfo");
        urls.put(INTERNAL_SERVICE_authSgin, "/pay/authSign");
        urls.put(INTERNAL_SERVICE_alipayBind, "/pay/bindAlipay");
        urls.put(INTERNAL_SERVICE_alipayUnbind, "/pay/unbindAlipay");

        //upload image
        urls.put(UPLOAD_SERVICE_uploadPostImage, "/image.json");
        // Upload paths are file-type endpoints at the top level. Combined with getUploadURL they
        // give the upload host followed by, for example, /image/png.json.
        urls.put(UPLOAD_SERVICE_uploadAudio, "/audio.json");
        urls.put(UPLOAD_SERVICE_uploadImage, "/image/png.json");
        urls.put(UPLOAD_SERVICE_uploadMp4, "/mp4.json");
        urls.put(UPLOAD_SERVICE_uploadVideo, "/unify.json");

        //SIP MESSAGE
        urls.put(VOIP_MESSAGE_SERVICE_sendSipMessage, "/internal/sip_message/send");

        //彩蛋
        urls.put(INTERNAL_SERVICE_getEggList, "/internal/act/config.json");

        // Three internal keys with unrelated trees: /internal/act, /internal/lwsession and
        // /discovery.
        urls.put(INTERNAL_SERVICE_lwGift, "/internal/act/pluto/entrance");
        urls.put(INTERNAL_SERVICE_momoClear, "/internal/lwsession/momo/clear");
        urls.put(INTERNAL_SERVICE_discovery, "/discovery/home");

        // Album paths under /album, one per album key.
        urls.put(ALBUM_SERVICE_getCount, "/album/get_count");
        urls.put(ALBUM_SERVICE_getPhotoDetail, "/album/get_photo_detail");
        urls.put(ALBUM_SERVICE_list, "/album/list");
        urls.put(ALBUM_SERVICE_listComment, "/album/list_comment");
        urls.put(ALBUM_SERVICE_listPhoto, "/album/list_photo");
        urls.put(ALBUM_SERVICE_addPhotoComment, "/album/add_comment");
        urls.put(ALBUM_SERVICE_removePhotoComment, "/album/remove_comment");

        // Public-platform paths under /pp. Registration order here differs from declaration order
        // without effect.
        urls.put(PUBPLATFORM_SERVICE_search, "/pp/search");
        urls.put(PUBPLATFORM_SERVICE_listFavorites, "/pp/list_favorite");
        urls.put(PUBPLATFORM_SERVICE_favorite, "/pp/favorite");
        urls.put(PUBPLATFORM_SERVICE_unFavorite, "/pp/un_favorite");
        urls.put(PUBPLATFORM_SERVICE_get, "/pp/get");
        urls.put(PUBPLATFORM_SERVICE_getMsg, "/pp/get_msg");
        urls.put(PUBPLATFORM_SERVICE_listMsg, "/pp/list_msg");
        urls.put(PUBPLATFORM_SERVICE_listSharedMsg, "/pp/list_shared_msg");
        urls.put(PUBPLATFORM_SERVICE_sendMessage, "/pp/send");
        urls.put(PUBPLATFORM_SERVICE_sendAudio, "/pp/audio/send");
        urls.put(PUBPLATFORM_SERVICE_sendNamecard, "/pp/namecard/send");
        urls.put(PUBPLATFORM_SERVICE_sendLocation, "/pp/location/send");
        urls.put(PUBPLATFORM_SERVICE_sendVideo, "/pp/video/send");
        urls.put(PUBPLATFORM_SERVICE_messageReceived, "/pp/msg_received");
        urls.put(PUBPLATFORM_SERVICE_listUnreadMsg, "/pp/list_unread_msg");
        urls.put(PUBPLATFORM_SERVICE_sendMagicFaceMessage, "/pp/magic_face/send");
        urls.put(PUBPLATFORM_SERVICE_listRecomends, "/pp/list_recommend");
        urls.put(PUBPLATFORM_SERVICE_listSharedPubAccount, "/pp/share/list");
        urls.put(PUBPLATFORM_SERVICE_getMenu, "/pp/menu/get");
        urls.put(PUBPLATFORM_SERVICE_clickMenuButton, "/pp/menu/button/click");
        urls.put(PUBPLATFORM_SERVICE_getListMenu, "/pp/menu/list_favorite");
        // These two paths carry a .json suffix, unlike the other /pp paths, and the builders copy
        // it into the URL.
        urls.put(PUBPLATFORM_SERVICE_getEventId, "/pp/event/get_event_id.json");
        urls.put(PUBPLATFORM_SERVICE_getPubIdByEventId, "/pp/event/get_pub_id.json");
        urls.put(PUBPLATFORM_SERVICE_sendEventButtonMessage, "/pp/menu/button/event");
        urls.put(PUBPLATFORM_SERVICE_getSubscribeTipStatus, "/pp/event/get_pub_new_share_message_receive_status");
        urls.put(PUBPLATFORM_SERVICE_updateSubscribeTipStatus, "/pp/event/set_pub_new_share_message_receive_status");

        // cloudalbum
        urls.put(CLOUDALBUM_SERVICE_auth, "/cloudalbum/auth");
        // Cloud album paths under /cloudalbum. The list key resolves to /cloudalbum/list although
        // its constant name says listphoto.
        urls.put(CLOUDALBUM_SERVICE_updatepwd, "/cloudalbum/updatepwd");
        urls.put(CLOUDALBUM_SERVICE_getpwd, "/cloudalbum/getpwd");
        urls.put(CLOUDALBUM_SERVICE_listphoto, "/cloudalbum/list");

        urls.put(CLOUDALBUM_SERVICE_share2post, "/cloudalbum/share4post");
        urls.put(CLOUDALBUM_SERVICE_share2privatemsg, "/cloudalbum/share4Privatemsg");

        //custom share
        urls.put(EXTERNAL_SERVICE_shareLinkPost, "/external/link_post/share");
        // External share paths. The two extra external keys put after these resolve to
        // /external/common/share and /external/channel/list.
        urls.put(EXTERNAL_SERVICE_shareImagePost, "/external/image_post/share");
        urls.put(EXTERNAL_SERVICE_shareLinkMessage, "/external/link_message/share");
        urls.put(EXTERNAL_SERVICE_shareImageMessage, "/external/image_message/share");
        urls.put(EXTERNAL_SERVICE_shareMediaPost, "/external/media_post/share");
        urls.put(EXTERNAL_SERVICE_shareMediaMessage, "/external/media_message/share");
        urls.put(EXTERANL_SERVICE_shareCommonMessage, "/external/common/share");
        urls.put(EXTERANL_SERVICE_shareChannelList, "/external/channel/list");

        // The one entry whose path ends in .do. getMtopURL and getMtopHttpsURL would place their
        // own hosts before it, and getURL the API host.
        urls.put(MTOP_APP_URL, "/rest/api3.do");

        //蝴蝶直播
        urls.put(BUTTERFLY_SERVICE_add, "/butterfly/add");
        // Butterfly paths under /butterfly.
        urls.put(BUTTERFLY_SERVICE_addwithaudio, "/butterfly/addwithaudio");
        urls.put(BUTTERFLY_SERVICE_get, "/butterfly/get");
        urls.put(BUTTERFLY_SERVICE_catch, "/butterfly/catch");

        // Knock paths under /stepping_stone, shared with the two user label paths registered at
        // the top of init.
        urls.put(KNOCK_SERVICE_getKnockPeopleList, "/stepping_stone/user_info/list");
        urls.put(KNOCK_SERVICE_getKnockPeopleInfo, "/stepping_stone/user_info/get");
        urls.put(KNOCK_SERVICE_getUserSetting, "/stepping_stone/user_setting/general/get");
        urls.put(KNOCK_SERVICE_updateUserSetting, "/stepping_stone/user_setting/general/set");
        urls.put(KNOCK_SERVICE_getDefaultKnockingQuestions, "/stepping_stone/user_setting/question/default");
        urls.put(KNOCK_SERVICE_getEventKnockList, "/stepping_stone/event/user/profile/list");
        urls.put(KNOCK_SERVICE_getUserKnockQuestions, "/stepping_stone/user_setting/question/get");
        urls.put(KNOCK_SERVICE_addKnockingQuestions, "/stepping_stone/user_setting/question/set");
        urls.put(KNOCK_SERVICE_updateKnockingQuestions, "/stepping_stone/user_setting/question/update");
        urls.put(KNOCK_SERVICE_submitAnswer, "/stepping_stone/user_setting/question/verify");
        urls.put(KNOCK_SERVICE_getKnockHistory, "/stepping_stone/history");
        urls.put(KNOCK_SERVICE_getKnockingUserStatics, "/stepping_stone/knockingUserStatistics/get");
        urls.put(KNOCK_SERVICE_reportSensitiveContent, "/stepping_stone/report");
        //犯罪图鉴接口
        urls.put(KNOCK_SERVICE_getKnockOtherHistory, "/stepping_stone/detail/knocking/user/statistics/list");
        //获取随机好友列表的接口
        urls.put(KNOCK_SERVICE_getKnockCardRandom, "/stepping_stone/random/knocking/name/card");
        //向对方发送一句话
        urls.put(KNOCK_SERVICE_sendMessageToStranger, "/stepping_stone/send/message/to/stranger");
        //获取敲群主的notify消息列表
        urls.put(KNOCK_SERVICE_getEventKnockNotifyList, "/stepping_stone/knock_notify/list");
        //去掉主人 敲群 提示
        urls.put(KNOCK_SERVICE_KnockNotifySent, "/stepping_stone/knock_notify/sent");
        //获取群的犯罪结果
        urls.put(KNOCK_SERVICE_getEventKnockListNew, "/stepping_stone/event/user/profile/list/result");
        //获取敲他队列下的问题列表
        urls.put(KNOCK_SERVICE_getQuestionType, "/stepping_stone/user_setting/question/types");
        //获取同城用户列表
        urls.put(KNOCK_SERVICE_getNearbyUsers, "/stepping_stone/nearby_user/list");
        //清除记录
        urls.put(KNOCK_SERVICE_clearHistory, "/stepping_stone/clear_knock_history");

        // payment
        //获取支付result list
        urls.put(PAYMENT_SERVICE_getPayServices, "/pay/get_pay_services");
        //获取账户信息接口
        urls.put(PAYMENT_SERVICE_getPayAccount, "/pay/get_alipay_account");
        //充值卡详情
        urls.put(PAYMENT_SERVICE_getMobileRechargeCards, "/item/get_mobile_recharge_cards");
        //正式下单接口
        urls.put(PAYMENT_SERVICE_createOrder, "/order/create_order");
        //按订单id 查询订单详情接口
        urls.put(PAYMENT_SERVICE_getOrderById, "/order/get_order_by_id");
        //获取订单列表
        urls.put(PAYMENT_SERVICE_getOrderList, "/order/get_order_list");
        //继续支付
        urls.put(PAYMENT_SERVICE_orderPayContinue, "/order/order_pay_continue");
        //关闭支付渠道
        urls.put(PAYMENT_SERVICE_accountClose, "/pay/alipay_account_close");
        //查询开关信息
        urls.put(PAYMENT_SERVICE_queryAccountCondition, "/pay/alipay_account_open_or_bind_query");
        //获取交易记录详情
        urls.put(PAYMENT_SERVICE_getTradeInfo, "/order/get_trade_info");
        //老订单数据
        urls.put(PAYMENT_SERVICE_getSnapShotOrderList, "/order/get_snapshot_order_list");

        // Video call paths under /vsi, except IS_INNER, which resolves to /lwuser/is_inner.
        urls.put(VIDEO_CALL_DEVICE_INFO, "/vsi/put");
        urls.put(VIDEO_CALL_CHECK, "/vsi/match");
        urls.put(VIDEO_CALL_IS_INNER, "/lwuser/is_inner");

        //video call log
        urls.put(VIDEO_CALL_LOG, "/vlog/put");

        //url check
        urls.put(URL_CHECK_getWhiteList, "/external/security/whitelist");
        // URL check paths under /external, beside the external share paths. The nearby event key
        // that follows resolves under /event.
        urls.put(URL_CHECK_checkUrl, "/external/parse/url");
        //附近群
        urls.put(NEARBY_EVENT_LIST, "/event/get/near/events");

        //新鲜事
        urls.put(STORY_SERVICE_SEND_VIDEO, "/story/snip/sendVideo");//发送视频
        // Story paths under /story. The follow lists and ranking keys resolve to camel-case
        // segments, copied into URLs exactly as written.
        urls.put(STORY_SERVICE_SEND_PICTURE, "/story/snip/sendPicture");//发送图片
        urls.put(STORY_SERVICE_LIST_STORY, "/story/list");//动态列表
        urls.put(STORY_SERVICE_LIST_SNIP, "/story/snip/list");//动态列表
        urls.put(STORY_SERVICE_MY_SNIP_LIST, "/story/mySnip/list");//我的动态列表
        urls.put(STORY_SERVICE_REMOVE_SNIP, "/story/snip/remove");//删除动态
        urls.put(STORY_SERVICE_SNIP_REPORT_HAS_READ, "/story/snip/reportHasRead");//上报已读
        urls.put(STORY_SERVICE_AUDIT, "/story/snip/audit");//上报审核
        urls.put(STORY_SERVICE_FOLLOW, "/story/follow");//关注
        urls.put(STORY_SERVICE_MY_FOLLOW_LIST, "/story/myFollow/list");//我关注的人列表
        urls.put(STORY_SERVICE_FOLLOW_ME_LIST, "/story/followMe/list");//关注我的人列表
        urls.put(STORY_SERVICE_MY_STORY_INFO, "/story/myStory/info");//我的动态头
        urls.put(STORY_SERVICE_USER_RANK_LIST, "/story/userRank/list");//关注我的排行版
        urls.put(STORY_SERVICE_LIST_STORY_NEW, "/story/recommend/list");//动态列表
        urls.put(STORY_SERVICE_LIST_FRIEND_AND_FOLLOW, "/story/friendAndFollow/list");//可发动态的好友和关注
        urls.put(STORY_SERVICE_LIST_FRIEND_AND_FOLLOW_SNIP, "/story/friendAndFollow/snipList");//可发动态的好友和关注
        urls.put(STORY_SERVICE_SHARE_STORY, "/story/share");//分享到私聊
        urls.put(STORY_SERVICE_USER_SNIP_REPORT_HAS_READ, "/story/user/reportHasRead");//已读动态上报
        urls.put(STORY_SERVICE_SHARE_STORY_LINK, "/story/sharelink");//分享链接
        urls.put(STORY_SERVICE_SNIP_PRAISE, "/story/snip/praise");//动态点赞
        urls.put(STORY_SERVICE_SPRING_FESTIVAL, "/story/springfestival");//活动小人

        // 魔法表情
        urls.put(FODDER_CATEGORY_LIST, "/fodder/category/list");
        // Fodder paths under /fodder. getFodderUrl places the fodder host before them.
        urls.put(FODDER_LIST, "/fodder/list");
        urls.put(FODDER_LIST_ALL, "/fodder/listall");
        urls.put(FODDER_DOWNLOAD, "/fodder/download");
        urls.put(FODDER_USE, "/fodder/use");

    }

    /**
     * Looks the key up in urls and, on a hit, returns the API host followed directly by the path.
     * A null key or one with no entry returns null, because HashMap.get accepts null and returns
     * null for absent keys. Example: USER_SERVICE_getUserProfile maps to /user/profile/get, so
     * with an API host h the result is h/user/profile/get. The host is read from Settings on each
     * call, so a host change there applies to later calls.
     */
    public static String getURL(String apiName) {
        String path = urls.get(apiName);
        // String.format with two %s is plain concatenation here, with no separator added. If the
        // Settings getter returned null, %s would render it as the text null, so the result would
        // begin with that word.
        return path != null ? String.format("%s%s", Settings.get_API_HOST_NAME(), path) : null;
    }

    /**
     * Same lookup as getURL but with the fodder host in front. Example: FODDER_DOWNLOAD maps to
     * /fodder/download, so a fodder host f gives f/fodder/download. An unregistered key returns
     * null.
     */
    public static String getFodderUrl(String apiName) {
        String path = urls.get(apiName);
        return path != null ? String.format("%s%s", Settings.get_FODDER_HOST_NAME(), path) : null;
    }

    /**
     * Story host variant. Example: STORY_SERVICE_FOLLOW maps to /story/follow, giving the story
     * host followed by /story/follow. Keys from any group are accepted as long as init registered
     * them.
     */
    public static String getStoryURL(String apiName) {
        String path = urls.get(apiName);
        return path != null ? String.format("%s%s", Settings.get_STORY_HOST_NAME(), path) : null;
    }

    /**
     * Reads the same API host getter as getURL and formats the same way, so for any key it returns
     * exactly what getURL returns, null included.
     */
    public static String getActURL(String apiName) {
        String path = urls.get(apiName);
        return path != null ? String.format("%s%s", Settings.get_API_HOST_NAME(), path) : null;
    }

    /**
     * Uses the host from the redev getter. The format call is wrapped over two lines only for
     * width and still produces host plus path, or null for an unknown key.
     */
    public static String getRedevURL(String apiName) {
        String path = urls.get(apiName);
        return path != null ? String.format(
                "%s%s", Settings.get_REDEV_HOST_NAME(), path) : null;
    }
    /**
     * MTOP host variant. Example: MTOP_APP_URL maps to /rest/api3.do, so the result is the MTOP
     * API host followed by /rest/api3.do.
     */
    public static String getMtopURL(String apiName) {
        String path = urls.get(apiName);
        return path != null ? String.format("%s%s", Settings.get_MTOP_API_HOST_NAME(), path) : null;
    }
    /**
     * The host here is a fixed literal rather than a Settings getter, so unlike the other builders
     * its result does not follow any host setting. Example: MTOP_APP_URL gives that literal
     * followed by /rest/api3.do, and an unknown key gives null.
     */
    public static String getMtopHttpsURL(String apiName) {
        String path = urls.get(apiName);
       return path != null ? String.format("%s%s", "https://api.m.taobao.com", path) : null;
    }

    /**
     * HTTPS host variant. Any registered key gets the HTTPS host in front, for example
     * PAYMENT_SERVICE_createOrder gives that host followed by /order/create_order.
     */
    public static String getHttpsURL(String apiName) {
        String path = urls.get(apiName);
        return path != null ? String.format("%s%s", Settings.get_HTTPS_HOST_NAME(), path) : null;
    }

    /**
     * IM host variant. Example: MESSAGE_SERVICE_batchSendTextMessage maps to
     * /im/chat/text/batch_send, giving the IM host followed by that path.
     */
    public static String getIMURL(String apiName){
        String path = urls.get(apiName);
        return path != null ? String.format("%s%s", Settings.get_IM_HOST_NAME(), path) : null;
    }

    /**
     * Same as the IM builder above but with the host from the IM HTTPS getter. Both return null
     * for an unregistered key.
     */
    public static String getIMHttpsURL(String apiName){
        String path = urls.get(apiName);
        return path != null ? String.format("%s%s", Settings.get_IM_HTTPS_HOST_NAME(), path) : null;
    }

    /**
     * Address host variant over HTTPS. Example: INTERNAL_SERVICE_uploadAddressBook maps to
     * /addressbook/upload, giving the address HTTPS host followed by that path.
     */
    public static String getAddressHttpsURL(String apiName) {
        String path = urls.get(apiName);
        return path != null ? String.format("%s%s", Settings.get_ADDRESS_HTTPS_HOST_NAME(), path) : null;
    }

    /**
     * Upload host variant. Example: UPLOAD_SERVICE_uploadImage maps to /image/png.json, so an
     * upload host u gives u/image/png.json.
     */
    public static String getUploadURL(String apiName) {
        String path = urls.get(apiName);
        return path != null ? String.format("%s%s", Settings.get_UPLOAD_HOST_NAME(), path) : null;
    }

    /**
     * Reads its prefix from a getter named as a URL rather than a host name, but joins it the same
     * way. Example: USER_SERVICE_getUTConfiguration maps to /cfg, giving that prefix followed by
     * /cfg.
     */
    public static String getConfigurationURL(String apiName){
        String path = urls.get(apiName);
        return path != null ? String.format("%s%s", Settings.get_CONFIGURATION_HOST_URL(), path) : null;
    }

    /**
     * Builds from the OAuth host and URL_AUTHORIZE with a slash between them, so an OAuth host o
     * gives o/authorize. There is no map lookup, and String.format never returns null, so this
     * method itself never yields null.
     */
    public static String getAuthorizeURL() {
        return String.format("%s/%s", Settings.get_OAUTH_HOST_NAME(), URL_AUTHORIZE);
    }

    /**
     * Like getAuthorizeURL but with an sso segment inserted, so an OAuth host o gives
     * o/sso/authorize.
     */
    public static String getSSOAuthorizeURL() {
        return String.format("%s/sso/%s", Settings.get_OAUTH_HOST_NAME(), URL_AUTHORIZE);
    }

    /**
     * Joins the OAuth host, an sso segment and the third segment constant declared at the top of
     * the class, separated by slashes. Reassigning that constant changes this result on the next
     * call.
     */
    public static String getExchangeWeTaoSSOURL() {
        return String.format("%s/sso/%s", Settings.get_OAUTH_HOST_NAME(), URL_EXCHANGE_WETAO);
    }

    /**
     * Joins the OAuth host and URL_ACCESS_TOKEN with a slash, so an OAuth host o gives
     * o/access_token. A host ending in a slash would give a double slash, since the pattern always
     * adds one.
     */
    public static String getClientAuthenticatedURL() {
        return String.format("%s/%s", Settings.get_OAUTH_HOST_NAME(), URL_ACCESS_TOKEN);
    }

    /**
     * SSO form of the token URL: an OAuth host o gives o/sso/access_token.
     */
    public static String getClientSSOAuthenticatedURL() {
        return String.format("%s/sso/%s", Settings.get_OAUTH_HOST_NAME(), URL_ACCESS_TOKEN);
    }

    /**
     * Video call host variant. Example: VIDEO_CALL_CHECK maps to /vsi/match, giving the video call
     * host followed by /vsi/match.
     */
    public static String getVideoCallUrl(String apiName){
        String path = urls.get(apiName);
        return path != null ? String.format("%s%s", Settings.get_VIDEO_CALL_HOST_NAME(), path) : null;
    }

    /**
     * Video call log host variant. Example: VIDEO_CALL_LOG maps to /vlog/put, giving the log host
     * followed by /vlog/put.
     */
    public static String getVideoCallLogUrl(String apiName){
        String path = urls.get(apiName);
        return path != null ? String.format("%s%s", Settings.get_VIDEO_CALL_LOG_HOST_NAME(), path) : null;
    }

    /**
     * Uses the caller's host verbatim, so it must have no trailing slash for a single slash to
     * separate it from the path. Example: getUrlByHost(h, VIDEO_CALL_LOG) returns h/vlog/put. An
     * unknown key returns null, and a null host is rendered as the text null.
     */
    public static String getUrlByHost(String host,String apiName){
        String path = urls.get(apiName);
        return path != null ? String.format("%s%s", host, path) : null;
    }

    /**
     * Joins the search host and the path with no null check on the lookup. Callers must pass a
     * registered key such as SEARCH_SERVICE_newEventSearch, which gives the search host followed
     * by /event_search.php.
     */
    public static String getSearchURL(String apiName) {
        String path = urls.get(apiName);
        return String.format("%s%s", Settings.get_SEARCH_HOST_NAME(), path);
    }

    /**
     * Same form as getSearchURL but with the hot-words host, and also without a null check.
     * Example: SEARCH_SERVICE_hot_words gives that host followed by
     * /go/rgn/selrovel/event/top_query.php.
     */
    public static String getHotwordsURL(String apiName) {
        String path = urls.get(apiName);
        return String.format("%s%s", Settings.get_SEARCH_HOT_WORDS_HOST(), path);
    }

    /**
     * 从URL获取path部分
     * e.g. https://oauth.example/oauth/authorize?responseType=token&clientId=...
     * path: /oauth/authorize
     */
    public static String getPath(String url) {
        // TextUtils.isEmpty is true for both null and the empty string, so either input returns
        // null before any parsing is attempted.
        if (TextUtils.isEmpty(url)) {
            return null;
        } else {
            // Uri.parse does not validate its input, and getPath returns the decoded path without
            // query or fragment. For a URL whose path is /oauth/authorize followed by a query, the
            // result is /oauth/authorize.
            Uri uri = Uri.parse(url);
            String path = uri.getPath();
            // A URL with no path part gives a null or empty path from getPath, and both cases are
            // turned into null here. Callers therefore never receive an empty string from this
            // method.
            if (TextUtils.isEmpty(path)) {
                return null;
            } else {
                return path;
            }
        }
    }

    /**
     * Reports whether the parsed path of a URL starts with OAUTH_PATH. Null, empty or path-less
     * input gives false instead of throwing.
     */
    public static boolean isOauthUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            String path = uri.getPath();
            if (!TextUtils.isEmpty(path)) {
                // startsWith is case-sensitive and anchored at the first character, so
                // /oauth/authorize gives true, /OAuth/authorize gives false, and /api/oauth gives
                // false.
                return path.startsWith(OAUTH_PATH);
            }
        }
        // Reached when the input string or its parsed path is empty.
        return false;
    }

}
