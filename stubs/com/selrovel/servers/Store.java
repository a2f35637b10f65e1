/*
 * The stand-in servers' one store, in memory (see StandInServers): loaded from the data file, fed by
 * what the app sends through Api. Records are fastjson JSONObjects keyed by the names of the API's
 * models; a record refers to users by id, and views (user(), message(), post(), ...) render it in
 * the model the SDK parses, with the users as they are now. Callers lock the store while they use it.
 */
package com.selrovel.servers;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class Store {

    // accounts and sign-in
    final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
    final Map<String, String> tokens = new HashMap<String, String>();
    final Map<String, String> refreshTokens = new HashMap<String, String>();
    /** The validation codes sent by SMS, by phone number (digits). */
    final Map<String, String> codes = new HashMap<String, String>();
    /** The last code sent to each phone (digits), as the log shows it. */
    final Map<String, String> sent = new HashMap<String, String>();
    /** One-time tokens of a validated phone (registration, reset), to the phone digits; of a partner account's profile step, to its nick. */
    final Map<String, String> phoneTokens = new HashMap<String, String>();
    /** The partner's accounts (nick, password), as the partner would check them; an account made for one keeps its taobaoNick. */
    final Map<String, JSONObject> partners = new HashMap<String, JSONObject>();
    /** Wrong passwords in a row, by account; from the third on a sign-in needs an image check. */
    final Map<String, Integer> failures = new HashMap<String, Integer>();
    /** The characters each image check's picture shows, by its session id. */
    final Map<String, String> imageCodes = new HashMap<String, String>();

    // relations
    /** Friendships: "a|b" (a < b) to the time they were made; a removed one maps to -time. */
    final Map<String, Long> friendships = new LinkedHashMap<String, Long>();
    final List<JSONObject> friendRequests = new ArrayList<JSONObject>();
    final Map<String, Set<String>> blocked = new HashMap<String, Set<String>>();
    final Map<String, Set<String>> hidden = new HashMap<String, Set<String>>();
    final Map<String, Set<String>> follows = new HashMap<String, Set<String>>();
    final Map<String, String> aliases = new HashMap<String, String>();
    final Map<String, Set<String>> stars = new HashMap<String, Set<String>>();
    /** Public accounts: id to {id, name, avatar, desc, menu: [buttons, a "click" one with the reply it sends]}. */
    final Map<String, JSONObject> pubAccounts = new LinkedHashMap<String, JSONObject>();
    /** Each user's uploaded phone book: contact id to {cid, name, phoneCode, uploadedAt}. */
    final Map<String, Map<String, JSONObject>> addressBooks = new HashMap<String, Map<String, JSONObject>>();

    // messages
    final Map<String, JSONObject> conversations = new LinkedHashMap<String, JSONObject>();
    final List<JSONObject> messages = new ArrayList<JSONObject>();
    /** "uid|conversationId" to the time of the last message the user's client took. */
    final Map<String, Long> received = new HashMap<String, Long>();

    // posts, events, notices, stories
    final List<JSONObject> posts = new ArrayList<JSONObject>();
    final List<JSONObject> comments = new ArrayList<JSONObject>();
    final List<JSONObject> emotions = new ArrayList<JSONObject>();
    /** A like's emotion type: the app's types are numbers, a like the first quick action's. */
    static final String LIKE = "1";
    final Map<String, JSONObject> events = new LinkedHashMap<String, JSONObject>();
    final List<JSONObject> categories = new ArrayList<JSONObject>();
    final List<JSONObject> notifications = new ArrayList<JSONObject>();
    final List<JSONObject> snips = new ArrayList<JSONObject>();
    final List<JSONObject> fodders = new ArrayList<JSONObject>();
    final List<JSONObject> emotionPacks = new ArrayList<JSONObject>();
    final Map<String, JSONObject> settings = new HashMap<String, JSONObject>();
    final List<JSONObject> reports = new ArrayList<JSONObject>();
    /** Hot patches offered: group, app version (mainVersion), patch version, file, network (wifi: over wifi only). */
    final List<JSONObject> hotPatches = new ArrayList<JSONObject>();
    /** Chat eggs handed out: title, keywords, animation, dates ("MM-dd" yearly or "yyyy-MM-dd"), pictures. */
    final List<JSONObject> eggs = new ArrayList<JSONObject>();
    /** The configuration list's other topics (internal.117): topic to its entry, as the data file holds it. */
    final Map<String, JSONObject> configs = new HashMap<String, JSONObject>();
    /** When the data file was loaded: the version of its configuration topics. */
    long configsLoaded;
    /** Words a search keyword may not hold. */
    final List<String> forbiddenWords = new ArrayList<String>();
    /** The version the update check offers (v, url: the package's file), and the places the nearby search finds. */
    JSONObject update;
    List<JSONObject> places;

    // uploaded files, served back
    final Map<String, byte[]> files = new HashMap<String, byte[]>();

    private final SecureRandom random = new SecureRandom();
    private long lastId = System.currentTimeMillis() % 100000000L + 600000000L;
    /** Turns a file name into the URL it is served at. */
    final java.util.function.Function<String, String> fileUrl;

    private final File data;

    Store(File data, java.util.function.Function<String, String> fileUrl) throws IOException {
        this.fileUrl = fileUrl;
        this.data = data;
        reset();
    }

    /** Forgets all that was sent and holds the data file's content again. */
    void reset() throws IOException {
        Map<String, String> signedIn = new HashMap<String, String>(tokens);
        Map<String, String> refreshing = new HashMap<String, String>(refreshTokens);
        for (Map<?, ?> map : java.util.Arrays.<Map<?, ?>>asList(users, tokens, refreshTokens, codes, sent, phoneTokens, failures, imageCodes, friendships,
                addressBooks, pubAccounts, blocked, hidden, follows, aliases, stars, conversations, received, events, settings, files, configs, partners)) {
            map.clear();
        }
        for (List<?> list : java.util.Arrays.<List<?>>asList(friendRequests, messages, posts, comments, emotions, categories,
                notifications, snips, fodders, emotionPacks, reports, hotPatches, eggs, forbiddenWords)) {
            list.clear();
        }
        if (data != null && data.isFile()) {
            load(JSON.parseObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8)));
        }
        // who was signed in to an account of the data stays signed in
        for (Map.Entry<String, String> token : signedIn.entrySet()) {
            if (users.containsKey(token.getValue())) {
                tokens.put(token.getKey(), token.getValue());
            }
        }
        for (Map.Entry<String, String> token : refreshing.entrySet()) {
            if (users.containsKey(token.getValue())) {
                refreshTokens.put(token.getKey(), token.getValue());
            }
        }
    }

    // ------------------------------------------------------------------ loading

    private void load(JSONObject data) {
        long now = System.currentTimeMillis();
        configsLoaded = now;
        for (JSONObject account : objects(data, "accounts")) {
            account.put("avatar", seed(account.getString("avatar")));
            account.put("createdAt", now - 86400000L * 300);
            users.put(account.getString("id"), account);
        }
        for (JSONObject partner : objects(data, "partners")) {
            partners.put(partner.getString("nick"), partner);
        }
        for (Object pair : array(data, "friends")) {
            List<?> two = (List<?>) pair;
            befriend(String.valueOf(two.get(0)), String.valueOf(two.get(1)), now - 86400000L * 200);
        }
        for (JSONObject conversation : objects(data, "conversations")) {
            JSONArray talk = conversation.getJSONArray("messages");
            conversation.remove("messages");
            conversation.put("createdAt", now - 86400000L);
            conversation.put("code", hex(4));
            conversations.put(conversation.getString("id"), conversation);
            for (Object line : talk == null ? new JSONArray() : talk) {
                JSONObject message = (JSONObject) line;
                message.put("id", nextId());
                message.put("conversationId", conversation.getString("id"));
                message.put("createdAt", ago(now, message));
                messages.add(message);
                // the sender has it, the others have not taken it yet
                received.put(message.getString("sender") + "|" + conversation.getString("id"), message.getLongValue("createdAt"));
            }
        }
        for (JSONObject post : objects(data, "posts")) {
            addSeedPost(post, null, now);
        }
        for (Object word : array(data, "forbiddenWords")) {
            forbiddenWords.add(String.valueOf(word));
        }
        for (JSONObject category : objects(data, "categories")) {
            categories.add(category);
        }
        hotPatches.addAll(objects(data, "hotPatches"));
        eggs.addAll(objects(data, "eggs"));
        for (JSONObject config : objects(data, "configs")) {
            for (String key : new ArrayList<String>(config.keySet())) {
                config.put(key, config.get(key) instanceof String ? seed(config.getString(key)) : config.get(key));
            }
            configs.put((String) config.remove("topic"), config);
        }
        for (JSONObject event : objects(data, "events")) {
            JSONArray eventPosts = event.getJSONArray("posts");
            event.remove("posts");
            event.put("createdAt", ago(now, event));
            events.put(event.getString("id"), event);
            for (Object post : eventPosts == null ? new JSONArray() : eventPosts) {
                addSeedPost((JSONObject) post, event.getString("id"), now);
            }
        }
        for (JSONObject snip : objects(data, "snips")) {
            snip.put("storySnipId", Long.parseLong(nextId()));
            snip.put("storyId", Long.parseLong(snip.getString("sender")));
            snip.put("type", snip.containsKey("video") ? "video" : "picture");
            snip.put("picture", seed(snip.getString("picture")));
            snip.put("gmtCreate", ago(now, snip));
            snip.put("praises", new JSONObject());
            snip.put("readers", new JSONArray());
            snips.add(snip);
        }
        for (JSONObject notice : objects(data, "notifications")) {
            notice.put("id", nextId());
            notice.put("createdAt", ago(now, notice));
            notifications.add(notice);
        }
        for (JSONObject account : objects(data, "pubAccounts")) {
            // an account's messages go to all its followers, in the conversation that is its id
            JSONArray said = account.getJSONArray("messages");
            account.remove("messages");
            account.put("avatar", seed(account.getString("avatar")));
            pubAccounts.put(account.getString("id"), account);
            for (Object line : said == null ? new JSONArray() : said) {
                JSONObject message = (JSONObject) line;
                message.put("id", nextId());
                message.put("conversationId", account.getString("id"));
                message.put("sender", account.getString("id"));
                message.put("createdAt", ago(now, message));
                messages.add(message);
            }
        }
        for (JSONObject pack : objects(data, "emotions")) {
            pack.put("ptime", now - 86400000L * 2);
            emotionPacks.add(pack);
        }
        for (JSONObject fodder : objects(data, "fodders")) {
            JSONArray items = new JSONArray();
            for (Object item : fodder.getJSONArray("items")) {
                items.add(seed(String.valueOf(item)));
            }
            fodder.put("items", items);
            fodder.put("ptime", now - 86400000L);
            fodders.add(fodder);
        }
        // the update check's answer, the places near a point, and each emotion package's faces (the pictures of
        // its zip) where the magic faces' static host keeps them: magic_face/<cid>/<NN>.png, _b.png, _s.png, .gif
        update = data.getJSONObject("update");
        update.put("url", seed(update.getString("url")));
        places = objects(data, "places");
        for (JSONObject pack : emotionPacks) {
            for (int i = 1; i <= pack.getJSONArray("faces").size(); i++) {
                String number = String.format("%02d", i);
                byte[] png = placeholderPng((pack.getString("id") + number).hashCode());
                for (String suffix : new String[] {".png", "_b.png", "_s.png", ".gif"}) {
                    files.put("magic_face/" + pack.getString("id") + "/" + number + suffix, suffix.equals(".gif") ? placeholderGif(png) : png);
                }
            }
        }
    }

    private void addSeedPost(JSONObject seed, String eventId, long now) {
        JSONObject post = newPost(seed.getString("publisher"), seed.getString("content"), eventId);
        post.put("id", seed.getString("id"));
        post.put("createdAt", ago(now, seed));
        JSONArray pictures = seed.getJSONArray("pictures");
        if (pictures != null) {
            for (Object picture : pictures) {
                String url = seed(String.valueOf(picture));
                ((JSONArray) post.get("attachments")).add(photo(url, url));
            }
        }
        for (JSONObject comment : objects(seed, "comments")) {
            JSONObject row = obj("id", nextId(), "postId", post.getString("id"), "commentor", comment.getString("commentor"),
                    "content", comment.getString("content"), "createdAt", ago(now, comment));
            comments.add(row);
        }
        JSONArray likes = seed.getJSONArray("likes");
        if (likes != null) {
            for (Object uid : likes) {
                emotions.add(obj("id", nextId(), "postId", post.getString("id"), "user", String.valueOf(uid),
                        "type", LIKE, "createdAt", post.getLongValue("createdAt") + 60000));
            }
        }
        posts.add(post);
    }

    private static long ago(long now, JSONObject row) {
        Object minutes = row.remove("minutesAgo");
        return now - (minutes == null ? 0 : ((Number) minutes).longValue()) * 60000L;
    }

    private static List<JSONObject> objects(JSONObject data, String key) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (Object item : array(data, key)) {
            list.add((JSONObject) item);
        }
        return list;
    }

    private static JSONArray array(JSONObject data, String key) {
        JSONArray array = data.getJSONArray(key);
        return array == null ? new JSONArray() : array;
    }

    /** A "seed:<name>" picture becomes a placeholder image the stand-in serves; others stay. */
    String seed(String picture) {
        if (picture == null || !picture.startsWith("seed:")) {
            return picture;
        }
        String name = picture.substring(5);
        if (!files.containsKey(name)) {
            files.put(name, placeholderPng(name.hashCode()));
        }
        return fileUrl.apply(name);
    }

    // ------------------------------------------------------------------ ids, tokens, codes

    synchronized String nextId() {
        return String.valueOf(++lastId);
    }

    String newToken(String uid) {
        String access = hex(12) + "_" + uid;
        tokens.put(access, uid);
        return access;
    }

    String uidOfToken(String token) {
        synchronized (this) {
            return token == null ? null : tokens.get(token);
        }
    }

    String hex(int bytes) {
        byte[] value = new byte[bytes];
        random.nextBytes(value);
        StringBuilder text = new StringBuilder();
        for (byte b : value) {
            text.append(String.format("%02x", b));
        }
        return text.toString();
    }

    /** Makes a six-digit code for a phone and writes it to the log, as an SMS gateway would send it. */
    String sendCode(String phone, String purpose) {
        String code = String.format("%06d", random.nextInt(1000000));
        // the same phone written with or without its country code is one phone: its last code counts
        for (String old; (old = samePhone(sent, phone)) != null; ) {
            sent.remove(old);
        }
        for (String old; (old = samePhone(codes, phone)) != null; ) {
            codes.remove(old);
        }
        codes.put(digits(phone), code);
        sent.put(digits(phone), code);
        StandInServers.LOG.info("SMS to " + phone + " (" + purpose + "): your validation code is " + code);
        System.out.println("[stand-in] SMS to " + phone + " (" + purpose + "): your validation code is " + code);
        return code;
    }

    boolean checkCode(String phone, String code) {
        String key = samePhone(codes, phone);
        if (key != null && codes.get(key).equals(code == null ? null : code.trim())) {
            codes.remove(key);
            return true;
        }
        return false;
    }

    /** The key of a map of phones (digits) that is the given phone, with or without its country code. */
    static String samePhone(Map<String, String> phones, String phone) {
        String typed = digits(phone);
        for (String key : phones.keySet()) {
            if (key.equals(typed) || typed.length() >= 7 && key.length() >= 7 && (key.endsWith(typed) || typed.endsWith(key))) {
                return key;
            }
        }
        return null;
    }

    static String digits(String text) {
        return text == null ? "" : text.replaceAll("[^0-9]", "");
    }

    // ------------------------------------------------------------------ accounts

    /** Every account a login names: more than one when several accounts share a phone number. */
    List<JSONObject> accounts(String login) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        JSONObject first = account(login);
        if (first != null && !users.containsKey(login.trim())) {
            String typed = digits(login);
            for (JSONObject user : users.values()) {
                String mobile = digits(user.getString("mobile"));
                if (user == first || !mobile.isEmpty() && typed.length() >= mobile.length() && typed.endsWith(mobile)) {
                    found.add(user);
                }
            }
        } else if (first != null) {
            found.add(first);
        }
        return found;
    }

    /** The account a login name stands for: its id, login id, mobile (with or without the country code). */
    JSONObject account(String login) {
        if (login == null) {
            return null;
        }
        String name = login.trim();
        if (users.containsKey(name)) {
            return users.get(name);
        }
        String typed = digits(name);
        for (JSONObject user : users.values()) {
            String mobile = digits(user.getString("mobile"));
            if (name.equalsIgnoreCase(user.getString("loginId"))
                    || (!mobile.isEmpty() && typed.length() >= mobile.length() && typed.endsWith(mobile))) {
                return user;
            }
        }
        return null;
    }

    JSONObject newAccount(String mobile, String countryCode, String password, String name) {
        JSONObject user = obj("id", String.valueOf(10000 + users.size() + 1 + random.nextInt(1000) * 100),
                "mobile", digits(mobile), "countryCode", countryCode, "password", password,
                "name", name, "createdAt", System.currentTimeMillis());
        while (users.containsKey(user.getString("id"))) {
            user.put("id", String.valueOf(Long.parseLong(user.getString("id")) + 1));
        }
        if (user.getString("name") == null || user.getString("name").isEmpty()) {
            user.put("name", "User " + user.getString("id"));
        }
        users.put(user.getString("id"), user);
        return user;
    }

    // ------------------------------------------------------------------ friends

    static String pair(String a, String b) {
        return a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a;
    }

    boolean friends(String a, String b) {
        Long since = friendships.get(pair(a, b));
        return since != null && since > 0;
    }

    /** The SDK's ConnectionType of uid as the viewer sees it: friends, asked by the viewer, asking the viewer, or none. */
    String connectionType(String viewer, String uid) {
        if (friends(viewer, uid)) {
            return "bilateral";
        }
        String type = "noncontact";
        for (JSONObject row : friendRequests) {
            if ("pending".equals(row.getString("status")) && viewer.equals(row.getString("from")) && uid.equals(row.getString("to"))) {
                type = "following";
            } else if ("pending".equals(row.getString("status")) && uid.equals(row.getString("from")) && viewer.equals(row.getString("to"))) {
                type = "followers";
            }
        }
        return type;
    }

    void befriend(String a, String b, long at) {
        friendships.put(pair(a, b), at);
    }

    void unfriend(String a, String b) {
        friendships.put(pair(a, b), -System.currentTimeMillis());
    }

    List<String> friendsOf(String uid) {
        List<String> list = new ArrayList<String>();
        for (Map.Entry<String, Long> entry : friendships.entrySet()) {
            String[] two = entry.getKey().split("\\|");
            if (entry.getValue() > 0 && (two[0].equals(uid) || two[1].equals(uid))) {
                list.add(two[0].equals(uid) ? two[1] : two[0]);
            }
        }
        return list;
    }

    static Set<String> set(Map<String, Set<String>> sets, String key) {
        Set<String> set = sets.get(key);
        if (set == null) {
            set = new LinkedHashSet<String>();
            sets.put(key, set);
        }
        return set;
    }

    // ------------------------------------------------------------------ views

    /** UserVO. */
    JSONObject user(String uid) {
        JSONObject account = users.containsKey(uid) ? users.get(uid) : pubAccounts.get(uid);
        if (account == null) {
            return obj("id", uid, "name", uid);
        }
        return obj("id", uid, "name", account.getString("name"), "avatar", account.getString("avatar"),
                "avatarBig", account.getString("avatar"), "pinyin", pinyin(account.getString("name")),
                "nick", account.getString("name"));
    }

    /** UserProfileVO (as the viewer sees it: the alias the viewer gave). */
    JSONObject profile(String uid, String viewer) {
        JSONObject account = users.get(uid);
        JSONObject profile = user(uid);
        if (account == null) {
            return profile;
        }
        profile.put("aliasName", aliases.get(viewer + "|" + uid));
        for (String key : new String[] {"city", "brief", "gender", "birthday", "countryCode", "company"}) {
            profile.put(key, account.getString(key));
        }
        profile.put("mobileNoCode", account.getString("mobile"));
        profile.put("hasSelrovelPassword", account.getString("password") != null);
        profile.put("createdAt", account.get("createdAt"));
        return profile;
    }

    /** ConnectionVO: a friend as the friends list carries it. */
    JSONObject connection(String uid, String viewer) {
        JSONObject row = user(uid);
        String alias = aliases.get(viewer + "|" + uid);
        row.put("aliasName", alias);
        row.put("aliasNamePinyin", alias == null ? null : pinyin(alias));
        row.put("alpha", alpha(alias != null ? alias : row.getString("name")));
        row.put("connectionType", connectionType(viewer, uid));
        row.put("isStar", set(stars, viewer).contains(uid));
        row.put("role", 0);
        row.put("level", 0);
        row.put("isDeleted", false);
        return row;
    }

    static String pinyin(String name) {
        return name == null ? "" : name.toLowerCase().replaceAll("[^a-z0-9]", "");
    }

    static String alpha(String name) {
        String pinyin = pinyin(name);
        char first = pinyin.isEmpty() ? '#' : Character.toUpperCase(pinyin.charAt(0));
        return first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#";
    }

    // ------------------------------------------------------------------ messages

    JSONObject newMessage(String conversationId, String sender, String content, JSONArray attachments) {
        JSONObject message = obj("id", nextId(), "conversationId", conversationId, "sender", sender,
                "content", content, "createdAt", System.currentTimeMillis(),
                "attachments", attachments == null ? new JSONArray() : attachments);
        messages.add(message);
        received.put(sender + "|" + conversationId, message.getLongValue("createdAt"));
        return message;
    }

    /** MessageVO. */
    JSONObject message(JSONObject row) {
        JSONObject message = copy(row);
        message.remove("conversationId");
        message.remove("kind");
        message.remove("removed");
        message.put("sender", user(row.getString("sender")));
        String kind = row.getString("kind");
        message.put("attachmentType", kind == null || "text".equals(kind) ? null : kind);
        return message;
    }

    List<String> participants(JSONObject conversation) {
        List<String> list = new ArrayList<String>();
        for (Object uid : conversation.getJSONArray("participants")) {
            list.add(String.valueOf(uid));
        }
        return list;
    }

    List<JSONObject> messagesOf(String conversationId) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject message : messages) {
            if (conversationId.equals(message.getString("conversationId")) && !message.getBooleanValue("removed")) {
                list.add(message);
            }
        }
        return list;
    }

    /** The messages of a conversation the user's client has not taken yet (not the user's own). */
    List<JSONObject> unreceived(String uid, String conversationId) {
        Long since = received.get(uid + "|" + conversationId);
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject message : messagesOf(conversationId)) {
            if (!uid.equals(message.getString("sender")) && (since == null || message.getLongValue("createdAt") > since)) {
                list.add(message);
            }
        }
        return list;
    }

    void take(String uid, String conversationId, long upTo) {
        Long since = received.get(uid + "|" + conversationId);
        if (since == null || since < upTo) {
            received.put(uid + "|" + conversationId, upTo);
        }
    }

    JSONObject messageById(String id) {
        for (JSONObject message : messages) {
            if (message.getString("id").equals(id)) {
                return message;
            }
        }
        return null;
    }

    /** The conversation's title as a participant sees it: the other one's name for a one-to-one chat. */
    String title(JSONObject conversation, String viewer) {
        if ("OTO".equals(conversation.getString("type"))) {
            for (String uid : participants(conversation)) {
                if (!uid.equals(viewer)) {
                    String alias = aliases.get(viewer + "|" + uid);
                    return alias != null ? alias : user(uid).getString("name");
                }
            }
        }
        String title = conversation.getString("title");
        if (title == null || title.isEmpty()) {
            StringBuilder names = new StringBuilder();
            for (String uid : participants(conversation)) {
                names.append(names.length() == 0 ? "" : ", ").append(user(uid).getString("name"));
            }
            title = names.toString();
        }
        return title;
    }

    /** ConversationVO as a participant sees it, with the messages not taken yet as its unread list. */
    JSONObject conversation(JSONObject conversation, String viewer) {
        List<JSONObject> all = messagesOf(conversation.getString("id"));
        List<JSONObject> unread = unreceived(viewer, conversation.getString("id"));
        JSONArray participants = new JSONArray();
        List<String> ids = participants(conversation);
        // the other side first in a one-to-one chat
        if ("OTO".equals(conversation.getString("type"))) {
            Collections.sort(ids, (a, b) -> a.equals(viewer) ? 1 : b.equals(viewer) ? -1 : 0);
        }
        for (String uid : ids) {
            participants.add(user(uid));
        }
        JSONArray unreadList = new JSONArray();
        for (JSONObject message : unread) {
            unreadList.add(message(message));
        }
        return obj("id", conversation.getString("id"), "title", title(conversation, viewer),
                "type", conversation.getString("type"), "bizType", "message",
                "subType", conversation.getString("subType"), "participants", participants,
                "lastMessage", all.isEmpty() ? null : message(all.get(all.size() - 1)),
                "unreadMessageList", unreadList, "unreadCount", String.valueOf(unread.size()),
                "isOwner", viewer.equals(conversation.getString("owner")),
                "isOpenInviteLimit", conversation.getBooleanValue("inviteLimit"),
                "code", conversation.getString("code"), "announcement", conversation.getString("announcement"));
    }

    JSONObject otoConversation(String a, String b, boolean create) {
        for (JSONObject conversation : conversations.values()) {
            List<String> ids = participants(conversation);
            if ("OTO".equals(conversation.getString("type")) && ids.contains(a) && ids.contains(b) && ids.size() == 2) {
                return conversation;
            }
        }
        if (!create) {
            return null;
        }
        return newConversation("OTO", a, java.util.Arrays.asList(a, b), null);
    }

    JSONObject newConversation(String type, String owner, List<String> members, String title) {
        String id;
        do {
            id = String.valueOf(200000000 + random.nextInt(99999999));
        } while (conversations.containsKey(id));
        JSONArray participants = new JSONArray();
        participants.addAll(new LinkedHashSet<String>(members));
        JSONObject conversation = obj("id", id, "type", type, "owner", owner, "participants", participants,
                "title", title, "createdAt", System.currentTimeMillis(), "code", hex(4));
        conversations.put(id, conversation);
        return conversation;
    }

    // ------------------------------------------------------------------ posts

    JSONObject newPost(String publisher, String content, String eventId) {
        JSONObject post = obj("id", nextId(), "publisher", publisher, "content", content, "eventId", eventId,
                "attachments", new JSONArray(), "createdAt", postStamp(), "scope", "friend");
        return post;
    }

    private long lastPostStamp;

    /** A post's time, later than every earlier post's: the lists page by it (a cursor is a time). */
    private synchronized long postStamp() {
        lastPostStamp = Math.max(System.currentTimeMillis(), lastPostStamp + 1);
        return lastPostStamp;
    }

    static JSONObject photo(String picture, String thumbnail) {
        return obj("type", "photo", "picture", picture, "thumbnail", thumbnail == null || thumbnail.isEmpty() ? picture : thumbnail);
    }

    JSONObject postById(String id) {
        for (JSONObject post : posts) {
            if (post.getString("id").equals(id) && !post.getBooleanValue("removed")) {
                return post;
            }
        }
        return null;
    }

    List<JSONObject> commentsOf(String postId) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject comment : comments) {
            if (postId.equals(comment.getString("postId"))) {
                list.add(comment);
            }
        }
        return list;
    }

    List<JSONObject> emotionsOf(String postId) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject emotion : emotions) {
            if (postId.equals(emotion.getString("postId"))) {
                list.add(emotion);
            }
        }
        return list;
    }

    /** CommentVO. */
    JSONObject comment(JSONObject row) {
        return obj("id", row.getString("id"), "commentor", user(row.getString("commentor")), "content", row.getString("content"),
                "createdAt", row.get("createdAt"), "isTop", row.getBooleanValue("isTop"), "level", 0,
                "factor", row.getLongValue("createdAt"));
    }

    /** EmotionVO. */
    JSONObject emotion(JSONObject row) {
        return obj("id", row.getString("id"), "user", user(row.getString("user")), "type", row.getString("type"),
                "createdAt", row.get("createdAt"));
    }

    /** FeedVO (a PostVO) as a viewer sees it. */
    JSONObject post(JSONObject row, String viewer) {
        JSONObject post = copy(row);
        post.remove("eventId");
        post.remove("removed");
        post.put("publisher", user(row.getString("publisher")));
        List<JSONObject> commentRows = commentsOf(row.getString("id"));
        JSONArray commentList = new JSONArray();
        for (JSONObject comment : commentRows) {
            commentList.add(comment(comment));
        }
        List<JSONObject> emotionRows = emotionsOf(row.getString("id"));
        JSONArray emotionList = new JSONArray();
        boolean favor = false;
        for (JSONObject emotion : emotionRows) {
            emotionList.add(emotion(emotion));
            favor |= emotion.getString("user").equals(viewer);
        }
        post.put("comments", commentList);
        post.put("commentCount", commentRows.size());
        post.put("emotions", emotionList);
        post.put("emotionCount", emotionRows.size());
        post.put("favor", favor);
        post.put("original", true);
        post.put("showDetail", true);
        post.put("factor", row.getLongValue("createdAt"));
        JSONObject extension = new JSONObject();
        if (row.getString("eventId") != null) {
            JSONObject event = events.get(row.getString("eventId"));
            extension.put("eventId", row.getString("eventId"));
            extension.put("eventTitle", event == null ? null : event.getString("title"));
        }
        post.put("extension", extension);
        return post;
    }

    // ------------------------------------------------------------------ events

    List<String> members(JSONObject event) {
        List<String> list = new ArrayList<String>();
        for (Object uid : event.getJSONArray("members")) {
            list.add(String.valueOf(uid));
        }
        return list;
    }

    /** The object a row holds under the key, an empty one put there where it holds none. */
    static JSONObject child(JSONObject row, String key) {
        JSONObject child = row.getJSONObject(key);
        if (child == null) {
            child = new JSONObject();
            row.put(key, child);
        }
        return child;
    }

    /** EventVO as a viewer sees it. */
    JSONObject event(JSONObject row, String viewer) {
        JSONObject event = copy(row);
        event.remove("members");
        event.remove("favorites");
        event.remove("applicants");
        event.remove("nicks");
        event.remove("nickSwitches");
        event.remove("removed");
        List<String> members = members(row);
        event.put("creator", user(row.getString("creator")));
        JSONArray memberList = new JSONArray();
        for (String uid : members) {
            memberList.add(user(uid));
        }
        event.put("members", memberList);
        event.put("totalMemberCount", members.size());
        int postCount = 0;
        JSONObject newest = null;
        for (JSONObject post : posts) {
            if (row.getString("id").equals(post.getString("eventId")) && !post.getBooleanValue("removed")) {
                postCount++;
                if (newest == null || post.getLongValue("createdAt") >= newest.getLongValue("createdAt")) {
                    newest = post;
                }
            }
        }
        event.put("postCount", postCount);
        if (newest != null) {
            event.put("newestPostContent", newest.getString("content"));
            event.put("newestPostEventMemberNick", user(newest.getString("publisher")).getString("name"));
        }
        event.put("role", viewer.equals(row.getString("creator")) ? 1 : members.contains(viewer) ? 2 : 0);
        JSONArray applicants = row.getJSONArray("applicants");
        // as the event screen reads it (MemberApplyStatus): 4 a member, 7 invited, 3 asked to join, 5 the
        // event takes no requests, else 2 (its apply button; /event/apply joins or asks)
        JSONObject settings = row.getJSONObject("eventSettings");
        JSONArray invited = row.getJSONArray("invited");
        event.put("invited", invited != null && invited.contains(viewer));
        event.put("memberApplyStatus", members.contains(viewer) ? 4 : event.getBooleanValue("invited") ? 7
                : applicants != null && applicants.contains(viewer) ? 3
                : settings != null && settings.containsKey("isAllowApply") && !settings.getBooleanValue("isAllowApply") ? 5 : 2);
        JSONArray favorites = row.getJSONArray("favorites");
        event.put("favorite", favorites != null && favorites.contains(viewer));
        event.put("canPost", members.contains(viewer));
        event.put("lastModifiedAt", newest != null ? newest.get("createdAt") : row.get("createdAt"));
        // how the posts are sorted (0: newest first, until the creator sets another) and whether
        // the viewer posts hidden (1) behind a nick or under the name (2)
        event.put("sortType", row.getIntValue("sortType"));
        event.put("nickSwitch", child(row, "nickSwitches").containsKey(viewer) ? child(row, "nickSwitches").getIntValue(viewer) : 2);
        event.put("newNick", child(row, "nicks").getString(viewer));
        // how lively the event is: its posts and its members
        event.put("hot", (float) (postCount + members.size()));
        event.put("memberSignStatus", signStatus(row, viewer));
        return event;
    }

    /** A member's sign status in an event (MemberSignStatusModel): a point a sign-in, a level each ten. */
    JSONObject signStatus(JSONObject row, String uid) {
        int count = child(row, "signs").getIntValue(uid);
        return obj("level", 1 + count / 10, "signedInCounter", count, "continuedSignInCounter", count, "isSignedIn", count > 0,
                "score", count, "levelScore", 10);
    }

    // ------------------------------------------------------------------ stories

    /** SceneStorySnipVO as a viewer sees it. */
    JSONObject snip(JSONObject row, String viewer) {
        JSONObject snip = copy(row);
        snip.remove("praises");
        snip.remove("readers");
        snip.remove("removed");
        snip.put("sender", user(row.getString("sender")));
        JSONObject praises = row.getJSONObject("praises");
        int total = 0;
        String top = null;
        int topCount = 0;
        for (Map.Entry<String, Object> praise : praises.entrySet()) {
            int count = ((Number) praise.getValue()).intValue();
            total += count;
            if (count > topCount) {
                top = praise.getKey();
                topCount = count;
            }
        }
        snip.put("praiseCount", total);
        snip.put("currentUserPraiseCount", praises.getIntValue(viewer));
        snip.put("topPraiseUser", top == null ? null : user(top));
        snip.put("topPraiseCount", topCount);
        snip.put("readCount", row.getJSONArray("readers").size());
        snip.put("coverImgUrl", row.getString("coverImgUrl") != null ? row.getString("coverImgUrl") : row.getString("picture"));
        snip.put("isFollow", set(follows, viewer).contains(row.getString("sender")));
        return snip;
    }

    List<JSONObject> snipsOf(String sender) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject snip : snips) {
            if (!snip.getBooleanValue("removed") && (sender == null || sender.equals(snip.getString("sender")))) {
                list.add(snip);
            }
        }
        return list;
    }

    // ------------------------------------------------------------------ helpers

    /** A shallow copy (a JSONObject made from a map wraps that map). */
    static JSONObject copy(JSONObject row) {
        return new JSONObject(new LinkedHashMap<String, Object>(row));
    }

    static JSONObject obj(Object... keysAndValues) {
        JSONObject object = new JSONObject();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            object.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return object;
    }

    /** A small solid PNG, its colour taken from the seed. */
    static byte[] placeholderPng(int seed) {
        try {
            int size = 64;
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < size; y++) {
                raw.write(0);
                for (int x = 0; x < size; x++) {
                    raw.write(0x40 + (seed & 0x7f));
                    raw.write(0x40 + ((seed >> 8) & 0x7f));
                    raw.write(0x40 + ((seed >> 16) & 0x7f));
                }
            }
            Deflater deflater = new Deflater();
            deflater.setInput(raw.toByteArray());
            deflater.finish();
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            while (!deflater.finished()) {
                zipped.write(buffer, 0, deflater.deflate(buffer));
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            java.nio.ByteBuffer header = java.nio.ByteBuffer.allocate(13);
            header.putInt(size).putInt(size).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
            chunk(png, "IHDR", header.array());
            chunk(png, "IDAT", zipped.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A picture as a one-frame GIF. */
    static byte[] placeholderGif(byte[] png) {
        try {
            ByteArrayOutputStream gif = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(png)), "gif", gif);
            return gif.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        java.nio.ByteBuffer length = java.nio.ByteBuffer.allocate(4).putInt(data.length);
        png.write(length.array());
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        png.write(name);
        png.write(data);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        png.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
