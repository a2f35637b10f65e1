/*
 * The stand-in servers' API (see StandInServers): one table of paths, each answered from the Store
 * in the envelope and model that the SDK's callback for that path parses. A result that is a String
 * goes out as the raw body (the SDK hands Callback<String> the text as is); anything else as JSON.
 * A path not in the table, a missing parameter, a missing or unknown access token each answer the
 * API's error: a JSON object with "error" and "error_description", with a 4xx status.
 */
package com.selrovel.servers;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.selrovel.event.models.AttachmentModel;
import com.selrovel.event.models.CommentModel;
import com.selrovel.event.models.CommentModelCursorList;
import com.selrovel.event.models.EmotionModel;
import com.selrovel.event.models.EventExtensionModel;
import com.selrovel.event.models.EventModel;
import com.selrovel.event.models.EventPostResultModel;
import com.selrovel.event.models.ParamEventAddingPostModel;
import com.selrovel.event.models.ParamEventGettingPublicEventPostsByUidModel;
import com.selrovel.event.models.ParamPostAddingPostModel;
import com.selrovel.event.models.ParamPostGettingMainFeedsModel;
import com.selrovel.event.models.ParamPostGettingUserPostsModel;
import com.selrovel.event.models.PostModel;
import com.selrovel.event.models.PostModelCursorList;
import com.selrovel.event.models.UserModel;

import static com.selrovel.servers.Store.obj;

final class Api {

    /** The short LWP routes of the IM sends (/msg/<kind>/...) to their kind in the API path. */
    static final Map<String, String> IM_ROUTES = new HashMap<String, String>();

    static {
        IM_ROUTES.put("t", "text");
        IM_ROUTES.put("i", "image");
        IM_ROUTES.put("d", "dooble");
        IM_ROUTES.put("m", "magic_face");
        IM_ROUTES.put("a", "audio");
        IM_ROUTES.put("l", "location");
    }

    /** One request, however it came (HTTP, HTTPS or the LWP link). */
    static final class Call {
        final String method;
        final String path;
        final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
        final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        final Map<String, String> fileNames = new LinkedHashMap<String, String>();
        String token;
        /** The token the LWP connection registered with, for calls that carry none of their own. */
        String linkToken;
        String etag;
        /** The HTTP DNS resolver's header (v=<version>&rand=<n>), on its requests. */
        String hdns;
        byte[] raw = new byte[0];
        Map<String, List<String>> lwpHeaders = Collections.emptyMap();
        String uid;

        Call(String method, String path) {
            this.method = method;
            this.path = path;
        }

        String p(String name) {
            List<String> values = params.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        String p(String name, String otherwise) {
            String value = p(name);
            return value == null || value.isEmpty() ? otherwise : value;
        }

        /** A parameter the call cannot do without. */
        String need(String name) throws ApiError {
            String value = p(name);
            if (value == null || value.trim().isEmpty()) {
                throw new ApiError(400, "missing_parameter", "the parameter " + name + " is missing");
            }
            return value.trim();
        }

        /** A list parameter: repeated, or one value separated by commas. */
        List<String> all(String name) {
            List<String> list = new ArrayList<String>();
            List<String> values = params.get(name);
            if (values != null) {
                for (String value : values) {
                    for (String item : value.replace("[", "").replace("]", "").replace("\"", "").split(",")) {
                        if (!item.trim().isEmpty()) {
                            list.add(item.trim());
                        }
                    }
                }
            }
            return list;
        }

        long l(String name, long otherwise) {
            try {
                return Long.parseLong(p(name).trim());
            } catch (Exception e) {
                return otherwise;
            }
        }

        int i(String name, int otherwise) {
            return (int) l(name, otherwise);
        }

        boolean b(String name) {
            String value = p(name);
            return "true".equalsIgnoreCase(value) || "1".equals(value) || "y".equalsIgnoreCase(value);
        }

        /** A header of a request that came over the link. */
        String lwpHeader(String name) throws ApiError {
            List<String> values = lwpHeaders.get(name);
            if (values == null || values.isEmpty()) {
                throw new ApiError(400, "missing_parameter", "the header " + name + " is missing");
            }
            return values.get(0).trim();
        }

        /** The signed-in user. */
        String me() throws ApiError {
            if (uid == null) {
                throw new ApiError(401, "invalid_token", token == null ? "the access token is missing" : "the access token is not valid");
            }
            return uid;
        }
    }

    /** The API's error answer. */
    static final class ApiError extends Exception {
        final int status;
        final String error;
        /** error_items: the fields the error concerns, each with its message. */
        JSONArray items;

        ApiError(int status, String error, String description) {
            super(description);
            this.status = status;
            this.error = error;
        }

        ApiError item(String field, String msg) {
            if (items == null) {
                items = new JSONArray();
            }
            items.add(obj("field", field, "msg", msg));
            return this;
        }
    }

    /** What goes back. */
    static final class Answer {
        int status = 200;
        byte[] body = new byte[0];
        String contentType = "application/json; charset=UTF-8";
        String etag;
        final Map<String, String> lwpHeaders = new LinkedHashMap<String, String>();
        final Map<String, String> httpHeaders = new LinkedHashMap<String, String>();
    }

    interface Handler {
        Object handle(Call call) throws Exception;
    }

    private final StandInServers servers;
    private final Store store;
    private final Map<String, Handler> paths = new LinkedHashMap<String, Handler>();

    Api(StandInServers servers) {
        this.servers = servers;
        this.store = servers.store;
        table();
    }

    /** Answers a call: the handler of its path, from the store, under the store's lock. */
    Answer answer(Call call) {
        Answer answer = new Answer();
        try {
            Object result;
            synchronized (store) {
                if (call.token == null || call.token.isEmpty()) {
                    call.token = call.p("access_token") != null ? call.p("access_token") : call.linkToken;
                }
                if (call.uid == null) {
                    call.uid = call.token == null ? null : store.tokens.get(call.token);
                }
                String path = call.path;
                Handler handler = paths.get(path);
                if (handler == null && path.startsWith("/files/")) {
                    handler = this::file;
                }
                if (handler == null) {
                    throw new ApiError(404, "not_found", "no API at " + path);
                }
                result = handler.handle(call);
            }
            if (result instanceof Answer) {
                return (Answer) result;
            }
            if (result instanceof String) {
                answer.body = ((String) result).getBytes(StandardCharsets.UTF_8);
                answer.contentType = "text/plain; charset=UTF-8";
            } else {
                answer.body = JSON.toJSONString(result == null ? new JSONObject() : result).getBytes(StandardCharsets.UTF_8);
            }
        } catch (ApiError e) {
            if (call.path.startsWith("/r/")) {
                if (Boolean.getBoolean("standin.trace")) {
                    StandInServers.LOG.info("stand-in: " + call.path + " refused: " + e.error + " " + e.getMessage());
                }
                return packedError(e);
            }
            answer.status = e.status;
            answer.body = JSON.toJSONString(obj("error", e.error, "error_description", e.getMessage(), "error_items", e.items))
                    .getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            StandInServers.LOG.warning("stand-in: " + call.path + ": " + e);
            answer.status = 500;
            answer.body = JSON.toJSONString(obj("error", "server_error", "error_description", String.valueOf(e)))
                    .getBytes(StandardCharsets.UTF_8);
        }
        return answer;
    }

    private void on(String path, Handler handler) {
        paths.put(path, handler);
    }

    /** The paths the stand-in answers. */
    java.util.Set<String> paths() {
        return paths.keySet();
    }

    // ==================================================================== the table

    private void table() {
        // ---- sign-in, registration, tokens (OAuth host, HTTPS host)
        on("/oauth/access_token", this::accessToken);
        on("/oauth/sso/access_token", this::accessToken);
        on("/account/free/check_for_mobilePhone_login", this::checkLoginPhone);
        on("/account/free/send_code_for_login", c -> {
            String phone = store.phoneTokens.get(c.need("token"));
            if (phone == null) {
                throw new ApiError(400, "invalid_token_for_code", "the token is not known");
            }
            store.sendCode(phone, "sign-in");
            return new JSONObject();
        });
        on("/internal/register/verify_code/send", c -> {
            store.sendCode(c.need("mobile"), "registration");
            return new JSONObject();
        });
        on("/internal/register/verify_code/validate", c -> {
            String mobile = c.need("mobile");
            if (!store.checkCode(mobile, c.need("code"))) {
                throw new ApiError(400, "invalid_code", "The validation code is wrong");
            }
            JSONObject account = store.account(mobile);
            String token = store.hex(10);
            store.phoneTokens.put(token, mobile);
            return obj("mobileRelated", account != null, "token", token,
                    "nick", account == null ? null : account.getString("taobaoNick")); // the partner account bound to it, if any
        });
        on(path("internal.12"), this::register);
        on(path("internal.15"), c -> {
            String mobile = c.need("mobilePhone");
            if (store.account(mobile) == null) {
                throw new ApiError(400, "unknown_mobile", "No account uses this phone number");
            }
            store.sendCode(mobile, "password reset");
            return new JSONObject();
        });
        on(path("internal.16"), c -> {
            String mobile = c.need("mobilePhone");
            if (!store.checkCode(mobile, c.need("smsCode"))) {
                throw new ApiError(400, "invalid_code", "The validation code is wrong");
            }
            String token = store.hex(10);
            store.phoneTokens.put(token, mobile);
            return obj("code", 16, "data", token, "message", "ok");
        });
        on(path("internal.10"), c -> {
            String mobile = store.phoneTokens.remove(c.need("token"));
            JSONObject account = mobile == null ? null : store.account(mobile);
            if (account == null) {
                throw new ApiError(400, "invalid_grant", "The reset token is not valid");
            }
            account.put("password", c.need("newPassword"));
            return token(account, false);
        });
        on("/internal/is_weak_password", c -> obj("value", c.need("password").length() < 6));
        on("/account/set_lw_password", c -> {
            store.users.get(c.me()).put("password", c.need("lwPassword"));
            return new JSONObject();
        });
        on("/account/update_lw_password", c -> {
            JSONObject account = store.users.get(c.me());
            if (!c.need("oldPassword").equals(account.getString("password"))) {
                throw new ApiError(400, "wrong_password", "The old password is wrong");
            }
            account.put("password", c.need("newPassword"));
            return new JSONObject();
        });
        on("/account/send_code_for_modify_mobile", c -> {
            c.me();
            store.sendCode(c.need("mobilePhone"), "phone change");
            return new JSONObject();
        });
        on("/account/send_code_for_bind_mobile", c -> {
            c.me();
            store.sendCode(c.need("mobilePhone"), "phone binding");
            return new JSONObject();
        });
        Handler changeMobile = c -> {
            String me = c.me();
            String mobile = c.need("mobilePhone");
            if (!store.checkCode(mobile, c.need("smsCode"))) {
                throw new ApiError(400, "invalid_code", "The validation code is wrong");
            }
            store.users.get(me).put("mobile", Store.digits(mobile));
            return new JSONObject();
        };
        on("/account/modify_mobile", changeMobile);
        on("/account/bind_mobilePhone", changeMobile);
        on("/internal/qrcode/login_info/update", c -> {
            store.reports.add(obj("kind", "qrcode-login", "uid", c.me(), "qrcode", c.need("qrcode"), "status", c.p("status")));
            return new JSONObject();
        });

        // ---- users and profiles
        on("/user/profile/get", c -> store.profile(target(c, "userId"), c.me()));
        on("/user/profile/ext/get", c -> {
            String me = c.me();
            String uid = target(c, "userId");
            JSONObject profile = store.profile(uid, me);
            profile.put("connectionType", uid.equals(me) ? "self" : store.connectionType(me, uid));
            return profile;
        });
        on("/user/page/get", c -> {
            String me = c.me();
            String uid = target(c, "userId");
            JSONObject page = store.profile(uid, me);
            int count = 0;
            for (JSONObject post : store.posts) {
                count += uid.equals(post.getString("publisher")) && !post.getBooleanValue("removed") ? 1 : 0;
            }
            page.put("postCount", count);
            page.put("userCoverPic", account(uid).getString("cover"));
            return page;
        });
        on("/user/eight_pic_user_page", c -> {
            String me = c.me();
            String uid = target(c, "uid");
            JSONObject account = account(uid);
            JSONArray postPics = new JSONArray();
            for (JSONObject post : newest(store.posts)) {
                if (uid.equals(post.getString("publisher")) && !post.getBooleanValue("removed")) {
                    for (Object attachment : post.getJSONArray("attachments")) {
                        if (postPics.size() < 8 && "photo".equals(((JSONObject) attachment).getString("type"))) {
                            postPics.add(((JSONObject) attachment).getString("thumbnail"));
                        }
                    }
                }
            }
            return obj("uid", uid, "name", account.getString("name"), "nick", account.getString("name"),
                    "avatar", account.getString("avatar"), "gender", account.getString("gender"),
                    "birthday", account.getString("birthday"), "city", account.getString("city"),
                    "brief", account.getString("brief"), "aliasName", store.aliases.get(me + "|" + uid),
                    "isStar", Store.set(store.stars, me).contains(uid),
                    "connectionType", uid.equals(me) ? "self" : store.connectionType(me, uid),
                    "extraPics", account.containsKey("extraPics") ? account.get("extraPics") : new JSONArray(),
                    "postPics", postPics);
        });
        on("/user/profile/update", c -> {
            String me = c.me();
            if (c.p("name") != null && c.p("name").trim().isEmpty()) {
                throw new ApiError(400, "invalid_name", "The name is empty");
            }
            JSONObject account = store.users.get(me);
            for (String key : new String[] {"name", "gender", "birthday", "city", "company", "brief"}) {
                if (c.p(key) != null) {
                    account.put(key, c.p(key));
                }
            }
            return store.profile(me, me);
        });
        Handler avatar = c -> {
            String me = c.me();
            store.users.get(me).put("avatar", upload(c));
            return store.profile(me, me);
        };
        on("/user/avatar/upload", avatar);
        on("/user/avatar/new_upload", avatar);
        Handler cover = c -> {
            String me = c.me();
            String url = upload(c);
            store.users.get(me).put("cover", url);
            return url;
        };
        on("/user/update_cover", cover);
        on("/user/new_update_cover", cover);
        on("/user/update_extra_pic", c -> {
            JSONArray pics = new JSONArray();
            pics.addAll(c.all("pics"));
            store.users.get(c.me()).put("extraPics", pics);
            return new JSONObject();
        });
        on("/internal/alias/update", c -> {
            String me = c.me();
            String friend = c.need("friendId");
            String alias = c.p("aliasName");
            if (alias == null || alias.isEmpty()) {
                store.aliases.remove(me + "|" + friend);
            } else {
                store.aliases.put(me + "|" + friend, alias);
            }
            return store.profile(friend, me);
        });
        on("/search/user", c -> {
            String me = c.me();
            String key = c.need("key").toLowerCase();
            List<String> excluded = c.all("excludeUids");
            JSONArray found = new JSONArray();
            for (JSONObject account : store.users.values()) {
                String uid = account.getString("id");
                if (!excluded.contains(uid) && !uid.equals(me) && (account.getString("name").toLowerCase().contains(key)
                        || key.equals(account.getString("mobile")) || key.equalsIgnoreCase(account.getString("loginId")) || key.equals(uid))) {
                    found.add(store.connection(uid, me));
                }
            }
            return slice(found, c.i("offset", 0), c.i("size", 20));
        });

        // ---- friends and requests
        on("/friend/list", c -> {
            String me = c.me();
            long cursor = Math.max(c.l("cursor", 0), 0);
            JSONArray values = new JSONArray();
            long next = cursor;
            for (Map.Entry<String, Long> entry : store.friendships.entrySet()) {
                String[] two = entry.getKey().split("\\|");
                if (!two[0].equals(me) && !two[1].equals(me)) {
                    continue;
                }
                long at = Math.abs(entry.getValue());
                if (at > cursor) {
                    JSONObject row = store.connection(two[0].equals(me) ? two[1] : two[0], me);
                    row.put("isDeleted", entry.getValue() < 0);
                    values.add(row);
                    next = Math.max(next, at);
                }
            }
            return obj("values", values, "totalCount", values.size(), "hasMore", false, "nextCursor", next,
                    "previousCursor", cursor);
        });
        on("/friend/group/mapping", c -> {
            c.me();
            return obj("values", new JSONArray(), "totalCount", 0, "hasMore", false, "nextCursor", c.l("cursor", 0),
                    "previousCursor", c.l("cursor", 0));
        });
        on("/internal/friends/request", c -> {
            String me = c.me();
            String to = c.need("ruid");
            account(to);
            if (store.friends(me, to)) {
                return new JSONObject();
            }
            JSONObject request = null;
            for (JSONObject row : store.friendRequests) {
                if (me.equals(row.getString("from")) && to.equals(row.getString("to")) && "pending".equals(row.getString("status"))) {
                    request = row;
                }
            }
            if (request == null) {
                request = obj("id", store.nextId(), "from", me, "to", to, "status", "pending");
                store.friendRequests.add(request);
            }
            request.put("remark", c.p("remark"));
            request.put("source", c.p("source"));
            request.put("createdAt", System.currentTimeMillis());
            pushFriendRequest(request);
            return new JSONObject();
        });
        on("/internal/friends/accept", c -> {
            String me = c.me();
            String from = c.need("ruid");
            boolean asked = false;
            for (JSONObject row : store.friendRequests) {
                if (from.equals(row.getString("from")) && me.equals(row.getString("to")) && "pending".equals(row.getString("status"))) {
                    row.put("status", "accepted");
                    asked = true;
                }
            }
            if (!asked && !store.friends(me, from)) {
                throw new ApiError(400, "no_request", "There is no friend request from this user");
            }
            store.befriend(me, from, System.currentTimeMillis());
            store.otoConversation(me, from, true);
            pushText(from, "selrovel/notice/uid/", obj("pushType", "friend_confirm", "id", me, "name", account(me).getString("name"),
                    "avatar", account(me).getString("avatar")));
            return new JSONObject();
        });
        on("/notification/friend/list_timestamp", c -> {
            String me = c.me();
            long cursor = c.l("cursor", 0);
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject row : store.friendRequests) {
                if (me.equals(row.getString("to")) && !"ignored".equals(row.getString("status"))) {
                    rows.add(row);
                }
            }
            return cursorPage(rows, cursor, c.i("size", 20), "createdAt", row -> {
                JSONObject user = store.user(row.getString("from"));
                return obj("id", row.getString("from"), "name", user.getString("name"), "avatar", user.getString("avatar"),
                        "pinyin", user.getString("pinyin"), "remark", row.getString("remark"), "source", number(row.getString("source")),
                        "status", "accepted".equals(row.getString("status")) ? "build" : "receive", "type", "friend");
            });
        });
        on("/notification/friend/disable", c -> {
            String me = c.me();
            String sender = c.need("senderId");
            for (JSONObject row : store.friendRequests) {
                if (sender.equals(row.getString("from")) && me.equals(row.getString("to"))) {
                    row.put("status", "ignored");
                }
            }
            return new JSONObject();
        });
        on("/relationship/friend/remove", c -> {
            String me = c.me();
            store.unfriend(me, c.need("friendId"));
            return new JSONObject();
        });
        on("/relationship/friend/markstar", c -> {
            String me = c.me();
            String friend = c.need("friendId");
            if (c.b("isStar")) {
                Store.set(store.stars, me).add(friend);
            } else {
                Store.set(store.stars, me).remove(friend);
            }
            return new JSONObject();
        });
        on("/relationship/mayknow/recommend", c -> {
            String me = c.me();
            JSONArray values = new JSONArray();
            for (String uid : store.users.keySet()) {
                if (!uid.equals(me) && !store.friends(me, uid) && !Store.set(store.hidden, me + "|mayknow").contains(uid)) {
                    JSONObject user = store.user(uid);
                    String type = store.connectionType(me, uid);
                    values.add(obj("id", uid, "name", user.getString("name"), "avatar", user.getString("avatar"),
                            "status", "following".equals(type) ? "send" : "followers".equals(type) ? "receive" : type,
                            "remark", "You may know " + user.getString("name")));
                }
            }
            return obj("values", values, "totalCount", values.size());
        });
        on("/relationship/mayknow/filter", c -> {
            Store.set(store.hidden, c.me() + "|mayknow").add(c.need("uid"));
            return new JSONObject();
        });
        on("/relationship/friend/stranger/postmessage", c -> {
            String me = c.me();
            store.reports.add(obj("kind", "stranger-message", "from", me, "to", c.need("receiverUid"), "message", c.p("message"),
                    "createdAt", System.currentTimeMillis()));
            return new JSONObject();
        });
        on("/relationship/friend/stranger/pullmessage", c -> {
            String me = c.me();
            String other = c.need("receiverUid");
            JSONArray values = new JSONArray();
            for (JSONObject report : store.reports) {
                if ("stranger-message".equals(report.getString("kind")) && (me.equals(report.getString("to")) && other.equals(report.getString("from"))
                        || other.equals(report.getString("to")) && me.equals(report.getString("from")))) {
                    values.add(obj("senderId", report.getString("from"), "message", report.getString("message"),
                            "createdAt", report.get("createdAt")));
                }
            }
            return obj("values", values, "totalCount", values.size());
        });
        // phone books: a contact's phoneCode is the CRC-64 of its number as the phone holds it; an
        // account matches when its mobile, alone or after its country code, gives that code
        on(path("internal.3"), c -> {
            Map<String, JSONObject> book = store.addressBooks.computeIfAbsent(c.me(), k -> new LinkedHashMap<String, JSONObject>());
            for (Object item : JSON.parseArray(c.need("addressbook"))) {
                JSONObject contact = (JSONObject) item;
                contact.put("uploadedAt", System.currentTimeMillis());
                book.put(contact.getString("cid"), contact);
            }
            return new JSONObject();
        });
        on("/addressbook/lwuser/list", c -> matchedContacts(c, false));
        on(path("internal.116"), c -> matchedContacts(c, true));
        on("/internal/usersetting/autoaddcontactfriends", this::keepSetting);

        // ---- settings, black list, hidden list
        on("/internal/usersetting/blockuser", c -> {
            Store.set(store.blocked, c.me()).addAll(c.all("uids"));
            return new JSONObject();
        });
        on("/internal/usersetting/unblockuser", c -> {
            Store.set(store.blocked, c.me()).remove(c.need("uid"));
            return new JSONObject();
        });
        on("/internal/usersetting/blockuserlist", c -> users(Store.set(store.blocked, c.me()), c));
        on("/internal/usersetting/hideuser", c -> {
            Store.set(store.hidden, c.me()).addAll(c.all("uids"));
            return new JSONObject();
        });
        on("/internal/usersetting/unhideuser", c -> {
            Store.set(store.hidden, c.me()).remove(c.need("uid"));
            return new JSONObject();
        });
        on("/internal/usersetting/hideuserlist", c -> users(Store.set(store.hidden, c.me()), c));
        on("/internal/usersetting/privacy_settings", c -> {
            JSONObject kept = setting(c.me());
            // the privacy screen reads nearFiledOnly, blockRepost and notAcceptFriendReqBy24Hour (acceptStatus as kept)
            return obj("onlySmFriend", kept.getBooleanValue("onlySmFriend"), "blockPostShare", kept.getBooleanValue("blockPostShare"),
                    "autoAddContactFriends", kept.getBooleanValue("setting"),
                    "nearFiledOnly", kept.getBooleanValue("onlySmFriend"), "blockRepost", kept.getBooleanValue("blockPostShare"),
                    "publicEvent", !kept.containsKey("publicEvent") || kept.getBooleanValue("publicEvent"),
                    "publicPubAccount", !kept.containsKey("publicPubAccount") || kept.getBooleanValue("publicPubAccount"),
                    "sharePostToStranger", kept.getBooleanValue("sharePostToStranger"),
                    "notAcceptFriendReqBy24Hour", kept.getBooleanValue("acceptStatus"));
        });
        on("/internal/usersetting/onlysmfriend", c -> {
            setting(c.me()).put("onlySmFriend", c.b("setting"));
            return new JSONObject();
        });
        on("/internal/usersetting/blockpostshare", c -> {
            setting(c.me()).put("blockPostShare", c.b("block"));
            return new JSONObject();
        });
        on("/internal/usersetting/share_authority", this::keepSetting);
        on("/internal/usersetting/sms_template", c -> "Join me on the app: I am " + account(c.me()).getString("name"));
        on(path("internal.6"), c -> {
            JSONObject kept = setting(c.me());
            return obj("message", !kept.containsKey("chat") || kept.getBooleanValue("chat"), "comment", !kept.containsKey("comment") || kept.getBooleanValue("comment"),
                    "at", !kept.containsKey("at") || kept.getBooleanValue("at"), "friend", true, "with", true,
                    "chat", !kept.containsKey("chat") || kept.getBooleanValue("chat"),
                    "showContentInApn", !kept.containsKey("showContentInApn") || kept.getBooleanValue("showContentInApn"));
        });
        on(path("internal.7"), this::keepSetting);
        on("/internal/report/add", this::report);
        on("/internal/report/crash", this::report);
        on("/internal/lpn/did/register", this::keepSetting);
        on("/internal/lpn/received", c -> {
            String me = c.me();
            for (JSONObject notice : store.notifications) {
                if (me.equals(notice.getString("to")) && c.need("lpnId").equals(notice.getString("id"))) {
                    notice.put("read", true);
                }
            }
            return new JSONObject();
        });
        on("/stepping_uimd/umid/init", c -> obj("umid", store.hex(8)));
        on(path("internal.124"), this::keepSetting);
        on(path("internal.117"), c -> {
            // the chat eggs under topic "1" (the egg setting), each with its pictures (m: the picture's address);
            // the other topics as the data file holds them (8: the share SDKs' keys, 9: the story ranks' rules picture)
            JSONArray data = new JSONArray();
            for (JSONObject egg : store.eggs) {
                JSONArray pictures = new JSONArray();
                for (Object picture : egg.getJSONArray("pictures")) {
                    pictures.add(obj("s", "png", "m", store.seed((String) picture), "l", ""));
                }
                data.add(obj("title", egg.getString("title"), "keyword", egg.getJSONArray("keyword"), "AnitamtionPath", egg.getIntValue("animation"),
                        "starttime", egg.getString("starttime"), "endTime", egg.getString("endTime"), "ImageResource", pictures));
            }
            JSONObject answer = new JSONObject();
            for (String topic : c.p("topic", "").split(",")) {
                if ("1".equals(topic)) {
                    answer.put(topic, obj("conf", obj("data", data)));
                } else if (store.configs.containsKey(topic)) {
                    answer.put(topic, store.configs.get(topic));
                }
            }
            return answer;
        });
        on(path("internal.126"), c -> obj("items", new JSONArray()));
        on("/cfg", c -> new JSONObject());

        // ---- conversations and messages (IM host)
        on("/message/conversation/create", c -> {
            String me = c.me();
            List<String> others = c.all("receiverId");
            if (others.isEmpty()) {
                throw new ApiError(400, "missing_parameter", "the parameter receiverId is missing");
            }
            JSONObject conversation;
            if (others.size() == 1) {
                conversation = store.otoConversation(me, others.get(0), true);
            } else {
                List<String> members = new ArrayList<String>();
                members.add(me);
                members.addAll(others);
                conversation = store.newConversation("MTM", me, members, null);
                conversation.put("subType", c.p("subType"));
            }
            return store.conversation(conversation, me);
        });
        on("/message/conversation/get", c -> {
            String me = c.me();
            JSONObject conversation = c.p("conversationId") != null ? conversation(c, me)
                    : store.otoConversation(me, c.need("receiverId"), true);
            return store.conversation(conversation, me);
        });
        on("/message/conversation/base_info", c -> {
            String me = c.me();
            JSONObject view = store.conversation(conversation(c, me), me);
            view.remove("unreadMessageList");
            return view;
        });
        on("/message/conversation/list", c -> {
            String me = c.me();
            JSONArray values = new JSONArray();
            long unread = 0;
            for (JSONObject conversation : store.conversations.values()) {
                if (store.participants(conversation).contains(me)) {
                    JSONObject view = store.conversation(conversation, me);
                    unread += Long.parseLong(view.getString("unreadCount"));
                    values.add(view);
                }
            }
            return obj("values", slice(values, c.i("offset", 0), c.i("size", 100)), "totalCount", values.size(), "unreadCount", unread);
        });
        on("/message/conversation/unread/list", c -> {
            String me = c.me();
            JSONArray values = new JSONArray();
            for (JSONObject conversation : store.conversations.values()) {
                if (store.participants(conversation).contains(me) && !store.unreceived(me, conversation.getString("id")).isEmpty()) {
                    values.add(store.conversation(conversation, me));
                }
            }
            return obj("values", slice(values, c.i("offset", 0), c.i("size", 100)), "totalCount", values.size());
        });
        on("/message/conversation/remove", c -> {
            String me = c.me();
            JSONObject conversation = conversation(c, me);
            List<JSONObject> all = store.messagesOf(conversation.getString("id"));
            if (!all.isEmpty()) {
                store.take(me, conversation.getString("id"), all.get(all.size() - 1).getLongValue("createdAt"));
            }
            return new JSONObject();
        });
        Handler history = c -> {
            // a conversation's messages: older than the cursor newest first, or newer than it when the
            // client does not look backward (the SDK sends its lookBackward flag as "forward")
            String me = c.me();
            JSONObject conversation = c.p("conversationId") != null && !c.p("conversationId").isEmpty() ? conversation(c, me)
                    : store.otoConversation(me, c.need("receiverId"), true);
            List<JSONObject> rows = c.path.contains("unread") ? store.unreceived(me, conversation.getString("id"))
                    : store.messagesOf(conversation.getString("id"));
            JSONObject clearedAt = conversation.getJSONObject("clearedAt");
            if (clearedAt != null && clearedAt.containsKey(me)) {
                rows.removeIf(row -> row.getLongValue("createdAt") <= clearedAt.getLongValue(me));
            }
            long cursor = c.l("cursor", 0);
            JSONObject page;
            if (c.p("forward") != null && !c.b("forward") && cursor > 0) {
                List<JSONObject> newer = new ArrayList<JSONObject>();
                for (JSONObject row : rows) {
                    if (row.getLongValue("createdAt") > cursor && newer.size() < c.i("size", 20)) {
                        newer.add(row);
                    }
                }
                JSONArray values = new JSONArray();
                for (JSONObject row : newer) {
                    values.add(store.message(row));
                }
                page = obj("values", values, "totalCount", rows.size(), "previousCursor", cursor,
                        "nextCursor", newer.isEmpty() ? -1L : newer.get(newer.size() - 1).getLongValue("createdAt"));
            } else {
                page = cursorPage(rows, cursor, c.i("size", 20), "createdAt", store::message);
            }
            page.put("conversationId", conversation.getString("id"));
            return page;
        };
        on("/message/list", history);
        on("/message/unread/list", history);
        on("/message/get", c -> {
            String me = c.me();
            JSONObject message = store.messageById(c.need("messageId"));
            if (message == null || !store.participants(store.conversations.get(message.getString("conversationId"))).contains(me)) {
                throw new ApiError(404, "message_not_found", "No such message");
            }
            return store.message(message);
        });
        on("/message/conversation/participant/add", c -> {
            String me = c.me();
            JSONObject conversation = conversation(c, me);
            if ("OTO".equals(conversation.getString("type"))) {
                throw new ApiError(400, "not_a_group", "A one-to-one chat takes no more people");
            }
            for (String uid : c.all("participantId")) {
                account(uid);
                if (!conversation.getJSONArray("participants").contains(uid)) {
                    conversation.getJSONArray("participants").add(uid);
                }
            }
            return new JSONObject();
        });
        on("/message/conversation/participant/kick", c -> {
            String me = c.me();
            JSONObject conversation = conversation(c, me);
            if (!me.equals(conversation.getString("owner"))) {
                throw new ApiError(403, "not_owner", "Only the owner removes people");
            }
            conversation.getJSONArray("participants").removeAll(c.all("participantId"));
            return new JSONObject();
        });
        on("/message/conversation/quit", c -> {
            String me = c.me();
            conversation(c, me).getJSONArray("participants").remove(me);
            return new JSONObject();
        });
        on("/message/conversation/join", c -> {
            String me = c.me();
            JSONObject conversation = store.conversations.get(c.need("conversationId"));
            if (conversation == null || c.p("code") != null && !c.p("code").equals(conversation.getString("code"))) {
                throw new ApiError(404, "20312", "No such conversation");
            }
            if (!conversation.getJSONArray("participants").contains(me)) {
                conversation.getJSONArray("participants").add(me);
            }
            return store.conversation(conversation, me);
        });
        on("/message/conversation/title/update", c -> {
            conversation(c, c.me()).put("title", c.need("title"));
            return new JSONObject();
        });
        on("/message/conversation/announcement/set", c -> {
            // the group's notice kept (base_info reads it), and told to the other members' clients as
            // a change of the chat carrying the notice message (flag 101)
            String me = c.me();
            JSONObject conversation = conversation(c, me);
            conversation.put("announcement", c.p("announcement", ""));
            JSONObject message = store.newMessage(conversation.getString("id"), me, c.p("announcement", ""), new JSONArray());
            message.put("flag", "101");
            for (String uid : store.participants(conversation)) {
                if (!uid.equals(me)) {
                    pushText(uid, "selrovel/notice/uid/", obj("pushType", "session_modified", "sourceType", "message",
                            "sourceValue", conversation.getString("id"), "resource", JSON.toJSONString(store.message(message))));
                }
            }
            return new JSONObject();
        });
        on("/message/conversation/clear", c -> {
            String me = c.me();
            JSONObject conversation = conversation(c, me);
            List<JSONObject> all = store.messagesOf(conversation.getString("id"));
            if (!all.isEmpty()) {
                store.take(me, conversation.getString("id"), all.get(all.size() - 1).getLongValue("createdAt"));
                // the user's history of it starts after what was cleared
                if (conversation.getJSONObject("clearedAt") == null) {
                    conversation.put("clearedAt", new JSONObject());
                }
                conversation.getJSONObject("clearedAt").put(me, all.get(all.size() - 1).getLongValue("createdAt"));
            }
            return new JSONObject();
        });
        on("/message/conversation/invite_limit/open", c -> {
            conversation(c, c.me()).put("inviteLimit", true);
            return new JSONObject();
        });
        on("/message/conversation/invite_limit/close", c -> {
            conversation(c, c.me()).put("inviteLimit", false);
            return new JSONObject();
        });
        on("/message/conversation/scode/refresh", c -> {
            JSONObject conversation = conversation(c, c.me());
            conversation.put("code", store.hex(4));
            return conversation.getString("code");
        });
        on("/message/conversation/addressbook/save", c -> {
            JSONObject conversation = conversation(c, c.me());
            Store.set(store.stars, c.me() + "|groups").add(conversation.getString("id"));
            if (c.p("title") != null) {
                conversation.put("title", c.p("title"));
            }
            return new JSONObject();
        });
        on("/message/conversation/addressbook/remove", c -> {
            Store.set(store.stars, c.me() + "|groups").remove(c.need("conversationId"));
            return new JSONObject();
        });
        on("/s/addressbook/list", c -> {
            String me = c.me();
            JSONArray values = new JSONArray();
            for (String id : Store.set(store.stars, me + "|groups")) {
                JSONObject conversation = store.conversations.get(id);
                if (conversation != null) {
                    values.add(obj("sourceValue", id, "sourceType", "message", "title", store.title(conversation, me),
                            "icon", null, "actionContent", "{\"type\":\"" + conversation.getString("type") + "\"}"));
                }
            }
            return slice(values, c.i("offset", 0), c.i("size", 100));
        });
        for (String kind : new String[] {"text", "image", "dooble", "magic_face", "audio", "location", "namecard", "video",
                "dynamic_image", "voip", "link"}) {
            final String flag = kind;
            on("/message/mini/" + kind + "/send", c -> send(c, flag));
        }
        on("/message/mini/image/share", c -> send(c, "image"));
        on("/c/visitcard/send", c -> send(c, "visitcard"));
        on("/c/voip/voice/send", c -> send(c, "voip"));
        on("/message/mini/repost", c -> {
            String me = c.me();
            JSONObject original = store.messageById(c.need("msgId"));
            if (original == null) {
                throw new ApiError(404, "message_not_found", "No such message");
            }
            Call copy = new Call("POST", c.path);
            copy.params.putAll(c.params);
            copy.uid = me;
            StandInServers.add(copy.params, "content", original.getString("content"));
            return send(copy, original.getString("kind") == null ? "text" : original.getString("kind"), original.getJSONArray("attachments"));
        });
        Handler took = c -> {
            String me = c.me();
            for (String id : c.all("messageId")) {
                JSONObject message = store.messageById(id);
                if (message != null) {
                    store.take(me, message.getString("conversationId"), message.getLongValue("createdAt"));
                }
            }
            return new JSONObject();
        };
        on("/message/received", took);
        on("/message/synced", took);
        on("/message/read_ack/received", took);
        on("/message/read", c -> {
            String me = c.me();
            JSONObject message = store.messageById(c.need("messageId"));
            if (message == null) {
                throw new ApiError(404, "message_not_found", "No such message");
            }
            store.take(me, message.getString("conversationId"), message.getLongValue("createdAt"));
            message.put("read", true);
            if (!me.equals(message.getString("sender")) && "read_burned".equals(message.getString("flag"))) {
                // the sender's chat learns it was read (MessageAlreadyReadConsumer): a burn message is burned there too
                pushText(message.getString("sender"), "selrovel/msgread/uid/", obj("pushType", "message_read",
                        "conversationId", message.getString("conversationId"), "messageId", message.getString("id"), "flag", message.getString("flag")));
            }
            return store.message(message);
        });
        Handler batchAck = c -> {
            String me = c.me();
            Object maps = JSON.parse(c.p("sessionMaps", "[]"));
            if (maps instanceof JSONArray) {
                for (Object entry : (JSONArray) maps) {
                    JSONObject ack = (JSONObject) entry;
                    String conversationId = ack.getString("sid");
                    JSONObject message = ack.getString("msgId") == null ? null : store.messageById(ack.getString("msgId"));
                    List<JSONObject> all = conversationId == null ? Collections.<JSONObject>emptyList() : store.messagesOf(conversationId);
                    long upTo = message != null ? message.getLongValue("createdAt")
                            : all.isEmpty() ? 0 : all.get(all.size() - 1).getLongValue("createdAt");
                    if (conversationId != null) {
                        store.take(me, conversationId, Math.max(upTo, all.isEmpty() ? 0 : all.get(all.size() - 1).getLongValue("createdAt")));
                    }
                }
            }
            return new JSONObject();
        };
        on("/c/recv/batch_ack", batchAck);
        on("/c/recv_c/batch_ack", batchAck);
        on("/c/exitburn/saveAck", c -> {
            // the store changes the user's client took ({sid, msgId}), kept on each message
            String me = c.me();
            Object acks = JSON.parse(c.p("sessionMaps", "[]"));
            for (Object ack : acks instanceof JSONArray ? (JSONArray) acks : new JSONArray()) {
                JSONObject message = store.messageById(((JSONObject) ack).getString("msgId"));
                if (message != null) {
                    Store.child(message, "storeAcks").put(me, message.getString("storeStatus"));
                }
            }
            return new JSONObject();
        });
        on("/message/remove", c -> {
            String me = c.me();
            JSONObject message = store.messageById(c.need("messageId"));
            if (message != null && (me.equals(message.getString("sender")) || c.b("isRemote") == false)) {
                message.put("removed", true);
            }
            return new JSONObject();
        });
        on("/message/exitburn/save", c -> {
            JSONObject message = store.messageById(c.need("messageId"));
            if (message == null) {
                throw new ApiError(404, "message_not_found", "No such message");
            }
            message.put("storeStatus", c.b("isSave") ? "stored" : "unstored");
            return store.message(message);
        });
        on("/message/exitburn/reportReadTime", c -> {
            // the time up to which the user read a chat's exit-burn messages, kept and pushed to the
            // others, whose chats burn what was read (ExitBurnReadConsumer)
            String me = c.me();
            JSONObject conversation = conversation(c, me);
            setting(me + "|readTime|" + conversation.getString("id")).put("hasReadTime", c.l("hasReadTime", 0));
            for (String uid : store.participants(conversation)) {
                if (!uid.equals(me)) {
                    pushText(uid, "selrovel/exitburn/readTime/", obj("conversationId", conversation.getString("id"), "hasReadTime", c.l("hasReadTime", 0)));
                }
            }
            return new JSONObject();
        });
        on("/internal/lwsession/delete", c -> {
            String me = c.me();
            String id = c.need("sourceValue");
            List<JSONObject> all = store.messagesOf(id);
            if (!all.isEmpty()) {
                store.take(me, id, all.get(all.size() - 1).getLongValue("createdAt"));
            }
            return new JSONObject();
        });
        on("/internal/lwsession/setting", c -> {
            JSONObject kept = setting(c.me() + "|session|" + c.need("id"));
            kept.put(c.need("field"), c.p("value"));
            kept.put("at", System.currentTimeMillis());
            kept.put("id", c.p("id"));
            kept.put("type", c.p("type"));
            return kept;
        });
        on("/internal/lwsession/sync_setting", c -> {
            String me = c.me();
            JSONArray values = new JSONArray();
            for (Map.Entry<String, JSONObject> entry : store.settings.entrySet()) {
                if (entry.getKey().startsWith(me + "|session|")) {
                    values.add(entry.getValue());
                }
            }
            return obj("values", values, "version", System.currentTimeMillis());
        });
        on("/internal/lwsession/agg", c -> {
            // SessionUpdatesVO: the chats whose settings the user set after the cursor, each setting a
            // digit read from the end (field 0 notify, 1 top, 2 nicknames shown)
            String me = c.me();
            long next = c.l("cursor", 0);
            JSONArray values = new JSONArray();
            for (Map.Entry<String, JSONObject> entry : store.settings.entrySet()) {
                JSONObject kept = entry.getValue();
                JSONObject conversation = store.conversations.get(kept.getString("id"));
                if (entry.getKey().startsWith(me + "|session|") && conversation != null && kept.getLongValue("at") > c.l("cursor", 0)) {
                    String other = null;
                    for (String uid : store.participants(conversation)) {
                        other = "OTO".equals(conversation.getString("type")) && !uid.equals(me) ? uid : other;
                    }
                    String digits = "x";
                    for (String field : new String[] {"2", "1", "0"}) {
                        digits += kept.getString(field) == null ? "0" : kept.getString(field);
                    }
                    values.add(obj("id", kept.getString("id"), "type", kept.getString("type"), "subtype", conversation.getString("type"),
                            "icon", other == null ? null : account(other).getString("avatar"), "title", store.title(conversation, me),
                            "si", kept.getLongValue("at"), "settings", digits, "ext", other == null ? null : obj("puid", other)));
                    next = Math.max(next, kept.getLongValue("at"));
                }
            }
            return obj("values", values, "next", next);
        });
        on("/message/mini/voip/send", c -> send(c, "voip"));

        // ---- posts, comments, likes
        on("/feed/main/list", c -> {
            String me = c.me();
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject post : store.posts) {
                String publisher = post.getString("publisher");
                if (!post.getBooleanValue("removed") && post.getString("eventId") == null
                        && (publisher.equals(me) || store.friends(me, publisher))
                        && (!c.b("onlystar") || Store.set(store.stars, me).contains(publisher))
                        && !Store.set(store.hidden, me).contains(publisher) && !Store.set(store.hidden, me + "|posts").contains(post.getString("id"))) {
                    rows.add(post);
                }
            }
            return cursorPage(rows, c.l("cursor", 0), c.i("size", 20), "createdAt", row -> store.post(row, me));
        });
        on("/event/post/listByUid", c -> {
            String me = c.me();
            String uid = target(c, "uid");
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject post : store.posts) {
                if (!post.getBooleanValue("removed") && uid.equals(post.getString("publisher"))) {
                    rows.add(post);
                }
            }
            return cursorPage(rows, c.l("cursor", 0), c.i("size", 20), "createdAt", row -> store.post(row, me));
        });
        on("/event/stream/list", c -> {
            String me = c.me();
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject post : store.posts) {
                JSONObject event = post.getString("eventId") == null ? null : store.events.get(post.getString("eventId"));
                if (!post.getBooleanValue("removed") && event != null && store.members(event).contains(me)) {
                    rows.add(post);
                }
            }
            return cursorPage(rows, c.l("cursor", 0), c.i("size", 20), "createdAt", row -> store.post(row, me));
        });
        on("/post/add", c -> addPost(c, null));
        on("/post/addwithpics", c -> {
            JSONArray attachments = new JSONArray();
            for (String pair : c.p("pics", "").split(";")) {
                if (!pair.trim().isEmpty()) {
                    String[] two = pair.split(",");
                    attachments.add(Store.photo(two[0], two.length > 1 ? two[1] : two[0]));
                }
            }
            return addPost(c, attachments);
        });
        on(path("post.13"), c -> {
            JSONArray attachments = new JSONArray();
            String url = upload(c);
            attachments.add(Store.photo(url, url));
            return addPost(c, attachments);
        });
        on("/post/add_with_link", c -> addPost(c, list(obj("type", "link", "title", c.p("title"),
                "link", c.need("link"), "picture", c.p("picture"), "description", c.p("description"), "source", c.p("linkSource")))));
        on("/post/addwithmusic", c -> addPost(c, list(obj("type", "music", "title", c.p("title"), "picture", c.p("picture"),
                "playLink", c.p("playLink"), "link", c.p("link"), "thumbnail", c.p("thumbnail"), "description", c.p("description"),
                "duration", c.p("duration")))));
        on("/post/addwithvideo", c -> addPost(c, list(obj("type", "video", "title", c.p("title"), "picture", c.p("picture"),
                "playLink", c.p("playLink"), "link", c.p("link"), "thumbnail", c.p("thumbnail"), "description", c.p("description"),
                "duration", c.p("duration"), "source", c.p("source")))));
        Handler audioPicLink = c -> {
            JSONArray attachments = new JSONArray();
            // "picture,thumbnail" pairs joined by ";" (BasicPostJob, EventPostJob)
            for (String pair : c.p("picLinks", "").split(";")) {
                if (!pair.trim().isEmpty()) {
                    String[] two = pair.split(",");
                    attachments.add(Store.photo(two[0], two.length > 1 ? two[1] : two[0]));
                }
            }
            if (c.p("audioLink") != null) {
                attachments.add(obj("type", "audio", "link", c.p("audioLink"), "duration", c.p("duration")));
            }
            return addPost(c, attachments);
        };
        on("/post/addwith_audio_pic_link", audioPicLink);
        on("/event/post/addwith_audio_pic_link", audioPicLink);
        on("/post/get", c -> store.post(post(c), c.me()));
        on("/post/remove", c -> {
            String me = c.me();
            JSONObject post = post(c);
            if (!me.equals(post.getString("publisher"))) {
                throw new ApiError(403, "not_publisher", "Only the publisher removes a post");
            }
            post.put("removed", true);
            return new JSONObject();
        });
        on("/event/post/remove", c -> {
            String me = c.me();
            JSONObject post = post(c);
            JSONObject event = store.events.get(post.getString("eventId"));
            if (!me.equals(post.getString("publisher")) && (event == null || !me.equals(event.getString("creator")))) {
                throw new ApiError(403, "not_publisher", "Only the publisher or the event's creator removes a post");
            }
            post.put("removed", true);
            return new JSONObject();
        });
        on("/post/hide", c -> {
            Store.set(store.hidden, c.me() + "|posts").add(c.need("postId"));
            return new JSONObject();
        });
        on("/post/user/hide", c -> {
            Store.set(store.hidden, c.me()).add(c.need("publisherId"));
            return new JSONObject();
        });
        on("/post/share", c -> {
            String me = c.me();
            JSONObject original = post(c);
            JSONObject post = store.newPost(me, original.getString("content"), null);
            post.put("attachments", original.getJSONArray("attachments"));
            post.put("sharePostId", original.getString("id"));
            post.put("shareUser", store.user(original.getString("publisher")));
            store.posts.add(post);
            return store.post(post, me);
        });
        on("/post/unshare", c -> {
            String me = c.me();
            for (JSONObject post : store.posts) {
                if (me.equals(post.getString("publisher")) && c.need("postId").equals(post.getString("sharePostId"))) {
                    post.put("removed", true);
                }
            }
            return new JSONObject();
        });
        on("/post/comment/list", c -> {
            String me = c.me();
            post(c);
            List<JSONObject> rows = store.commentsOf(c.need("postId"));
            return cursorPage(rows, c.l("cursor", 0), c.i("size", 20), "createdAt", store::comment);
        });
        on("/post/comment/add", c -> {
            String me = c.me();
            JSONObject post = post(c);
            String content = c.need("content");
            JSONObject comment = obj("id", store.nextId(), "postId", post.getString("id"), "commentor", me, "content", content,
                    "createdAt", System.currentTimeMillis());
            store.comments.add(comment);
            notice(post.getString("publisher"), me, "comment", post,
                    account(me).getString("name") + " commented on your post", content, null);
            return store.comment(comment);
        });
        on("/post/comment/remove", c -> {
            String me = c.me();
            for (JSONObject comment : new ArrayList<JSONObject>(store.comments)) {
                if (comment.getString("id").equals(c.need("commentId"))) {
                    JSONObject post = store.postById(comment.getString("postId"));
                    if (!me.equals(comment.getString("commentor")) && (post == null || !me.equals(post.getString("publisher")))) {
                        throw new ApiError(403, "not_commentor", "Only the commentor or the publisher removes a comment");
                    }
                    store.comments.remove(comment);
                    return new JSONObject();
                }
            }
            throw new ApiError(404, "comment_not_found", "No such comment");
        });
        on("/post/emotion/add", c -> {
            String me = c.me();
            JSONObject post = post(c);
            for (JSONObject emotion : store.emotionsOf(post.getString("id"))) {
                if (me.equals(emotion.getString("user"))) {
                    return store.emotion(emotion);
                }
            }
            JSONObject emotion = obj("id", store.nextId(), "postId", post.getString("id"), "user", me,
                    "type", c.p("type", Store.LIKE), "createdAt", System.currentTimeMillis());
            store.emotions.add(emotion);
            notice(post.getString("publisher"), me, "post_emotion", post,
                    account(me).getString("name") + " liked your post", "", emotion.getString("type"));
            return store.emotion(emotion);
        });
        on("/post/emotion/remove", c -> {
            String me = c.me();
            store.emotions.removeIf(emotion -> me.equals(emotion.getString("user")) && c.p("postId").equals(emotion.getString("postId")));
            return new JSONObject();
        });
        on("/event/post/emotions", c -> {
            c.me();
            List<JSONObject> rows = store.emotionsOf(c.need("postId"));
            return cursorPage(rows, c.l("cursor", 0), c.i("size", 20), "createdAt", row -> store.user(row.getString("user")));
        });
        on("/album/add_comment", c -> {
            String me = c.me();
            JSONObject comment = obj("id", store.nextId(), "postId", "photo:" + c.need("photoId"), "commentor", me,
                    "content", c.need("content"), "createdAt", System.currentTimeMillis());
            store.comments.add(comment);
            return store.comment(comment);
        });
        on("/album/list_comment", c -> {
            c.me();
            JSONArray values = new JSONArray();
            for (JSONObject comment : newest(store.commentsOf("photo:" + c.need("photoId")))) {
                values.add(store.comment(comment));
            }
            return slice(values, 0, c.i("size", 20));
        });
        on("/album/remove_comment", c -> {
            String me = c.me();
            store.comments.removeIf(comment -> comment.getString("id").equals(c.p("commentId")) && me.equals(comment.getString("commentor")));
            return new JSONObject();
        });
        on("/forward/forward/message2post", c -> {
            String me = c.me();
            JSONObject message = store.messageById(c.need("messageId"));
            JSONObject post = store.newPost(me, c.p("content", message == null ? "" : message.getString("content")), c.p("eventId"));
            if (message != null) {
                post.put("attachments", message.getJSONArray("attachments"));
            }
            store.posts.add(post);
            return obj("postId", post.getString("id"));
        });
        on("/post/pubmsg/share", c -> {
            String me = c.me();
            JSONObject post = store.newPost(me, c.p("content", ""), null);
            store.posts.add(post);
            return store.post(post, me);
        });

        // ---- events
        on("/event/add", c -> {
            String me = c.me();
            String title = c.need("title");
            JSONArray members = new JSONArray();
            members.add(me);
            // the friends asked along are invited: members once they accept (/event/invite_pass)
            JSONArray invited = new JSONArray();
            invited.addAll(c.all("withId"));
            invited.remove(me);
            JSONObject event = obj("id", store.nextId(), "title", title, "type", c.p("type", "event"), "creator", me,
                    "members", members, "invited", invited, "description", c.p("description"), "extra", c.p("extra"),
                    "eventCategory", c.p("eventCategory"), "openType", c.b("open") ? 1 : 0, "createdAt", System.currentTimeMillis(),
                    "code", store.hex(3), "eventSettings", obj("isAllowApply", true, "isAllowInvited", true, "isAllowCode", true));
            store.events.put(event.getString("id"), event);
            for (Object uid : invited) {
                eventNotice(String.valueOf(uid), me, event, "invite", account(me).getString("name") + " invited you to " + title);
            }
            return store.event(event, me);
        });
        on("/event/update", c -> {
            JSONObject event = ownEvent(c);
            for (String key : new String[] {"title", "bulletin", "description"}) {
                if (c.p(key) != null) {
                    event.put(key, c.p(key));
                }
            }
            return new JSONObject();
        });
        on("/event/update/nick", c -> {
            JSONObject event = event(c);
            // each member's own: the name hidden (1) behind a nick, or shown (2)
            Store.child(event, "nicks").put(c.me(), c.p("nick"));
            Store.child(event, "nickSwitches").put(c.me(), c.i("nickSwitch", 1));
            return new JSONObject();
        });
        on("/event/updateCategory", c -> {
            JSONObject event = ownEvent(c);
            event.put("eventCategory", c.need("eventCategory"));
            event.put("categoryChanges", event.getIntValue("categoryChanges") + 1);
            return new JSONObject();
        });
        on("/event/update_cover", c -> {
            ownEvent(c).put("coverPic", upload(c));
            return new JSONObject();
        });
        on("/event/updatesetting", c -> {
            JSONObject event = ownEvent(c);
            JSONObject settings = event.getJSONObject("eventSettings");
            if (settings == null) {
                settings = new JSONObject();
                event.put("eventSettings", settings);
            }
            settings.put(eventSetting(c.need("index")), c.b("value"));
            return new JSONObject();
        });
        on("/event/set/sort", c -> {
            ownEvent(c).put("sortType", c.i("sortType", 0));
            return new JSONObject();
        });
        on("/event/set/event/top", c -> {
            Store.set(store.stars, c.me() + "|topEvents").add(event(c).getString("id"));
            return new JSONObject();
        });
        on("/event/set/event/subscribe", c -> {
            event(c).put("subscribed", c.b("enable"));
            return new JSONObject();
        });
        on("/event/set/admin", this::eventRole);
        on("/event/set/role", this::eventRole);
        on("/event/set/essence", c -> {
            event(c);
            post(c).put("essence", c.b("enable"));
            return new JSONObject();
        });
        on("/event/post/set/top", c -> {
            post(c).put("top", c.b("enable"));
            return "ok";
        });
        on("/event/comment/set/top", c -> {
            for (JSONObject comment : store.commentsOf(c.need("postId"))) {
                if (comment.getString("id").equals(c.p("commentId"))) {
                    comment.put("isTop", c.b("enable"));
                }
            }
            return new JSONObject();
        });
        on("/event/remove", c -> {
            ownEvent(c).put("removed", true);
            return new JSONObject();
        });
        on("/event/apply", c -> {
            String me = c.me();
            JSONObject event = event(c);
            // as the event screen reads the answer: 2 joined, 1 waiting for the creator's yes, 0 refused
            if (store.members(event).contains(me)) {
                return obj("value", 2);
            }
            JSONObject settings = event.getJSONObject("eventSettings");
            if (settings != null && settings.containsKey("isAllowApply") && !settings.getBooleanValue("isAllowApply")) {
                return obj("value", 0);
            }
            // requests are accepted at once where the creator set so, else in an open event
            if (settings != null && settings.containsKey("isAutoAcceptApply") ? settings.getBooleanValue("isAutoAcceptApply")
                    : event.getIntValue("openType") == 1) {
                join(event, me);
                return obj("value", 2);
            }
            JSONArray applicants = event.getJSONArray("applicants");
            if (applicants == null) {
                applicants = new JSONArray();
                event.put("applicants", applicants);
            }
            if (!applicants.contains(me)) {
                applicants.add(me);
            }
            eventNotice(event.getString("creator"), me, event, "apply_for", account(me).getString("name") + " asks to join " + event.getString("title"));
            return obj("value", 1);
        });
        on("/event/approve", c -> {
            JSONObject event = ownEvent(c);
            String uid = c.need("uid");
            JSONArray applicants = event.getJSONArray("applicants");
            if (applicants != null) {
                applicants.remove(uid);
            }
            if (!"reject".equalsIgnoreCase(c.p("option")) && !"false".equalsIgnoreCase(c.p("option")) && !"0".equals(c.p("option"))) {
                join(event, uid);
            }
            return new JSONObject();
        });
        on("/event/invite_pass", c -> {
            JSONObject event = event(c);
            JSONArray invited = event.getJSONArray("invited");
            if (!store.members(event).contains(c.me()) && (invited == null || !invited.remove(c.me()))) {
                throw new ApiError(403, "not_invited", "There is no invitation to this event");
            }
            join(event, c.me());
            return new JSONObject();
        });
        on("/event/invite_checkin", c -> {
            // friends invited later (the event's invite item): invited, members once they accept
            String me = c.me();
            JSONObject event = event(c);
            for (String uid : c.all("inviteUserId")) {
                if (!store.members(event).contains(uid)) {
                    if (event.getJSONArray("invited") == null) {
                        event.put("invited", new JSONArray());
                    }
                    event.getJSONArray("invited").add(uid);
                    eventNotice(uid, me, event, "invite", account(me).getString("name") + " invited you to " + event.getString("title"));
                }
            }
            return new JSONObject();
        });
        on("/event/code/join", c -> {
            String me = c.me();
            JSONObject event = event(c);
            if (!c.need("code").equalsIgnoreCase(event.getString("code"))) {
                throw new ApiError(400, "invalid_code", "The event code is wrong");
            }
            join(event, me);
            return event.getString("id");
        });
        on("/event/code/refresh", c -> {
            JSONObject event = ownEvent(c);
            event.put("code", store.hex(3));
            return event.getString("code");
        });
        on("/event/kickout", c -> {
            JSONObject event = ownEvent(c);
            List<String> out = c.all("kickOutUids");
            event.getJSONArray("members").removeAll(out);
            for (String uid : out) {
                pushText(uid, "selrovel/event/uid/", obj("pushType", "notice", "type", "notification", "lpnId", store.nextId(), "count", 1,
                        "alert", "You left " + event.getString("title"), "noticeFrom", "event", "avatar", account(event.getString("creator")).getString("avatar")));
            }
            return new JSONObject();
        });
        on("/event/signin", c -> {
            String me = c.me();
            JSONObject event = event(c);
            JSONObject signs = Store.child(event, "signs");
            int count = signs.getIntValue(me) + 1;
            signs.put(me, count);
            JSONObject status = store.signStatus(event, me);
            status.putAll(obj("increasingScore", 1, "signInIndex", count, "rewardType", 0,
                    "signPrompt", "Signed in " + count + " times", "rewardPrompt", "", "upgradePrompt", ""));
            return status;
        });
        on("/event/members", c -> {
            String me = c.me();
            JSONObject event = event(c);
            JSONArray values = new JSONArray();
            for (String uid : store.members(event)) {
                JSONObject member = store.connection(uid, me);
                member.put("role", uid.equals(event.getString("creator")) ? 1 : 2);
                values.add(member);
            }
            return obj("values", slice(values, c.i("offset", 0), c.i("size", 50)), "totalCount", values.size());
        });
        on("/event/create/list", c -> eventList(c, event -> c.uid.equals(event.getString("creator"))));
        on("/event/favorite/list", c -> eventList(c, event -> {
            JSONArray favorites = event.getJSONArray("favorites");
            return favorites != null && favorites.contains(c.uid) || store.members(event).contains(c.uid);
        }));
        on("/event/friend/event/list", c -> {
            String friend = c.need("friendUid");
            return eventList(c, event -> store.members(event).contains(friend));
        });
        on("/event/favorite/remove", c -> {
            JSONObject event = event(c);
            JSONArray favorites = event.getJSONArray("favorites");
            if (favorites != null) {
                favorites.remove(c.me());
            }
            // the app leaves an event this way (its settings' quit): a member other than the creator leaves it
            if (!c.me().equals(event.getString("creator"))) {
                event.getJSONArray("members").remove(c.me());
            }
            return new JSONObject();
        });
        on("/event/category/list", c -> categories());
        on("/event/categorySquare/list", c -> categories());
        // a category's page (EventCategoryDetailVO): its title and picture, and the events filed
        // under it or its subcategories, newest first
        on("/event/categorySquare/subList", c -> {
            String me = c.me();
            String id = c.need("id");
            for (JSONObject category : store.categories) {
                if (id.equals(category.getString("id"))) {
                    java.util.Set<String> filed = new java.util.HashSet<String>();
                    filed.add(id);
                    JSONArray sub = category.getJSONArray("sub");
                    for (int i = 0; sub != null && i < sub.size(); i++) {
                        filed.add(sub.getJSONObject(i).getString("id"));
                    }
                    JSONArray events = new JSONArray();
                    for (JSONObject event : newest(new ArrayList<JSONObject>(store.events.values()))) {
                        if (!event.getBooleanValue("removed") && filed.contains(event.getString("eventCategory"))) {
                            events.add(store.event(event, me));
                        }
                    }
                    return obj("title", category.getString("name"), "img", store.seed("seed:category-" + id + ".png"),
                            "eventList", events);
                }
            }
            throw new ApiError(404, "not_found", "no category " + id);
        });
        on("/event/get/near/events", c -> eventList(c, event -> event.getIntValue("openType") == 1));
        on("/event/post/list", c -> {
            String me = c.me();
            JSONObject event = event(c);
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject post : store.posts) {
                if (event.getString("id").equals(post.getString("eventId")) && !post.getBooleanValue("removed")
                        && (c.p("publishUid") == null || c.p("publishUid").equals(post.getString("publisher")))) {
                    rows.add(post);
                }
            }
            return obj("resultCursorList", cursorPage(rows, c.l("cursor", 0), c.i("size", 20), "createdAt", row -> store.post(row, me)),
                    "eventVO", store.event(event, me));
        });
        on("/event/apply/request/list", c -> {
            String me = c.me();
            JSONArray values = new JSONArray();
            for (JSONObject event : store.events.values()) {
                JSONArray applicants = event.getJSONArray("applicants");
                if (me.equals(event.getString("creator")) && applicants != null
                        && (c.p("eventId") == null || c.p("eventId").equals(event.getString("id")))) {
                    for (Object uid : applicants) {
                        values.add(obj("id", event.getString("id") + ":" + uid, "resourceType", "apply_for",
                                "sender", String.valueOf(uid), "createdAt", System.currentTimeMillis(),
                                "title", account(String.valueOf(uid)).getString("name") + " asks to join " + event.getString("title"),
                                "content", "", "extension", obj("eventId", event.getString("id"), "eventName", event.getString("title"), "uid", uid,
                                        "avatar", account(String.valueOf(uid)).getString("avatar"))));
                    }
                }
            }
            return obj("values", slice(values, c.i("offset", 0), c.i("size", 20)), "totalCount", values.size());
        });
        on("/event/notification/list", c -> notifications(c, "event"));

        // ---- notifications
        on("/notification/list", c -> notifications(c, c.p("type")));
        on("/notification/delete/one", c -> {
            String me = c.me();
            boolean removed = store.notifications.removeIf(notice -> me.equals(notice.getString("to"))
                    && c.p("notificationID", "").equals(notice.getString("id")));
            return obj("value", removed);
        });
        on("/notification/delete/all", c -> {
            String me = c.me();
            String type = c.p("type");
            store.notifications.removeIf(notice -> me.equals(notice.getString("to"))
                    && (type == null || type.isEmpty() || type.equals(kind(notice))));
            return obj("value", true);
        });

        // ---- stories and snips (story host)
        on("/story/recommend/list", c -> stories(c, true));
        // the discover square's story row: the stories chosen for everyone
        on("/story/choice/list", c -> stories(c, true));
        on("/story/list", c -> stories(c, !"friend".equals(c.p("storyType"))));
        on("/story/snip/list", c -> {
            String me = c.me();
            String sender = String.valueOf(c.l("storyId", -1));
            return snipPage(c, me, store.snipsOf(sender));
        });
        on("/story/friendAndFollow/snipList", c -> snipPage(c, c.me(), store.snipsOf(c.need("uid"))));
        on("/story/mySnip/list", c -> {
            String me = c.me();
            return cursorPage(store.snipsOf(me), c.l("cursor", 0), c.i("size", 20), "gmtCreate", row -> store.snip(row, me));
        });
        on("/story/friendAndFollow/list", c -> {
            String me = c.me();
            List<JSONObject> rows = new ArrayList<JSONObject>();
            java.util.Set<String> people = new java.util.LinkedHashSet<String>(store.friendsOf(me));
            people.addAll(Store.set(store.follows, me));
            for (String uid : people) {
                List<JSONObject> theirs = store.snipsOf(uid);
                JSONObject last = theirs.isEmpty() ? null : newest(theirs).get(0);
                rows.add(obj("id", uid, "name", account(uid).getString("name"), "lastTime", last == null ? 0L : last.getLongValue("gmtCreate"),
                        "snipThumbnailUrl", last == null ? null : last.getString("picture")));
            }
            return cursorPage(rows, c.l("cursor", 0), c.i("size", 50), "lastTime", row -> row);
        });
        on("/story/myStory/info", c -> {
            String me = c.me();
            int fans = 0;
            for (Map.Entry<String, Set<String>> follow : store.follows.entrySet()) {
                fans += follow.getValue().contains(me) ? 1 : 0;
            }
            int praises = 0;
            for (JSONObject snip : store.snipsOf(me)) {
                for (Object count : snip.getJSONObject("praises").values()) {
                    praises += ((Number) count).intValue();
                }
            }
            return obj("followCount", (long) Store.set(store.follows, me).size(), "fansCount", (long) fans,
                    "praiseCount", (long) praises);
        });
        on("/story/snip/sendPicture", c -> sendSnip(c, "picture"));
        on("/story/snip/sendVideo", c -> sendSnip(c, "video"));
        on("/story/snip/remove", c -> {
            String me = c.me();
            for (JSONObject snip : store.snipsOf(me)) {
                if (snip.getLongValue("storySnipId") == c.l("storySnipId", -1)) {
                    snip.put("removed", true);
                    return new JSONObject();
                }
            }
            throw new ApiError(404, "snip_not_found", "No such snip of yours");
        });
        Handler read = c -> {
            String me = c.me();
            for (String id : c.all("storySnipId")) {
                for (JSONObject snip : store.snips) {
                    if (String.valueOf(snip.getLongValue("storySnipId")).equals(id) && !snip.getJSONArray("readers").contains(me)) {
                        snip.getJSONArray("readers").add(me);
                    }
                }
            }
            return new JSONObject();
        };
        on("/story/snip/reportHasRead", read);
        on("/story/user/reportHasRead", read);
        on("/story/snip/praise", c -> {
            String me = c.me();
            Object payload = JSON.parse(c.need("praiseInfo"));
            for (Object item : payload instanceof JSONArray ? (JSONArray) payload : list(payload)) {
                JSONObject praise = (JSONObject) item;
                for (JSONObject snip : store.snips) {
                    if (snip.getLongValue("storySnipId") == praise.getLongValue("snipId")) {
                        JSONObject praises = snip.getJSONObject("praises");
                        praises.put(me, praises.getIntValue(me) + praise.getIntValue("praiseCount"));
                        pushText(snip.getString("sender"), "selrovel/story/praise/notice/", obj("snipId", snip.getLongValue("storySnipId"),
                                "uid", me, "name", account(me).getString("name"), "count", praise.getIntValue("praiseCount")));
                    }
                }
            }
            return new JSONObject();
        });
        on("/story/follow", c -> {
            String me = c.me();
            String uid = c.need("uid");
            if (!"false".equalsIgnoreCase(c.p("isFollow"))) {
                Store.set(store.follows, me).add(uid);
                pushText(uid, "selrovel/story/newFans/", obj("uid", me));
            } else {
                Store.set(store.follows, me).remove(uid);
            }
            return new JSONObject();
        });
        on("/story/myFollow/list", c -> {
            String me = c.me();
            JSONArray values = new JSONArray();
            for (String uid : Store.set(store.follows, me)) {
                values.add(store.user(uid));
            }
            return obj("values", values, "totalCount", values.size(), "nextCursor", -1L, "previousCursor", 0L);
        });
        on("/story/followMe/list", c -> {
            String me = c.me();
            JSONArray values = new JSONArray();
            for (Map.Entry<String, Set<String>> follow : store.follows.entrySet()) {
                if (follow.getValue().contains(me)) {
                    values.add(store.user(follow.getKey()));
                }
            }
            return obj("values", values, "totalCount", values.size(), "nextCursor", -1L, "previousCursor", 0L);
        });
        on("/story/userRank/list", c -> {
            // UserRankVO: users by the praises their snips got ("24_hot") or by their fans
            String me = c.me();
            List<JSONObject> ranks = new ArrayList<JSONObject>();
            for (String uid : store.users.keySet()) {
                double score = 0;
                if ("event_user_hot".equals(c.p("type"))) {
                    for (JSONObject post : store.posts) {
                        score += uid.equals(post.getString("publisher")) && post.getString("eventId") != null && !post.getBooleanValue("removed") ? 1 : 0;
                    }
                } else {
                    for (JSONObject snip : store.snipsOf(uid)) {
                        for (Object count : snip.getJSONObject("praises").values()) {
                            score += ((Number) count).intValue();
                        }
                        score += snip.getJSONArray("readers").size();
                    }
                }
                JSONObject user = store.user(uid);
                ranks.add(obj("id", uid, "name", user.getString("name"), "avatar", user.getString("avatar"), "value", score,
                        "hasFollowed", Store.set(store.follows, me).contains(uid)));
            }
            ranks.sort((a, b) -> Double.compare(((Number) b.get("value")).doubleValue(), ((Number) a.get("value")).doubleValue()));
            JSONArray values = new JSONArray();
            values.addAll(ranks);
            return obj("values", values, "totalCount", values.size(), "nextCursor", -1L, "previousCursor", 0L);
        });
        on("/story/eventRank/list", c -> {
            // RankEventVo: events by their posts
            c.me();
            List<JSONObject> ranks = new ArrayList<JSONObject>();
            for (JSONObject event : store.events.values()) {
                if (!event.getBooleanValue("removed")) {
                    JSONObject view = store.event(event, c.uid);
                    ranks.add(obj("id", event.getString("id"), "title", event.getString("title"), "value", view.getLongValue("postCount"),
                            "cover", event.getString("coverPic")));
                }
            }
            ranks.sort((a, b) -> Long.compare(b.getLongValue("value"), a.getLongValue("value")));
            JSONArray values = new JSONArray();
            values.addAll(ranks);
            return obj("values", values, "totalCount", values.size(), "nextCursor", -1L, "previousCursor", 0L);
        });
        on("/story/sharelink", c -> {
            c.me();
            return obj("title", "A story", "content", c.p("url"), "linkUrl", c.p("url"), "pictureUrl", c.p("thumbnail"));
        });
        on("/story/share", c -> {
            c.me();
            return obj("shareKey", store.hex(4));
        });

        // ---- fodder packages and emotions
        on("/fodder/listall", c -> fodderList());
        on("/fodder/list", c -> fodderList());
        Handler fodderCount = c -> {
            // a fodder's downloads and uses, counted on it
            for (JSONObject fodder : store.fodders) {
                if (fodder.getString("id").equals(c.need("id"))) {
                    String count = c.path.endsWith("download") ? "downloads" : "uses";
                    fodder.put(count, fodder.getIntValue(count) + 1);
                }
            }
            return new JSONObject();
        };
        on("/fodder/download", fodderCount);
        on("/fodder/use", fodderCount);
        on("/emotion/box_list", c -> {
            c.me();
            JSONArray packages = new JSONArray();
            int order = 0;
            for (JSONObject pack : store.emotionPacks) {
                byte[] zip = emotionZip(pack);
                packages.add(obj("cid", pack.getString("id"), "name", pack.getString("name"), "desc", pack.getString("desc"),
                        "resUrl", servers.fileUrl("emotion-" + pack.getString("id") + ".zip"), "icon", face(pack, 0, ".png"),
                        "autoGet", false, "order", order++, "ptime", pack.get("ptime"), "tag", "new", "size", zip.length,
                        "preview", face(pack, 0, ".png"), "type", 1, "author", obj("name", "Stand-in", "desc", "Faces drawn for the stand-in", "pubId", pack.getString("authorPubId"),
                        "feed", Store.set(store.follows, c.uid + "|pubs").contains(pack.getString("authorPubId")))));
            }
            return packages;
        });

        // ---- the outside addresses the app's settings point here (HTTPDNS_URL, UPDATE_URL, POI_SEARCH_URL, VIP_URL;
        // MAGIC_FACE_URL names the faces' files)
        on("/multi_dns_resolve", c -> {
            // the resolver's hosts, one a line, each on loopback; no spdy node here, so loads go to their URL
            if (c.hdns == null || !c.hdns.startsWith("v=1.0")) {
                throw new ApiError(400, "missing_parameter", "the header hdns is missing");
            }
            JSONArray dns = new JSONArray();
            for (String host : new String(c.raw, StandardCharsets.UTF_8).split("\n")) {
                dns.add(obj("host", host.trim(), "ips", Arrays.asList(obj("ip", "127.0.0.1", "spdy", 0)), "ttl", 300));
            }
            return obj("dns", dns, "port", 0);
        });
        on("/lws", c -> {
            // the LWP server list that ServerListService reads: one address a line, held for Max-Age seconds
            Answer answer = new Answer();
            answer.body = servers.lwpAddress().getBytes(StandardCharsets.UTF_8);
            answer.contentType = "text/plain; charset=UTF-8";
            answer.httpHeaders.put("Max-Age", "300");
            return answer;
        });
        // the SDK hands an untyped callback the answer's value, which UpdateChecker parses as the release's JSON text
        on("/download/android_update.json", c -> obj("value", store.update.toJSONString()));
        on("/place/around", c -> {
            // the places within 3 km of location (longitude,latitude), nearest first, 20 a page
            String[] at = c.need("location").split(",");
            double lat = Double.parseDouble(at[1]);
            java.util.function.ToDoubleFunction<JSONObject> metres = place -> {
                String[] to = place.getString("location").split(",");
                return Math.hypot((Double.parseDouble(to[0]) - Double.parseDouble(at[0])) * 111320 * Math.cos(Math.toRadians(lat)),
                        (Double.parseDouble(to[1]) - lat) * 110540);
            };
            List<JSONObject> near = store.places.stream().filter(place -> metres.applyAsDouble(place) <= 3000)
                    .sorted(Comparator.comparingDouble(metres)).collect(java.util.stream.Collectors.toList());
            int from = Math.min(near.size(), (c.i("page", 1) - 1) * 20);
            return obj("status", "1", "count", near.size(), "pois", near.subList(from, Math.min(near.size(), from + 20)));
        });

        // ---- uploads, served back at the URL answered
        on("/upload/image.json", c -> {
            // upload.1: also before there is an account (a new account's picture goes up first), so
            // no token is needed; its callers read the picture's link as content.bigImage
            if (c.files.isEmpty()) {
                throw new ApiError(400, "missing_parameter", "the file is missing");
            }
            String url = upload(c);
            return obj("url", url, "picture", url, "thumbnail", url, "link", url, "uri", url,
                    "size", c.files.values().iterator().next().length, "content", obj("bigImage", url, "thumbnail", url));
        });
        on("/upload/unify.json", c -> {
            // a video in slices: upId -1 starts one, upType "commit" ends it with the whole file's link
            c.me();
            if (c.files.isEmpty()) {
                throw new ApiError(400, "missing_parameter", "the file is missing");
            }
            String id = "-1".equals(c.p("upId", "-1")) ? store.hex(6) : c.p("upId");
            java.util.TreeMap<Integer, byte[]> parts = slices.get(id);
            if (parts == null) {
                parts = new java.util.TreeMap<Integer, byte[]>();
                slices.put(id, parts);
            }
            int index = c.i("upIdx", parts.size());
            parts.put(index, c.files.values().iterator().next());
            JSONObject content = obj("upId", id, "upIdx", String.valueOf(index));
            if ("commit".equals(c.p("upType"))) {
                slices.remove(id);
                java.io.ByteArrayOutputStream whole = new java.io.ByteArrayOutputStream();
                for (byte[] part : parts.values()) {
                    whole.write(part, 0, part.length);
                }
                String url = keep(whole.toByteArray(), "." + c.p("suffix", "mp4").replace(".", ""));
                content.put("link", url);
                content.put("bigImage", url);
                content.put("thumbnail", url);
            }
            return obj("content", content);
        });
        for (String kind : new String[] {"upload.2", "upload.3", "upload.4"}) {
            String at = path(kind);
            if (at != null) {
                on("/upload" + at, c -> uploaded(c));
            }
        }

        // ---- white list, sharing, search, public accounts, calls, misc
        Handler checkUrl = c -> {
            c.me();
            String url = c.need("url");
            boolean local = url.startsWith("http://127.0.0.1") || url.startsWith("https://127.0.0.1");
            // the app reads its handler's verdict under result.<handler> (content_security: level, the url to
            // open, a message, and how to open it: a plain GET that needs no authorization)
            JSONObject verdict = new JSONObject();
            if ("content_security".equals(c.p("handler"))) {
                verdict.put("content_security", obj("level", local ? "safe" : "normal", "url", url, "msg", "",
                        "authorization", "false", "request_type", "get", "params", new JSONArray()));
            }
            return obj("url", url, "safe", true, "type", local ? "white" : "normal", "handler", c.p("handler"), "extra", c.p("extra"),
                    "result", verdict);
        };
        on("/external/parse/url", checkUrl);
        on("/external/security/whitelist", c -> obj("values", list("127.0.0.1", "localhost")));
        // a page shared to the app's client (the posts and chats answer below)
        on("/external/common/share", c -> {
            store.reports.add(obj("kind", "share", "path", "/external/common/share", "uid", c.me(),
                    "params", new JSONObject(new LinkedHashMap<String, Object>(c.params))));
            return obj("shareKey", store.hex(4), "shareCount", 1);
        });
        // shares into a post: the sharer's post of the link, picture or media they carry
        for (String at : new String[] {path("external.1"), path("external.2"), path("external.5")}) {
            on(at, c -> {
                addPost(c, list(shared(c, at.equals(path("external.1")), at.equals(path("external.2")))));
                return obj("shareKey", store.hex(4), "shareCount", 1);
            });
        }
        // shares into a chat: a message of the sharer's carrying the link, picture or media
        for (String at : new String[] {path("external.3"), path("external.4"), path("external.6")}) {
            on(at, c -> {
                JSONObject attachment = shared(c, at.equals(path("external.3")), at.equals(path("external.4")));
                Call message = new Call("POST", at);
                message.params.putAll(c.params);
                message.params.remove("content");
                message.uid = c.me();
                JSONObject sent = (JSONObject) send(message, at.equals(path("external.4")) ? "image" : "link", list(attachment));
                sent.put("shareKey", store.hex(4));
                sent.put("shareCount", 1);
                return sent;
            });
        }
        on("/event_search.php", this::searchEvents);
        // whether a search keyword holds a word the data forbids
        on("/event/hasForbiddenWord.json", c -> {
            String text = c.p("text", "").toLowerCase();
            boolean forbidden = false;
            for (String word : store.forbiddenWords) {
                forbidden |= text.contains(word.toLowerCase());
            }
            return obj("value", forbidden);
        });
        on("/es_member.php", c -> {
            String q = c.p("q", "").toLowerCase();
            JSONArray values = new JSONArray();
            JSONObject event = store.events.get(c.p("e", ""));
            if (!q.isEmpty() && event != null) {
                for (String uid : store.members(event)) {
                    if (account(uid).getString("name").toLowerCase().contains(q)) {
                        // as the member search reads them: user_id, user_name, user_nick, avatar, role
                        JSONObject user = store.user(uid);
                        values.add(obj("user_id", uid, "user_name", user.getString("name"), "user_nick", user.getString("nick"),
                                "avatar", user.getString("avatar"), "role", uid.equals(event.getString("creator")) ? 0 : 1));
                    }
                }
            }
            return obj("total", values.size(), "items", values);
        });
        on("/go/rgn/selrovel/event/top_query.php", c -> {
            JSONArray words = new JSONArray();
            JSONArray topQuery = new JSONArray();
            for (JSONObject event : store.events.values()) {
                words.add(event.getString("title"));
                topQuery.add(obj("kw", event.getString("title")));
            }
            // the search screen reads topQuery, each with its keyword kw
            return obj("words", words, "topQuery", topQuery);
        });
        on("/pp/get", c -> {
            JSONObject account = pubAccount(c.need("pubUid"));
            return obj("id", account.getString("id"), "name", account.getString("name"), "avatar", account.getString("avatar"),
                    "desc", account.getString("desc"));
        });
        Handler pubMenu = c -> {
            // ClientPubMenuVO: the account's buttons without the replies the stand-in keeps
            JSONObject account = pubAccount(c.need("pubUid"));
            JSONArray buttons = new JSONArray();
            for (Object button : account.getJSONArray("menu") == null ? new JSONArray() : account.getJSONArray("menu")) {
                JSONObject shown = new JSONObject(new LinkedHashMap<String, Object>((JSONObject) button));
                shown.remove("reply");
                buttons.add(shown);
            }
            return obj("pubUid", account.getString("id"), "version", 1, "menuVO", obj("button", buttons));
        };
        on("/pp/menu/get", pubMenu);
        on("/pp/favorite", c -> {
            // the account followed (an emotion package's author reads it back as "feed"); ClientFavoritePubMenuVO: its menu
            Store.set(store.follows, c.me() + "|pubs").add(pubAccount(c.need("pubUid")).getString("id"));
            return obj("pubMenuVO", pubMenu.handle(c));
        });
        on("/pp/list_shared_msg", c -> {
            // the account's messages to all its followers and to this user, newest first, older than the cursor
            String me = c.me();
            String id = pubAccount(c.need("pubUid")).getString("id");
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject message : store.messagesOf(id)) {
                if (message.getString("to") == null || me.equals(message.getString("to"))) {
                    rows.add(message);
                }
            }
            return cursorPage(rows, c.l("cursor", 0), c.i("size", 20), "createdAt", row -> {
                JSONObject message = store.message(row);
                message.remove("to");
                return message;
            });
        });
        on("/pp/msg_received", c -> new JSONObject());
        // an event's public account and back, as the data links them (a public account's eventId)
        on("/pp/event/get_event_id.json", c -> obj("value", pubAccount(c.need("pub_uid")).getString("eventId")));
        on("/pp/event/get_pub_id.json", c -> {
            String eventId = c.need("event_id");
            for (JSONObject account : store.pubAccounts.values()) {
                if (eventId.equals(account.getString("eventId"))) {
                    return obj("value", account.getString("id"));
                }
            }
            return obj("value", null);
        });
        // whether the user takes an event's new shared messages: on until set off
        on("/pp/event/get_pub_new_share_message_receive_status", c -> {
            JSONObject kept = setting(c.me() + "|shareTips|" + c.need("eventId"));
            return obj("value", !kept.containsKey("isRcv") || kept.getBooleanValue("isRcv"));
        });
        on("/pp/event/set_pub_new_share_message_receive_status", c -> {
            setting(c.me() + "|shareTips|" + c.need("eventId")).put("isRcv", c.b("isRcv"));
            return obj("value", c.b("isRcv"));
        });
        for (String at : new String[] {"/pp/send", "/pp/menu/button/event", "/pp/location/send",
                "/pp/magic_face/send", "/pp/namecard/send", "/pp/video/send"}) {
            on(at, c -> {
                String me = c.me();
                store.reports.add(obj("kind", "pub", "path", at, "uid", me, "receiverId", c.p("receiverId"), "content", c.p("content")));
                return obj("messageId", store.nextId(), "messageCreateAt", System.currentTimeMillis());
            });
        }
        on(path("pubplatform.19"), c -> {
            // a menu button clicked: the command is kept, and a "click" button's reply comes back from the account
            String me = c.me();
            JSONObject account = pubAccount(c.need("receiverId"));
            String key = c.need("key");
            store.reports.add(obj("kind", "pub-command", "uid", me, "pubUid", account.getString("id"), "key", key, "name", c.p("name"),
                    "createdAt", System.currentTimeMillis()));
            for (Object item : account.getJSONArray("menu") == null ? new JSONArray() : account.getJSONArray("menu")) {
                JSONObject button = (JSONObject) item;
                if (key.equals(button.getString("key")) && button.getString("reply") != null) {
                    JSONObject reply = obj("id", store.nextId(), "conversationId", account.getString("id"), "sender", account.getString("id"),
                            "to", me, "content", button.getString("reply"), "createdAt", System.currentTimeMillis());
                    store.messages.add(reply);
                    // pushed to the user's link as a friend's message is, as the account's message (PubIMHandler)
                    pushFramed(me, "selrovel/pubmsg/uid/", obj("pushType", "session", "resourceType", "pubmessage", "resourceItem", account.getString("id"),
                            "resource", JSON.toJSONString(store.message(reply)), "title", account.getString("name"), "content", reply.getString("content"),
                            "alert", account.getString("name") + ": " + reply.getString("content"), "icon", account.getString("avatar"),
                            "unreadSession", "1", "unreadMsg", "1", "gmtSort", reply.getString("createdAt")));
                }
            }
            return new JSONObject();
        });
        on("/internal/location/getPerson", c -> {
            // the radar: the caller's fix (x longitude, y latitude) is kept on its account; those
            // whose last fix lies within 1 km of the caller's (10 km with "bigrange" in the filter) are
            // listed, nearest first
            String me = c.me();
            double lon = Double.parseDouble(c.p("x", "0"));
            double lat = Double.parseDouble(c.p("y", "0"));
            if (lat != 0 || lon != 0) {
                // (0, 0): the device has no fix yet
                store.users.get(me).put("fix", obj("lat", lat, "lon", lon));
            }
            double range = c.p("filter", "").contains("bigrange") ? 10000 : 1000;
            List<JSONObject> near = new ArrayList<JSONObject>();
            for (String uid : store.users.keySet()) {
                JSONObject fix = store.users.get(uid).getJSONObject("fix");
                if (uid.equals(me) || fix == null) {
                    continue;
                }
                double distance = metres(lat, lon, Double.parseDouble(fix.getString("lat")), Double.parseDouble(fix.getString("lon")));
                if (distance <= range) {
                    JSONObject user = store.user(uid);
                    near.add(obj("id", uid, "avatar", user.getString("avatar"), "name", user.getString("name"), "tag", "",
                            "sex", "f".equals(account(uid).getString("gender")) ? 0 : 1, "lat", Double.parseDouble(fix.getString("lat")),
                            "lon", Double.parseDouble(fix.getString("lon")), "distance", Math.round(distance), "hello", "",
                            "relation", store.friends(me, uid) ? 1 : 0, "time", 0));
                }
            }
            near.sort((a, b) -> Long.compare(a.getLongValue("distance"), b.getLongValue("distance")));
            JSONArray values = new JSONArray();
            values.addAll(near);
            return obj("values", values, "totalCount", values.size());
        });
        on("/internal/location/group", c -> {
            String me = c.me();
            List<String> members = new ArrayList<String>();
            members.add(me);
            members.addAll(c.all("members"));
            return store.conversation(store.newConversation("MTM", me, members, "Nearby"), me);
        });
        on("/vsi/match", c -> obj("enable", false, "reason", "calls are not served here"));
        on("/lwuser/is_inner", c -> obj("isInner", false));
        on("/vlog/put", c -> new JSONObject());
        on("/rest/api3.do", c -> {
            // the device id and hot patch queries: a device id; the patch the store offers for the app's
            // version and group, when it is not the one installed (over wifi only, if so offered)
            String api = c.p("api", "");
            if (api.contains("newDeviceId")) {
                return obj("api", api, "ret", list("SUCCESS::ok"), "data", obj("device_id", store.hex(12)));
            }
            if (api.contains("getHotPatchUpdate")) {
                JSONObject query = JSON.parseObject(c.p("data", "{}"));
                JSONObject info = obj("useSupport", true);
                for (JSONObject patch : store.hotPatches) {
                    if (patch.getString("group").equals(query.getString("group")) && patch.getString("mainVersion").equals(query.getString("mainVersion"))
                            && !patch.getString("version").equals(query.getString("patchVersion"))
                            && (!"wifi".equals(patch.getString("network")) || "10".equals(query.getString("netStatus")))) {
                        String url = store.seed(patch.getString("file"));
                        byte[] bytes = store.files.get(patch.getString("file").substring("seed:".length()));
                        info.put("updateInfo", obj("packageUrl", url, "version", patch.getString("version"),
                                "size", String.valueOf(bytes.length), "md5", md5(bytes)));
                    }
                }
                JSONObject named = info.getJSONObject("updateInfo");
                store.reports.add(obj("kind", "hotpatch-query", "netStatus", query.getString("netStatus"),
                        "named", named == null ? null : named.getString("version")));
                return obj("api", api, "ret", list("SUCCESS::ok"), "data", info);
            }
            return obj("api", api, "ret", list("SUCCESS::ok"), "data", new JSONObject());
        });
        // payment: no account is bound and nothing is paid here
        on(path("internal.111"), c -> obj("value", false));
        on(path("internal.115"), c -> obj("value", null));
        on(path("internal.112"), c -> obj("bound", false, "userInfo", null));
        on(path("internal.121"), c -> obj("gift", null, "paid", false));
        Handler noPayment = c -> {
            throw new ApiError(400, "payment_unavailable", "Payment accounts cannot be bound here");
        };
        on(path("internal.113"), noPayment);
        on(path("internal.114"), noPayment);
        on(path("internal.122"), c -> obj("bound", false));
        on("/subscribe", c -> new JSONObject());

        // ---- remote calls over the link (/r/<service>/<method>, msgpack arguments and answers)
        on("/r/post/getPostDetail", c -> {
            Object[] a = args(c);
            String me = c.me();
            return packed(postModel(post((String) cast(String.class, a[0])), me));
        });
        on("/r/post/getPosts", c -> {
            Object[] a = args(c);
            String me = c.me();
            List<PostModel> found = new ArrayList<PostModel>();
            for (Object id : (Object[]) a[0]) {
                JSONObject post = store.postById((String) cast(String.class, id));
                if (post != null) {
                    found.add(postModel(post, me));
                }
            }
            return packed(found);
        });
        on("/r/post/getPostComments", c -> {
            Object[] a = args(c);
            String me = c.me();
            JSONObject post = post((String) cast(String.class, a[0]));
            Long start = (Long) cast(Long.class, a.length > 2 ? a[2] : null);
            Integer limit = (Integer) cast(Integer.class, a.length > 3 ? a[3] : null);
            JSONObject page = cursorPage(store.commentsOf(post.getString("id")), start == null ? 0 : start, limit == null ? 20 : limit,
                    "createdAt", row -> row);
            CommentModelCursorList list = new CommentModelCursorList();
            list.values = new ArrayList<CommentModel>();
            for (Object row : page.getJSONArray("values")) {
                list.values.add(commentModel((JSONObject) row));
            }
            cursors(list, page);
            return packed(list);
        });
        on("/r/post/getMainFeeds", c -> {
            ParamPostGettingMainFeedsModel param = (ParamPostGettingMainFeedsModel) cast(ParamPostGettingMainFeedsModel.class, args(c)[0]);
            Call feeds = new Call("GET", "/feed/main/list");
            feeds.uid = c.me();
            StandInServers.add(feeds.params, "cursor", String.valueOf(param.cursor == null ? 0 : param.cursor));
            StandInServers.add(feeds.params, "size", String.valueOf(param.size == null ? 20 : param.size));
            return packed(postList((JSONObject) paths.get("/feed/main/list").handle(feeds), feeds.uid));
        });
        on("/r/post/getUserPosts", c -> {
            ParamPostGettingUserPostsModel param = (ParamPostGettingUserPostsModel) cast(ParamPostGettingUserPostsModel.class, args(c)[0]);
            Call posts = new Call("GET", "/event/post/listByUid");
            posts.uid = c.me();
            StandInServers.add(posts.params, "uid", param.userId == null ? posts.uid : param.userId);
            StandInServers.add(posts.params, "cursor", String.valueOf(param.cursor == null ? 0 : param.cursor));
            StandInServers.add(posts.params, "size", String.valueOf(param.size == null ? 20 : param.size));
            return packed(postList((JSONObject) paths.get("/event/post/listByUid").handle(posts), posts.uid));
        });
        on("/r/post/addPostWithParams", c -> {
            ParamPostAddingPostModel param = (ParamPostAddingPostModel) cast(ParamPostAddingPostModel.class, args(c)[0]);
            return packed(addPostModel(c, null, param.content, param.attachments, param.uuid, param.extra, param.scope));
        });
        on("/r/post/addPost", c -> {
            PostModel given = (PostModel) cast(PostModel.class, args(c)[0]);
            return packed(addPostModel(c, null, given.content, given.attachments, given.uuid, given.extra, given.scope).postId);
        });
        on("/r/event/addPost", c -> {
            ParamEventAddingPostModel param = (ParamEventAddingPostModel) cast(ParamEventAddingPostModel.class, args(c)[0]);
            return packed(addPostModel(c, param.eventId, param.content, param.attachments, param.uuid, param.extra, param.scope));
        });
        on("/r/event/getEventPosts", c -> {
            Object[] a = args(c);
            String me = c.me();
            Call posts = new Call("GET", "/event/post/list");
            posts.uid = me;
            StandInServers.add(posts.params, "eventId", (String) cast(String.class, a[0]));
            Long next = (Long) cast(Long.class, a.length > 1 ? a[1] : null);
            Integer limit = (Integer) cast(Integer.class, a.length > 2 ? a[2] : null);
            StandInServers.add(posts.params, "cursor", String.valueOf(next == null ? 0 : next));
            StandInServers.add(posts.params, "size", String.valueOf(limit == null ? 20 : limit));
            JSONObject result = (JSONObject) paths.get("/event/post/list").handle(posts);
            EventPostResultModel model = new EventPostResultModel();
            model.eventModel = eventModel(store.events.get(posts.p("eventId")), me);
            model.resultCursorList = postList(result.getJSONObject("resultCursorList"), me);
            return packed(model);
        });
        on("/r/event/getEventStreamPosts", c -> {
            Object[] a = args(c);
            Call posts = new Call("GET", "/event/stream/list");
            posts.uid = c.me();
            Long start = (Long) cast(Long.class, a.length > 0 ? a[0] : null);
            Integer limit = (Integer) cast(Integer.class, a.length > 1 ? a[1] : null);
            StandInServers.add(posts.params, "cursor", String.valueOf(start == null ? 0 : start));
            StandInServers.add(posts.params, "size", String.valueOf(limit == null ? 20 : limit));
            return packed(postList((JSONObject) paths.get("/event/stream/list").handle(posts), posts.uid));
        });
        on("/r/event/getPublicEventPostsByUid", c -> {
            ParamEventGettingPublicEventPostsByUidModel param = (ParamEventGettingPublicEventPostsByUidModel)
                    cast(ParamEventGettingPublicEventPostsByUidModel.class, args(c)[0]);
            String me = c.me();
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject post : store.posts) {
                if (!post.getBooleanValue("removed") && post.getString("eventId") != null
                        && (param.uid == null ? me : param.uid).equals(post.getString("publisher"))) {
                    rows.add(post);
                }
            }
            return packed(postList(cursorPage(rows, param.cursor == null ? 0 : param.cursor, param.size == null ? 20 : param.size,
                    "createdAt", row -> store.post(row, me)), me));
        });

        // ---- slice uploads over the link: /up/pre, /up/frag, /up/ci, /up/abt (headers up-req, up-resp)
        on("/up/pre", c -> {
            c.me();
            String[] head = c.lwpHeader("up-req").split(";");
            String id = head.length > 0 && !"-1".equals(head[0]) && slices.containsKey(head[0]) ? head[0] : store.hex(6);
            if (!slices.containsKey(id)) {
                slices.put(id, new java.util.TreeMap<Integer, byte[]>());
            }
            return upAnswer(id + "&0&" + SLICE, null);
        });
        on("/up/frag", c -> {
            // the task id stands for the user who began it
            String[] head = c.lwpHeader("up-req").split(";");
            java.util.TreeMap<Integer, byte[]> parts = slices.get(head[0]);
            if (parts == null) {
                throw new ApiError(400, "unknown_upload", "no upload " + head[0]);
            }
            int index = Integer.parseInt(head[1]);
            parts.put(index, c.raw);
            return upAnswer(head[0] + "&" + (index + 1), null);
        });
        on("/up/ci", c -> {
            String header = c.lwpHeader("up-req");
            String[] head = header.split(";");
            java.util.TreeMap<Integer, byte[]> parts = slices.remove(head[0]);
            if (parts == null) {
                throw new ApiError(500, "unknown_upload", "no upload " + head[0]);
            }
            if (c.raw.length > 0) {
                parts.put(Integer.parseInt(head[1]), c.raw);
            }
            java.io.ByteArrayOutputStream whole = new java.io.ByteArrayOutputStream();
            for (byte[] part : parts.values()) {
                whole.write(part, 0, part.length);
            }
            int ext = header.indexOf("fext=");
            String extension = ext < 0 ? "" : "." + header.substring(ext + 5).split(";")[0];
            String url = keep(whole.toByteArray(), extension);
            return upAnswer(head[0] + "&" + head[1], JSON.toJSONString(obj("uri", url, "thumb", url)));
        });
        on("/up/abt", c -> {
            String[] head = c.lwpHeader("up-req").split(";");
            slices.remove(head[0]);
            return upAnswer(head[0] + "&0", null);
        });
    }

    // ==================================================================== sign-in

    private Object accessToken(Call c) throws ApiError {
        String grant = c.p("grant_type", "password");
        if ("refresh_token".equals(grant)) {
            String uid = store.refreshTokens.get(c.need("refresh_token"));
            if (uid == null) {
                throw new ApiError(400, "invalid_grant", "The refresh token is not valid");
            }
            return token(store.users.get(uid), false);
        }
        String loginType = c.p("loginType", "");
        String username = c.p("username");
        JSONObject account;
        if (loginType.startsWith("2.1") || loginType.startsWith("2.4") || c.p("smsCode") != null && !c.p("smsCode").isEmpty()) {
            // by phone and the code sent to it
            account = store.account(username);
            if (account == null || !store.checkCode(username, c.p("smsCode"))) {
                throw new ApiError(400, "invalid_code", account == null ? "No account uses this phone number" : "The validation code is wrong");
            }
            List<JSONObject> sharing = store.accounts(username);
            if (sharing.size() > 1) {
                // error 2: the accounts of the number (as its description), each with a token to sign in by (2.3)
                JSONArray choices = new JSONArray();
                for (JSONObject one : sharing) {
                    String token = store.hex(10);
                    store.phoneTokens.put(token, one.getString("id"));
                    choices.add(obj("hid", one.getString("id"), "name", one.getString("name"), "avatar", store.seed(one.getString("avatar")),
                            "site", 5, "token", token, "newRegistered", false));
                }
                throw new ApiError(400, "2", choices.toJSONString());
            }
            return token(account, false);
        }
        if (loginType.startsWith("2.3")) {
            // by a validated phone's token
            String phone = store.phoneTokens.remove(c.p("token", ""));
            account = phone == null ? null : store.account(phone);
            if (account == null) {
                throw new ApiError(400, "invalid_grant", "The sign-in token is not valid");
            }
            return token(account, false);
        }
        if (loginType.startsWith("1.2")) {
            // a partner's account's profile step: the token of its error "11" makes the account, signed in
            String nick = store.phoneTokens.remove(c.p("token", ""));
            if (nick == null || !nick.equals(username)) {
                throw new ApiError(400, "invalid_grant", "The sign-in token is not valid");
            }
            account = store.newAccount("", null, null, c.p("name"));
            account.put("taobaoNick", nick);
            account.put("gender", c.p("gender"));
            account.put("avatar", c.p("avatar"));
            return token(account, true);
        }
        if (loginType.startsWith("1.") && store.account(username) == null && store.partners.containsKey(username)) {
            // a partner's account by its own password: the account made for it, else error "11" (its profile step) with a token
            if (!store.partners.get(username).getString("password").equals(c.p("password"))) {
                throw new ApiError(400, "invalid_grant", "The password is wrong");
            }
            for (JSONObject user : store.users.values()) {
                if (username.equals(user.getString("taobaoNick"))) {
                    return token(user, false);
                }
            }
            String token = store.hex(10);
            store.phoneTokens.put(token, username);
            throw new ApiError(400, "11", "Complete the profile of this account").item("token", token);
        }
        account = store.account(c.p("uid") != null && !c.p("uid").isEmpty() && store.users.containsKey(c.p("uid")) ? c.p("uid") : username);
        if (account == null || "ignore".equals(username)) {
            throw new ApiError(400, "invalid_grant", "No account by that name");
        }
        String uid = account.getString("id");
        String session = c.p("session_id", "");
        boolean checked = !session.isEmpty() && c.p("auth_img_code", "").equalsIgnoreCase(store.imageCodes.remove(session));
        if (!checked && store.failures.getOrDefault(uid, 0) >= 3) {
            throw imageCheck(session.isEmpty() ? "Enter the characters of the picture" : "The characters do not match the picture");
        }
        if (account.getString("password") == null || !account.getString("password").equals(c.p("password"))) {
            store.failures.merge(uid, 1, Integer::sum);
            throw new ApiError(400, "invalid_grant", "The password is wrong");
        }
        store.failures.remove(uid);
        return token(account, false);
    }

    /** After three wrong passwords in a row: error 20014, a new image check (its session and picture). */
    private ApiError imageCheck(String description) {
        String session = store.hex(8);
        String code = store.hex(2);
        store.imageCodes.put(session, code);
        String picture = store.seed("seed:check-" + session + ".png");
        return new ApiError(400, "20014", description).item("session_id", session).item("auth_img_url", picture);
    }

    /** Registration by a validated phone: the account, then signed in. */
    private Object register(Call c) throws ApiError {
        String mobile = c.need("mobile");
        String phone = store.phoneTokens.remove(c.need("token"));
        if (phone == null || !Store.digits(phone).endsWith(Store.digits(mobile)) && !Store.digits(mobile).endsWith(Store.digits(phone))) {
            throw new ApiError(400, "invalid_token", "The phone was not validated");
        }
        if (store.account(mobile) != null) {
            throw new ApiError(400, "mobile_registered", "This phone number has an account already");
        }
        String digits = Store.digits(mobile);
        // "+44-7700900123": the code before the dash; a bare number is a Chinese one of 11 digits
        int dash = mobile.indexOf('-');
        int national = dash > 0 ? Store.digits(mobile.substring(dash + 1)).length() : Math.min(11, digits.length());
        String countryCode = digits.length() > national ? "+" + digits.substring(0, digits.length() - national) : "+86";
        JSONObject account = store.newAccount(digits.substring(digits.length() - national),
                countryCode, c.need("passwd"), c.p("name"));
        account.put("gender", c.p("gender"));
        account.put("avatar", c.p("avatarBig"));
        return token(account, true);
    }

    /** OAuthToken for an account: new access and refresh tokens. */
    private JSONObject token(JSONObject account, boolean registered) {
        String uid = account.getString("id");
        store.tokens.values().removeIf(uid::equals);
        store.refreshTokens.values().removeIf(uid::equals);
        String access = store.newToken(uid);
        String refresh = "r" + store.hex(12) + "_" + uid;
        store.refreshTokens.put(refresh, uid);
        return obj("access_token", access, "refresh_token", refresh, "expires_in", "2592000",
                "sign_token_secret", store.hex(8), "sign_token_time", String.valueOf(System.currentTimeMillis()),
                "attach", obj("uid", uid, "newAccount", registered, "newRegistered", registered, "joinFrom", 0));
    }

    private Object checkLoginPhone(Call c) throws ApiError {
        String mobile = c.need("mobilePhone");
        JSONObject account = store.account(mobile);
        if (account == null) {
            // not registered: the code for registration goes out
            store.sendCode(mobile, "registration");
            return obj("code", 7, "message", "This number has no account yet");
        }
        if (account.getString("password") == null || store.accounts(mobile).size() > 1) {
            // no password, or the number is several accounts': a code, then the account chosen
            store.sendCode(mobile, "sign-in");
            return obj("code", 6, "message", "A code was sent");
        }
        return obj("code", 9, "message", "Sign in with the password");
    }

    // ==================================================================== messages

    private Object send(Call c, String flag) throws ApiError {
        return send(c, flag, null);
    }

    /** A message sent into a conversation (by id, or the one-to-one chat with the receiver). */
    private Object send(Call c, String flag, JSONArray given) throws ApiError {
        String me = c.me();
        JSONObject conversation;
        String id = c.p("conversationId");
        if (id != null && !id.isEmpty() && !"null".equals(id)) {
            conversation = conversation(c, me);
        } else {
            List<String> receivers = c.all("receiverId");
            receivers.addAll(c.all("receiverIds"));
            if (receivers.isEmpty()) {
                throw new ApiError(400, "missing_parameter", "the parameter receiverId is missing");
            }
            String receiver = receivers.get(0);
            account(receiver);
            conversation = store.otoConversation(me, receiver, true);
        }
        String content = c.p("content", "");
        JSONArray attachments = given != null ? given : attachments(c, flag);
        if ("text".equals(flag) && content.trim().isEmpty()) {
            throw new ApiError(400, "missing_parameter", "the parameter content is missing");
        }
        for (String uid : store.participants(conversation)) {
            if (!uid.equals(me) && Store.set(store.blocked, uid).contains(me)) {
                // not the SDK's "user_in_black_list", which tells that the sender's own account is
                // barred (the app signs out on it)
                throw new ApiError(403, "message_refused", "The receiver does not take messages from you");
            }
        }
        JSONObject message = store.newMessage(conversation.getString("id"), me, content, attachments);
        message.put("kind", flag);
        message.put("flag", c.p("flag"));
        if (c.p("uuid") != null) {
            message.put("uuid", c.p("uuid"));
        }
        if (c.p("validTime") != null) {
            message.put("validTime", c.i("validTime", 0));
        }
        for (String uid : store.participants(conversation)) {
            if (!uid.equals(me)) {
                pushMessage(uid, conversation, message);
            }
        }
        JSONObject result = obj("messageId", message.getString("id"), "conversationId", conversation.getString("id"),
                "conversationType", conversation.getString("type"), "conversationTitle", store.title(conversation, me),
                "messageCreateAt", message.getLongValue("createdAt"), "uuid", c.p("uuid"));
        for (Object attachment : attachments) {
            JSONObject one = (JSONObject) attachment;
            for (String key : new String[] {"picture", "thumbnail", "link", "video", "audio", "burnPictureUrl", "burnThumbnailUrl"}) {
                if (one.get(key) != null && !result.containsKey(key)) {
                    result.put(key, one.get(key));
                }
            }
        }
        return result;
    }

    /** The attachments of a message from what was sent with it (uploaded files served back). */
    private JSONArray attachments(Call c, String flag) {
        JSONArray attachments = new JSONArray();
        String file = c.files.isEmpty() ? null : upload(c);
        switch (flag) {
            case "image":
            case "dynamic_image":
            case "dooble": {
                String picture = file != null ? file : c.p("picture");
                if (picture != null) {
                    JSONObject photo = obj("type", "photo", "picture", picture, "thumbnail", c.p("thumbnail", picture));
                    if ("read_burned".equals(c.p("flag"))) {
                        // a burn-after-reading picture: the receiver's chat shows it from these (ImageBurnHolder)
                        photo.put("burnPictureUrl", picture);
                        photo.put("burnThumbnailUrl", photo.getString("thumbnail"));
                    }
                    if (c.p("video") != null) {
                        photo.put("video", c.p("video"));
                        photo.put("duration", c.p("duration"));
                    }
                    attachments.add(photo);
                }
                break;
            }
            case "audio":
                attachments.add(obj("type", "audio", "link", file != null ? file : c.p("audioUrl"), "duration", c.p("duration")));
                break;
            case "video":
                attachments.add(obj("type", "video", "video", c.p("video"), "thumbnail", c.p("thumbnail"), "duration", c.p("duration")));
                break;
            case "location":
                attachments.add(obj("type", "location", "location", c.p("location")));
                break;
            case "magic_face":
                attachments.add(obj("type", "magic_face", "categoryId", c.p("categoryId"), "faceId", c.p("faceId")));
                break;
            case "namecard": {
                // a person's card, in the fields the app's own card job stores (uid, name, avatar)
                String card = c.p("userId");
                JSONObject user = card == null ? obj() : store.user(card);
                attachments.add(obj("type", "namecard", "uid", card, "name", user.getString("name"),
                        "avatar", user.getString("avatar")));
                break;
            }
            case "visitcard":
                // an event's card: version 2, its fields in a data map
                attachments.add(obj("type", "visitcard", "ver", 2, "data", obj("cardType", c.p("cardType", "event"),
                        "cardId", c.p("cardId"), "cardTitle", c.p("cardTitle"), "cardIcon", c.p("cardIcon"))));
                break;
            case "voip":
                attachments.add(obj("type", "voip", "voip", c.p("voip")));
                break;
            default:
                break;
        }
        return attachments;
    }

    /** A new message to a participant: on the single-message topic, framed with its text length. */
    private void pushMessage(String uid, JSONObject conversation, JSONObject message) {
        if (!servers.connected(uid)) {
            return;
        }
        String sender = message.getString("sender");
        String senderName = account(sender).getString("name");
        String text = message.getString("content");
        if (text == null || text.isEmpty()) {
            text = "[" + message.getString("kind") + "]";
        }
        String actionContent = "OTO".equals(conversation.getString("type"))
                ? JSON.toJSONString(obj("type", "OTO", "puid", sender))
                : JSON.toJSONString(obj("type", "MTM"));
        JSONObject payload = obj("pushType", "session", "resourceType", "message",
                "resourceItem", conversation.getString("id"), "resource", JSON.toJSONString(store.message(message)),
                "title", store.title(conversation, uid), "content", text, "alert", senderName + ": " + text,
                "icon", account(sender).getString("avatar"), "actionContent", actionContent,
                "unreadSession", "1", "unreadMsg", String.valueOf(store.unreceived(uid, conversation.getString("id")).size()),
                "gmtSort", String.valueOf(message.getLongValue("createdAt")));
        pushFramed(uid, "selrovel/msg/uid/", payload);
    }

    /** A session push: the payload's text framed with its length. */
    private void pushFramed(String uid, String topic, JSONObject payload) {
        byte[] json = JSON.toJSONString(payload).getBytes(StandardCharsets.UTF_8);
        byte[] framed = new byte[json.length + 2];
        framed[0] = (byte) (json.length >> 8);
        framed[1] = (byte) json.length;
        System.arraycopy(json, 0, framed, 2, json.length);
        servers.push(uid, topic, framed);
    }

    /** On a client's registration: the conversations it has not taken, in one batch (null if none). */
    byte[] pending(String uid) {
        synchronized (store) {
            JSONArray values = new JSONArray();
            for (JSONObject conversation : store.conversations.values()) {
                if (store.participants(conversation).contains(uid) && !store.unreceived(uid, conversation.getString("id")).isEmpty()) {
                    values.add(store.conversation(conversation, uid));
                }
            }
            if (values.isEmpty()) {
                return null;
            }
            return JSON.toJSONString(obj("values", values)).getBytes(StandardCharsets.UTF_8);
        }
    }

    /** On a client's registration: the configuration topics of the data, at their version (when loaded), as the settings push. */
    void pushSettings(String uid) {
        JSONObject versions = new JSONObject();
        synchronized (store) {
            for (String topic : store.configs.keySet()) {
                versions.put(topic, store.configsLoaded);
            }
        }
        servers.push(uid, "selrovel/conf/uid/", versions.toJSONString());
    }

    private void pushFriendRequest(JSONObject request) {
        String to = request.getString("to");
        String from = request.getString("from");
        JSONObject user = store.user(from);
        int pending = 0;
        for (JSONObject row : store.friendRequests) {
            pending += to.equals(row.getString("to")) && "pending".equals(row.getString("status")) ? 1 : 0;
        }
        pushText(to, "selrovel/notice/uid/", obj("pushType", "notice", "type", "friend", "lpnId", request.getString("id"),
                "count", pending, "alert", user.getString("name") + " wants to be your friend", "headline", user.getString("name"),
                "resourceType", "friend", "resourceItem", from,
                "resource", obj("avatar", user.getString("avatar"), "name", user.getString("name"), "pinyin", user.getString("pinyin"),
                        "remark", request.getString("remark"), "type", request.getString("source"))));
    }

    /**
     * A notice of a post stored for its publisher and pushed to the publisher's clients: an event
     * post's goes with the event notices (its kind as the event list names it), another's with the
     * post notices (its item "postId,publisherId", as the list opens it); an emotion's carries its type.
     */
    private void notice(String to, String from, String kind, JSONObject post, String title, String content, String emotion) {
        String eventId = post.getString("eventId");
        JSONObject event = eventId == null ? null : store.events.get(eventId);
        String item = event != null ? eventId : post.getString("id") + "," + post.getString("publisher");
        notice(to, from, kind, item, title, content, event, obj("postId", post.getString("id"), "publisherId", post.getString("publisher"),
                "emotion", emotion));
    }

    private void eventNotice(String to, String from, JSONObject event, String kind, String title) {
        notice(to, from, kind, event.getString("id"), title, event.getString("title"), event, new JSONObject());
    }

    /** A notice stored for a user (with what NotificationVO's extension carries), and pushed to the user's clients. */
    private void notice(String to, String from, String kind, String item, String title, String content, JSONObject event,
                        JSONObject extension) {
        if (to.equals(from)) {
            return;
        }
        if (event != null) {
            extension.put("eventId", event.getString("id"));
            extension.put("eventName", event.getString("title"));
        }
        JSONObject notice = obj("id", store.nextId(), "to", to, "sender", from, "resourceType", kind, "resourceItem", item,
                "title", title, "content", content, "createdAt", System.currentTimeMillis(),
                "eventId", event == null ? null : event.getString("id"), "extension", extension);
        store.notifications.add(notice);
        int unread = 0;
        for (JSONObject row : store.notifications) {
            unread += to.equals(row.getString("to")) && !row.getBooleanValue("read") ? 1 : 0;
        }
        pushText(to, event != null ? "selrovel/event/uid/" : "selrovel/notice/uid/", obj("pushType", "notice", "type", "notification",
                "lpnId", notice.getString("id"), "count", unread, "alert", title, "headline", title, "resourceType", kind,
                "resourceItem", item, "noticeFrom", event != null ? "event" : "post", "avatar", account(from).getString("avatar")));
    }

    private void pushText(String uid, String topic, JSONObject payload) {
        servers.push(uid, topic, JSON.toJSONString(payload).getBytes(StandardCharsets.UTF_8));
    }

    // ==================================================================== posts and events

    /** What a share into a post or a chat carries: a link, a picture, or else media. */
    private static JSONObject shared(Call c, boolean link, boolean picture) throws ApiError {
        return link
                ? obj("type", "link", "title", c.p("title"), "link", c.need("link"), "picture", c.p("picture"),
                        "description", c.p("description"), "source", c.p("source"))
                : picture
                ? obj("type", "photo", "picture", c.need("picture"), "thumbnail", c.p("thumbnail", c.p("picture")))
                : obj("type", c.p("type", "video"), "title", c.p("title"), "picture", c.p("picture"), "playLink", c.p("playLink"),
                        "link", c.p("link"), "thumbnail", c.p("thumbnail"), "description", c.p("description"), "duration", c.p("duration"));
    }

    private Object addPost(Call c, JSONArray attachments) throws ApiError {
        String me = c.me();
        String content = c.p("content", "").trim();
        if (content.isEmpty() && (attachments == null || attachments.isEmpty())) {
            throw new ApiError(400, "empty_post", "A post needs a text or a picture");
        }
        String eventId = c.p("eventId");
        JSONObject event = null;
        if (eventId != null && !eventId.isEmpty()) {
            event = store.events.get(eventId);
            if (event == null || event.getBooleanValue("removed")) {
                throw new ApiError(404, "21401", "No such event");
            }
            if (!store.members(event).contains(me)) {
                throw new ApiError(403, "21429", "Only members post into an event");
            }
        }
        JSONObject post = store.newPost(me, content, event == null ? null : eventId);
        if (attachments != null) {
            post.put("attachments", attachments);
        }
        if (c.p("location") != null) {
            Object location = JSON.parse(c.p("location"));
            post.put("location", location instanceof JSONObject ? location : obj("name", c.p("location")));
        }
        post.put("scope", c.p("scope", "friend"));
        post.put("extra", c.p("extra"));
        post.put("uuid", c.p("uuid"));
        for (JSONObject existing : store.posts) {
            if (c.p("uuid") != null && c.p("uuid").equals(existing.getString("uuid")) && me.equals(existing.getString("publisher"))) {
                return store.post(existing, me);
            }
        }
        store.posts.add(post);
        if (event != null) {
            for (String uid : store.members(event)) {
                if (!uid.equals(me)) {
                    pushText(uid, "selrovel/event/uid/", obj("pushType", "content_update", "type", "1", "count", 1,
                            "last_avarta", account(me).getString("avatar"), "eventId", eventId));
                }
            }
        }
        return store.post(post, me);
    }

    private JSONObject post(Call c) throws ApiError {
        return post(c.need("postId"));
    }

    private JSONObject post(String id) throws ApiError {
        JSONObject post = store.postById(id);
        if (post == null) {
            throw new ApiError(404, "21301", "No such post");
        }
        return post;
    }

    private JSONObject event(Call c) throws ApiError {
        c.me();
        JSONObject event = store.events.get(c.need("eventId"));
        if (event == null || event.getBooleanValue("removed")) {
            throw new ApiError(404, "21401", "No such event");
        }
        return event;
    }

    private JSONObject ownEvent(Call c) throws ApiError {
        JSONObject event = event(c);
        if (!c.uid.equals(event.getString("creator"))) {
            throw new ApiError(403, "not_creator", "Only the event's creator changes it");
        }
        return event;
    }

    private void join(JSONObject event, String uid) {
        if (!store.members(event).contains(uid)) {
            event.getJSONArray("members").add(uid);
            eventNotice(event.getString("creator"), uid, event, "circusee", account(uid).getString("name") + " joined " + event.getString("title"));
        }
    }

    private Object eventRole(Call c) throws ApiError {
        JSONObject event = ownEvent(c);
        JSONObject roles = event.getJSONObject("roles");
        if (roles == null) {
            roles = new JSONObject();
            event.put("roles", roles);
        }
        for (String uid : c.all("memberUids")) {
            roles.put(uid, c.p("role", c.b("enable") ? "admin" : "member"));
        }
        return new JSONObject();
    }

    private static String eventSetting(String index) {
        // the app's settings screens send 3 (anyone may ask to join), 8 (anyone may look in) and
        // 9 (requests accepted at once)
        String[] names = {"isAllowCode", "isAllowInvited", "isInviteLimited", "isAllowApply", "isPostLimited", "isExtShared",
                "isViewCode", "isForbidPost", "isAllowAccess", "isAutoAcceptApply"};
        try {
            int at = Integer.parseInt(index.trim());
            return at >= 0 && at < names.length ? names[at] : "setting" + index;
        } catch (NumberFormatException e) {
            return index;
        }
    }

    private Object eventList(Call c, java.util.function.Predicate<JSONObject> which) throws ApiError {
        String me = c.me();
        JSONArray values = new JSONArray();
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject event : store.events.values()) {
            if (!event.getBooleanValue("removed") && which.test(event)) {
                rows.add(event);
            }
        }
        for (JSONObject event : newest(rows)) {
            values.add(store.event(event, me));
        }
        return obj("values", slice(values, c.i("offset", 0), c.i("size", 20)), "totalCount", values.size());
    }

    /** The distance in metres between two fixes (haversine). */
    private static double metres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private Object categories() {
        return categories(store.categories);
    }

    /** Categories (EventCategoryVO: a numeric id), each with its subcategories, which events are filed under. */
    private JSONArray categories(List<JSONObject> rows) {
        JSONArray values = new JSONArray();
        for (JSONObject category : rows) {
            JSONArray sub = category.getJSONArray("sub");
            values.add(obj("id", category.getLongValue("id"), "name", category.getString("name"),
                    "description", category.getString("description"), "img", store.seed("seed:category-" + category.getString("id") + ".png"),
                    "subEcv", categories(sub == null ? new ArrayList<JSONObject>() : sub.toJavaList(JSONObject.class))));
        }
        return values;
    }

    /**
     * The event search (q, page s and n, the searcher u, the scene c: 1 all, 2 more events, 3 posts of
     * the event e, 4 the searcher's events), each section as the search screens read it: my_event,
     * event_result and post_result, with their total and the page of items.
     */
    private Object searchEvents(Call c) {
        String q = c.p("q", "").trim().toLowerCase();
        String me = c.p("u", c.uid == null ? "" : c.uid);
        int scene = c.i("c", 1);
        String within = c.p("e");
        JSONArray mine = new JSONArray();
        JSONArray others = new JSONArray();
        JSONArray posts = new JSONArray();
        if (!q.isEmpty()) {
            for (JSONObject event : newest(new ArrayList<JSONObject>(store.events.values()))) {
                if (event.getBooleanValue("removed") || !(event.getString("title").toLowerCase().contains(q)
                        || String.valueOf(event.getString("description")).toLowerCase().contains(q))) {
                    continue;
                }
                JSONObject shown = store.event(event, me);
                JSONObject item = obj("event_id", event.getString("id"), "title", event.getString("title"),
                        "cover_pic", event.getString("coverPic"), "member_num", shown.getIntValue("totalMemberCount"),
                        "post_num", shown.getIntValue("postCount"), "event_hot", String.valueOf(shown.getIntValue("totalMemberCount") + shown.getIntValue("postCount")),
                        "last_post_time", shown.getLongValue("lastModifiedAt"), "cert", 0);
                (store.members(event).contains(me) ? mine : others).add(item);
            }
            for (JSONObject post : newest(store.posts)) {
                JSONObject event = post.getString("eventId") == null ? null : store.events.get(post.getString("eventId"));
                if (event == null || post.getBooleanValue("removed") || !post.getString("content").toLowerCase().contains(q)
                        || within != null && !within.isEmpty() && !within.equals(event.getString("id"))) {
                    continue;
                }
                JSONObject author = store.user(post.getString("publisher"));
                String cover = null;
                for (Object attachment : post.getJSONArray("attachments")) {
                    cover = cover != null ? cover : ((JSONObject) attachment).getString("thumbnail");
                }
                posts.add(obj("id", post.getString("id"), "event_id", event.getString("id"), "author_id", author.getString("id"),
                        "content", post.getString("content"), "cover_pic", cover, "author_name", author.getString("name"),
                        "event_name", event.getString("title"), "avatar", author.getString("avatar"),
                        "comment_num", store.commentsOf(post.getString("id")).size(), "type", cover == null ? 1 : 2,
                        "create_time", post.getLongValue("createdAt")));
            }
        }
        int start = c.i("s", 0);
        int size = c.i("n", 20);
        JSONObject answer = new JSONObject();
        if (scene == 1) {
            answer.put("my_event", obj("total", mine.size(), "items", slice(mine, 0, size)));
        }
        if (scene == 1 || scene == 2 || scene == 4) {
            JSONArray events = scene == 4 ? mine : others;
            answer.put("event_result", obj("total", events.size(), "items", slice(events, start, size)));
        }
        if (scene == 1 || scene == 3) {
            answer.put("post_result", obj("total", posts.size(), "items", slice(posts, start, size)));
        }
        return answer;
    }

    // ==================================================================== notices, stories, fodder

    private static String kind(JSONObject notice) {
        return notice.getString("eventId") != null ? "event" : "post";
    }

    private Object notifications(Call c, String type) throws ApiError {
        String me = c.me();
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject notice : newest(store.notifications)) {
            if (me.equals(notice.getString("to")) && (type == null || type.isEmpty() || "all".equals(type) || type.equals(kind(notice))
                    || type.equals(notice.getString("resourceType")))) {
                rows.add(notice);
            }
        }
        JSONArray values = new JSONArray();
        for (JSONObject notice : rows) {
            JSONObject sender = store.user(notice.getString("sender"));
            values.add(obj("id", notice.getString("id"), "resourceType", notice.getString("resourceType"),
                    "resourceItem", notice.getString("resourceItem"), "sender", sender,
                    "createdAt", notice.getLongValue("createdAt"), "title", notice.getString("title"), "content", notice.getString("content"),
                    "startKey", notice.getString("id"),
                    "extension", extension(notice, sender)));
            if (c.b("recent") || !"false".equals(c.p("markRead"))) {
                notice.put("read", true);
            }
        }
        return obj("values", slice(values, c.i("offset", 0), c.i("size", 20)), "totalCount", values.size());
    }

    private static JSONObject extension(JSONObject notice, JSONObject sender) {
        JSONObject extension = notice.getJSONObject("extension") == null ? new JSONObject() : Store.copy(notice.getJSONObject("extension"));
        extension.put("avatar", sender.getString("avatar"));
        extension.put("name", sender.getString("name"));
        extension.put("read", notice.getBooleanValue("read"));
        return extension;
    }

    private Object stories(Call c, boolean everyone) throws ApiError {
        String me = c.me();
        Map<String, JSONObject> latest = new LinkedHashMap<String, JSONObject>();
        for (JSONObject snip : newest(store.snipsOf(null))) {
            String sender = snip.getString("sender");
            if (!latest.containsKey(sender) && (everyone || sender.equals(me) || store.friends(me, sender)
                    || Store.set(store.follows, me).contains(sender))) {
                latest.put(sender, snip);
            }
        }
        // the user's own story (which only she adds to: "private", not read-only) is there even when empty
        if (!latest.containsKey(me)) {
            latest.put(me, new JSONObject());
        }
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (Map.Entry<String, JSONObject> entry : latest.entrySet()) {
            JSONObject snip = entry.getValue();
            boolean mine = entry.getKey().equals(me);
            rows.add(obj("id", Long.parseLong(entry.getKey()), "name", account(entry.getKey()).getString("name"),
                    "snipThumbnailUrl", snip.getString("picture"), "coverImgUrl", snip.getString("picture"),
                    "lastUpdateTime", snip.getLongValue("gmtCreate"), "readOnly", !mine,
                    "storyType", mine ? "private" : store.friends(me, entry.getKey()) ? "friend" : "public", "group", "", "label", 0,
                    "desc", snip.getString("summary")));
        }
        return cursorPage(rows, c.l("cursor", 0), c.i("size", 20), "lastUpdateTime", row -> row);
    }

    private Object snipPage(Call c, String me, List<JSONObject> snips) {
        List<JSONObject> oldestFirst = new ArrayList<JSONObject>(snips);
        Collections.reverse(oldestFirst);
        JSONObject page = cursorPage(snips, c.l("cursor", 0), c.i("size", 50), "gmtCreate", row -> store.snip(row, me));
        // a story plays its snips in the order they were sent
        JSONArray values = page.getJSONArray("values");
        Collections.reverse(values);
        page.put("conversationUrl", null);
        page.put("isReadOnly", false);
        page.put("rewardUrl", null);
        return page;
    }

    private Object sendSnip(Call c, String type) throws ApiError {
        String me = c.me();
        String media = "video".equals(type) ? c.need("video") : c.need("picture");
        JSONObject snip = obj("storySnipId", Long.parseLong(store.nextId()), "storyId", Long.parseLong(me), "sender", me, "type", type,
                "gmtCreate", System.currentTimeMillis(), "summary", c.p("summary"), "extra", c.p("extra"),
                "picture", "video".equals(type) ? c.p("coverImgUrl") : media, "video", "video".equals(type) ? media : null,
                "duration", number(c.p("duration")), "videoWidth", number(c.p("videoWidth")), "videoHeight", number(c.p("videoHeight")),
                "coverImgUrl", c.p("coverImgUrl"),
                "praises", new JSONObject(), "readers", new JSONArray());
        if (c.p("longitude") != null && c.p("latitude") != null) {
            snip.put("longitude", Double.valueOf(c.p("longitude")));
            snip.put("latitude", Double.valueOf(c.p("latitude")));
        }
        store.snips.add(snip);
        for (String uid : store.friendsOf(me)) {
            servers.push(uid, "selrovel/story/public/newSnip/", "{}".getBytes(StandardCharsets.UTF_8));
        }
        return obj("value", snip.getLongValue("storySnipId"));
    }

    /** The fodder packages, as the raw JSON text FodderRepository keeps: categories with their fodders. */
    private String fodderList() {
        Map<String, JSONObject> byCategory = new LinkedHashMap<String, JSONObject>();
        for (JSONObject fodder : store.fodders) {
            String category = fodder.getString("category");
            JSONObject all = byCategory.get(category);
            if (all == null) {
                String icon = store.seed("seed:fodder-category-" + category + ".png");
                all = obj("category", obj("id", Integer.valueOf(category), "name", fodder.getString("categoryName"), "iconUrl", icon, "iconSelectUrl", icon,
                        "lastPublishTime", fodder.getLongValue("ptime")), "fodders", new JSONArray());
                byCategory.put(category, all);
            }
            all.getJSONArray("fodders").add(obj("id", Integer.valueOf(fodder.getString("id")), "categoryId", Integer.valueOf(category), "downloadUrl", zip(fodder),
                    "iconUrl", fodder.getJSONArray("items").getString(0),
                    "extraParam", obj("desc_md5", md5(zipBytes(fodder)), "version", "1", "desc_show_type", 0, "music_flag", "N")));
        }
        return JSON.toJSONString(new ArrayList<Object>(byCategory.values()));
    }

    /** The URL of a fodder package's zip of its pictures. */
    private String zip(JSONObject fodder) {
        String name = "fodder-" + fodder.getString("id") + ".zip";
        if (!store.files.containsKey(name)) {
            store.files.put(name, zipBytes(fodder));
        }
        return servers.fileUrl(name);
    }

    private byte[] zipBytes(JSONObject fodder) {
        String name = "fodder-" + fodder.getString("id") + ".zip";
        if (store.files.containsKey(name)) {
            return store.files.get(name);
        }
        try {
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes);
            int index = 0;
            for (Object item : fodder.getJSONArray("items")) {
                String url = String.valueOf(item);
                String file = url.substring(url.lastIndexOf('/') + 1);
                java.util.zip.ZipEntry entry = new java.util.zip.ZipEntry(file);
                entry.setTime(0);
                zip.putNextEntry(entry);
                zip.write(store.files.containsKey(file) ? store.files.get(file) : Store.placeholderPng(index++));
                zip.closeEntry();
            }
            zip.close();
            store.files.put(name, bytes.toByteArray());
            return bytes.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * An emotion package's zip: info.json (cid, type and its emotions, each with its id, the base URL
     * of its images, their extension and size) and the pictures as b/NN_b.png and s/NN_s.png; the
     * same pictures are served at the base URL + ".png", "_b.png" and "_s.png".
     */
    private byte[] emotionZip(JSONObject pack) {
        String name = "emotion-" + pack.getString("id") + ".zip";
        if (store.files.containsKey(name)) {
            return store.files.get(name);
        }
        try {
            JSONArray emotions = new JSONArray();
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes);
            JSONArray faces = pack.getJSONArray("faces");
            // the folders first, as a packed folder holds them (the app's unzip makes a folder from its entry)
            for (String folder : new String[] {"b/", "s/"}) {
                zip.putNextEntry(new java.util.zip.ZipEntry(folder));
                zip.closeEntry();
            }
            for (int i = 0; i < faces.size(); i++) {
                String number = String.format("%02d", i + 1);
                byte[] picture = Store.placeholderPng((pack.getString("id") + number).hashCode());
                for (String suffix : new String[] {".png", "_b.png", "_s.png"}) {
                    store.files.put("emotion-" + pack.getString("id") + "-" + number + suffix, picture);
                }
                emotions.add(obj("id", number, "name", String.valueOf(faces.get(i)), "imgBaseUrl", face(pack, i, ""), "imgExt", "png",
                        "width", 64, "height", 64, "hasGif", false));
                for (String entry : new String[] {"b/" + number + "_b.png", "s/" + number + "_s.png"}) {
                    zip.putNextEntry(new java.util.zip.ZipEntry(entry));
                    zip.write(picture);
                    zip.closeEntry();
                }
            }
            zip.putNextEntry(new java.util.zip.ZipEntry("info.json"));
            zip.write(JSON.toJSONString(obj("cid", pack.getString("id"), "type", 1, "name", pack.getString("name"), "emotions", emotions))
                    .getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.close();
            store.files.put(name, bytes.toByteArray());
            return bytes.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private String face(JSONObject pack, int index, String suffix) {
        return servers.fileUrl("emotion-" + pack.getString("id") + "-" + String.format("%02d", index + 1) + suffix);
    }

    static String md5(byte[] bytes) {
        try {
            byte[] digest = java.security.MessageDigest.getInstance("MD5").digest(bytes);
            StringBuilder text = new StringBuilder();
            for (byte b : digest) {
                text.append(String.format("%02x", b));
            }
            return text.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ==================================================================== files and uploads

    /** Keeps the first file of an upload and answers the URL it is served at. */
    private String upload(Call c) {
        if (c.files.isEmpty()) {
            return c.p("url");
        }
        Map.Entry<String, byte[]> file = c.files.entrySet().iterator().next();
        String original = c.fileNames.get(file.getKey());
        String extension = original != null && original.lastIndexOf('.') > 0 ? original.substring(original.lastIndexOf('.')) : "";
        return keep(file.getValue(), extension);
    }

    String keep(byte[] bytes, String extension) {
        String name = store.hex(8) + extension;
        store.files.put(name, bytes);
        return servers.fileUrl(name);
    }

    private Object uploaded(Call c) throws ApiError {
        c.me();
        if (c.files.isEmpty()) {
            throw new ApiError(400, "missing_parameter", "the file is missing");
        }
        String url = upload(c);
        return obj("url", url, "picture", url, "thumbnail", url, "link", url, "uri", url,
                "size", c.files.values().iterator().next().length);
    }

    private Object file(Call c) throws ApiError {
        String name = c.path.substring("/files/".length());
        byte[] bytes = store.files.get(name);
        java.util.regex.Matcher sized = java.util.regex.Pattern.compile("(.+)_\\d+x\\d+(xz)?\\.jpg").matcher(name);
        if (bytes == null && sized.matches()) {
            // a picture asked for at a size (name_WxH.jpg): the picture as it is
            name = sized.group(1);
            bytes = store.files.get(name);
        }
        if (bytes == null) {
            throw new ApiError(404, "not_found", "no file " + name);
        }
        Answer answer = new Answer();
        answer.body = bytes;
        String lower = name.toLowerCase();
        answer.contentType = lower.endsWith(".png") ? "image/png" : lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg"
                : lower.endsWith(".zip") ? "application/zip" : lower.endsWith(".mp4") ? "video/mp4"
                : lower.endsWith(".amr") ? "audio/amr" : "application/octet-stream";
        return answer;
    }

    // ==================================================================== remote calls and slices

    /** The fragment size the link's uploads use. */
    private static final int SLICE = 64 * 1024;
    /** Uploads in slices, by task id: the slices by index. */
    private final Map<String, java.util.TreeMap<Integer, byte[]>> slices = new HashMap<String, java.util.TreeMap<Integer, byte[]>>();

    private static Answer upAnswer(String upResponse, String body) {
        Answer answer = new Answer();
        answer.lwpHeaders.put("up-resp", upResponse);
        answer.body = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        return answer;
    }

    /** The packed arguments of a remote call. */
    private static Object[] args(Call c) throws java.io.IOException {
        com.selrovel.idl.MessageReader reader = new com.selrovel.idl.MessageReader(
                new com.selrovel.idl.msgpacklite.unpacker.StreamInput(new java.io.ByteArrayInputStream(c.raw), c.raw.length));
        List<Object> args = new ArrayList<Object>();
        while (reader.hasMore()) {
            args.add(reader.getNextValue());
        }
        return args.toArray();
    }

    private static Object cast(Class<?> type, Object value) throws Exception {
        return com.selrovel.idl.Converter.cast(type, value);
    }

    /** A remote call's answer: the value packed as the IDL writes it. */
    private static Answer packed(Object value) throws Exception {
        com.selrovel.idl.MessageWriter writer = new com.selrovel.idl.MessageWriter();
        writer.write(value);
        Answer answer = new Answer();
        answer.body = writer.toByteArray();
        answer.contentType = "application/x-msgpack";
        return answer;
    }

    /** A remote call's error: a packed ResultError with status 500, its code the API's error. */
    static Answer packedError(ApiError e) {
        try {
            Answer answer = packed(new com.selrovel.idl.service.ResultError(e.error, e.getMessage()));
            answer.status = 500;
            return answer;
        } catch (Exception failed) {
            throw new IllegalStateException(failed);
        }
    }

    private PostModel addPostModel(Call c, String eventId, String content, List<AttachmentModel> given, String uuid, String extra,
                                   String scope) throws Exception {
        JSONArray attachments = new JSONArray();
        if (given != null) {
            for (AttachmentModel one : given) {
                attachments.add(obj("type", one.type, "picture", one.picture, "thumbnail", one.thumbnail, "playLink", one.playLink,
                        "link", one.link, "title", one.title, "description", one.description, "duration", one.duration,
                        "source", one.source));
            }
        }
        Call add = new Call("POST", "/post/add");
        add.uid = c.me();
        StandInServers.add(add.params, "content", content == null ? "" : content);
        if (eventId != null) {
            StandInServers.add(add.params, "eventId", eventId);
        }
        for (String[] pair : new String[][] {{"uuid", uuid}, {"extra", extra}, {"scope", scope}}) {
            if (pair[1] != null) {
                StandInServers.add(add.params, pair[0], pair[1]);
            }
        }
        JSONObject view = (JSONObject) addPost(add, attachments);
        return postModel(store.postById(view.getString("id")), add.uid);
    }

    private PostModelCursorList postList(JSONObject page, String me) {
        PostModelCursorList list = new PostModelCursorList();
        list.values = new ArrayList<PostModel>();
        for (Object view : page.getJSONArray("values")) {
            list.values.add(postModel(store.postById(((JSONObject) view).getString("id")), me));
        }
        list.totalCount = page.getLongValue("totalCount");
        list.previousCursor = page.getLong("previousCursor");
        list.nextCursor = page.getLong("nextCursor");
        return list;
    }

    private static void cursors(CommentModelCursorList list, JSONObject page) {
        list.totalCount = page.getLongValue("totalCount");
        list.previousCursor = page.getLong("previousCursor");
        list.nextCursor = page.getLong("nextCursor");
    }

    private UserModel userModel(String uid) {
        JSONObject user = store.user(uid);
        UserModel model = new UserModel();
        model.uid = uid;
        model.name = user.getString("name");
        model.pinyin = user.getString("pinyin");
        model.avatar = user.getString("avatar");
        model.avatarBig = user.getString("avatarBig");
        model.nick = user.getString("nick");
        return model;
    }

    private CommentModel commentModel(JSONObject row) {
        CommentModel model = new CommentModel();
        model.commentId = row.getString("id");
        model.commentor = userModel(row.getString("commentor"));
        model.content = row.getString("content");
        model.createdAt = new java.util.Date(row.getLongValue("createdAt"));
        model.isTop = row.getBooleanValue("isTop") ? 1 : 0;
        model.level = 0;
        model.factor = row.getLongValue("createdAt");
        return model;
    }

    /** PostModel: the remote calls' form of a post. */
    private PostModel postModel(JSONObject row, String viewer) {
        JSONObject view = store.post(row, viewer);
        PostModel model = new PostModel();
        model.postId = row.getString("id");
        model.publisher = userModel(row.getString("publisher"));
        model.content = row.getString("content");
        model.createdAt = new java.util.Date(row.getLongValue("createdAt"));
        model.extra = row.getString("extra");
        model.uuid = row.getString("uuid");
        model.scope = row.getString("scope");
        model.postType = 0;
        model.isOriginal = true;
        model.isFavor = view.getBooleanValue("favor");
        model.essence = row.getBooleanValue("essence");
        model.top = row.getBooleanValue("top");
        model.longContent = false;
        model.shareCount = 0;
        model.attachments = new ArrayList<AttachmentModel>();
        for (Object item : row.getJSONArray("attachments")) {
            JSONObject one = (JSONObject) item;
            AttachmentModel attachment = new AttachmentModel();
            attachment.type = one.getString("type");
            attachment.picture = one.getString("picture");
            attachment.thumbnail = one.getString("thumbnail");
            attachment.playLink = one.getString("playLink");
            attachment.link = one.getString("link");
            attachment.title = one.getString("title");
            attachment.description = one.getString("description");
            attachment.source = one.getString("source");
            try {
                attachment.duration = one.get("duration") == null ? null : Long.valueOf(String.valueOf(one.get("duration")));
            } catch (NumberFormatException e) {
                attachment.duration = null;
            }
            model.attachments.add(attachment);
        }
        model.comments = new ArrayList<CommentModel>();
        for (JSONObject comment : store.commentsOf(model.postId)) {
            model.comments.add(commentModel(comment));
        }
        model.commentCount = model.comments.size();
        model.emotions = new ArrayList<EmotionModel>();
        for (JSONObject emotion : store.emotionsOf(model.postId)) {
            EmotionModel one = new EmotionModel();
            one.emotionId = emotion.getString("id");
            one.user = userModel(emotion.getString("user"));
            one.type = emotion.getString("type");
            one.createdAt = new java.util.Date(emotion.getLongValue("createdAt"));
            model.emotions.add(one);
        }
        model.emotionCount = model.emotions.size();
        JSONObject event = row.getString("eventId") == null ? null : store.events.get(row.getString("eventId"));
        if (event != null) {
            EventExtensionModel extension = new EventExtensionModel();
            extension.eventId = event.getString("id");
            extension.title = event.getString("title");
            extension.openType = event.getIntValue("openType");
            extension.role = viewer.equals(event.getString("creator")) ? 1 : store.members(event).contains(viewer) ? 2 : 0;
            extension.createAt = new java.util.Date(event.getLongValue("createdAt"));
            extension.tag = event.getString("tag");
            // what the viewer may do with the post: members comment and praise, the creator deletes
            extension.operationMap = new java.util.HashMap<String, Boolean>();
            extension.operationMap.put("comment", extension.role > 0);
            extension.operationMap.put("deletePosts", extension.role == 1);
            model.eventExtension = extension;
        }
        return model;
    }

    /** EventModel: the remote calls' form of an event. */
    private EventModel eventModel(JSONObject row, String viewer) {
        JSONObject view = store.event(row, viewer);
        EventModel model = new EventModel();
        model.eventId = row.getString("id");
        model.title = row.getString("title");
        model.creator = userModel(row.getString("creator"));
        model.createdAt = new java.util.Date(row.getLongValue("createdAt"));
        model.lastModifiedAt = new java.util.Date(view.getLongValue("lastModifiedAt"));
        model.members = new ArrayList<UserModel>();
        for (String uid : store.members(row)) {
            model.members.add(userModel(uid));
        }
        model.totalMemberCount = model.members.size();
        model.postCount = view.getLongValue("postCount");
        model.isFavorite = view.getBooleanValue("favorite");
        model.type = row.getString("type");
        model.extra = row.getString("extra");
        model.coverPic = row.getString("coverPic");
        model.code = row.getString("code");
        model.description = row.getString("description");
        model.bulletin = row.getString("bulletin");
        model.canPost = view.getBooleanValue("canPost");
        model.lastPostContent = view.getString("newestPostContent");
        model.lastPostEventMemberNick = view.getString("newestPostEventMemberNick");
        model.role = view.getInteger("role");
        model.openType = row.getIntValue("openType");
        model.eventCategory = row.getString("eventCategory");
        model.memberApplyStatus = view.getInteger("memberApplyStatus");
        model.isInvited = view.getBooleanValue("invited");
        model.subscribed = row.getBooleanValue("subscribed");
        model.sortType = row.getIntValue("sortType");
        model.nickSwitch = view.getInteger("nickSwitch");
        model.lastNick = view.getString("newNick");
        model.hot = ((Number) view.get("hot")).floatValue();
        // the fields the app reads as plain numbers and flags: no badge, the viewer's sign-in, the
        // category changes left, the viewer's pinned events, nothing unread
        model.certification = row.getIntValue("certification");
        JSONObject signs = row.getJSONObject("signs");
        model.isCheckIn = signs != null && signs.getIntValue(viewer) > 0;
        model.restNum = Math.max(0, 3 - row.getIntValue("categoryChanges"));
        model.top = Store.set(store.stars, viewer + "|topEvents").contains(row.getString("id"));
        model.unreadPostCount = 0L;
        model.memberSignStatusModel = JSON.toJavaObject(view.getJSONObject("memberSignStatus"), com.selrovel.event.models.MemberSignStatusModel.class);
        // the settings the stand-in keeps (those never set as /event/apply reads them)
        model.eventSetting = new com.selrovel.event.models.EventSettingModel();
        model.eventSetting.isAllowApply = true;
        model.eventSetting.isAutoAcceptApply = model.openType == 1;
        JSONObject settings = row.getJSONObject("eventSettings");
        for (String key : settings == null ? java.util.Collections.<String>emptySet() : settings.keySet()) {
            try {
                model.eventSetting.getClass().getField(key).set(model.eventSetting, settings.getBoolean(key));
            } catch (ReflectiveOperationException e) {
                // a setting the app's model does not hold
            }
        }
        return model;
    }

    // ==================================================================== helpers

    /** The user a call names (the parameter), or the signed-in user when it names none. */
    private String target(Call c, String name) throws ApiError {
        String me = c.me();
        String uid = c.p(name);
        if (uid == null || uid.isEmpty() || "0".equals(uid)) {
            return me;
        }
        account(uid);
        return uid;
    }

    private JSONObject account(String uid) {
        JSONObject account = store.users.get(uid);
        if (account == null) {
            throw new IllegalArgumentException("no user " + uid);
        }
        return account;
    }

    private JSONObject conversation(Call c, String me) throws ApiError {
        JSONObject conversation = store.conversations.get(c.need("conversationId"));
        if (conversation == null || !store.participants(conversation).contains(me)) {
            throw new ApiError(404, "20312", "No such conversation of yours");
        }
        return conversation;
    }

    private JSONObject setting(String key) {
        JSONObject kept = store.settings.get(key);
        if (kept == null) {
            kept = new JSONObject();
            store.settings.put(key, kept);
        }
        return kept;
    }

    private Object keepSetting(Call c) throws ApiError {
        JSONObject kept = setting(c.me());
        for (Map.Entry<String, List<String>> param : c.params.entrySet()) {
            if (!param.getKey().startsWith("_") && !"access_token".equals(param.getKey())) {
                kept.put(param.getKey(), param.getValue().get(0));
            }
        }
        return new JSONObject();
    }

    private Object report(Call c) throws ApiError {
        JSONObject report = obj("kind", "report", "path", c.path, "uid", c.uid, "createdAt", System.currentTimeMillis());
        for (Map.Entry<String, List<String>> param : c.params.entrySet()) {
            if (!param.getKey().startsWith("_") && !"access_token".equals(param.getKey())) {
                report.put(param.getKey(), param.getValue().get(0));
            }
        }
        store.reports.add(report);
        return new JSONObject();
    }

    private Object users(Set<String> uids, Call c) {
        JSONArray values = new JSONArray();
        for (String uid : uids) {
            values.add(store.user(uid));
        }
        return slice(values, c.i("offset", 0), c.i("size", 100));
    }

    /** The path of an API key, as the SDK's table names it (so that the two cannot drift apart). */
    /**
     * The accounts in the user's phone book uploaded after the cursor: as MatchItems (uid, name, avatar,
     * the contact's mobileHash), or, friendsOnly, the friends among them as ContactFriends (mobile).
     */
    private Object matchedContacts(Call c, boolean friendsOnly) throws ApiError {
        String me = c.me();
        long cursor = c.l("cursor", 0);
        long next = cursor;
        JSONArray values = new JSONArray();
        for (JSONObject contact : store.addressBooks.getOrDefault(me, Collections.<String, JSONObject>emptyMap()).values()) {
            if (contact.getLongValue("uploadedAt") <= cursor) {
                continue;
            }
            next = Math.max(next, contact.getLongValue("uploadedAt"));
            for (JSONObject account : store.users.values()) {
                String uid = account.getString("id");
                String mobile = account.getString("mobile");
                String code = contact.getString("phoneCode");
                if (uid.equals(me) || mobile == null || !(code.equals(unnamed.Crc64.crc64Hex(mobile))
                        || code.equals(unnamed.Crc64.crc64Hex(account.getString("countryCode") + mobile)))) {
                    continue;
                }
                if (!friendsOnly) {
                    values.add(obj("uid", uid, "name", account.getString("name"), "avatar", store.user(uid).getString("avatar"),
                            "mobileHash", code));
                } else if (store.friends(me, uid)) {
                    values.add(obj("mobile", mobile));
                }
            }
        }
        return obj("values", values, "totalCount", values.size(), "nextCursor", next);
    }

    /** A public account of the store, or the API's error for an unknown one. */
    private JSONObject pubAccount(String id) throws ApiError {
        JSONObject account = store.pubAccounts.get(id);
        if (account == null) {
            throw new ApiError(404, "21617", "No such public account");
        }
        return account;
    }

    private static String path(String key) {
        return com.selrovel.sdk.android.support.APIUrls.urls.get(key);
    }

    /** A number sent as text (null when it is none). */
    static Long number(String text) {
        try {
            return text == null ? null : Long.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static JSONArray list(Object... items) {
        JSONArray list = new JSONArray();
        list.addAll(Arrays.asList(items));
        return list;
    }

    static JSONArray slice(JSONArray all, int offset, int size) {
        JSONArray part = new JSONArray();
        for (int i = Math.max(offset, 0); i < all.size() && part.size() < Math.max(size, 1); i++) {
            part.add(all.get(i));
        }
        return part;
    }

    static List<JSONObject> newest(List<JSONObject> rows) {
        List<JSONObject> sorted = new ArrayList<JSONObject>(rows);
        // rows written in the same millisecond: the later written first
        Collections.reverse(sorted);
        sorted.sort((a, b) -> Long.compare(time(b), time(a)));
        return sorted;
    }

    private static long time(JSONObject row) {
        for (String key : new String[] {"createdAt", "gmtCreate", "lastTime", "lastUpdateTime"}) {
            if (row.get(key) != null) {
                return row.getLongValue(key);
            }
        }
        return 0;
    }

    /**
     * A page of rows newest first, as ResultCursorList carries it: rows older than the cursor
     * (0 or less: from the newest), nextCursor the time of the last row given (-1 when no more),
     * previousCursor the time of the first.
     */
    JSONObject cursorPage(List<JSONObject> rows, long cursor, int size, String timeKey,
                          java.util.function.Function<JSONObject, JSONObject> view) {
        List<JSONObject> sorted = new ArrayList<JSONObject>(rows);
        Collections.reverse(sorted);
        sorted.sort((a, b) -> Long.compare(b.getLongValue(timeKey), a.getLongValue(timeKey)));
        JSONArray values = new JSONArray();
        long first = 0;
        long last = -1;
        int left = 0;
        for (JSONObject row : sorted) {
            long at = row.getLongValue(timeKey);
            if (cursor > 0 && at >= cursor) {
                continue;
            }
            if (values.size() < (size > 0 ? size : 20)) {
                values.add(view.apply(row));
                first = first == 0 ? at : first;
                last = at;
            } else {
                left++;
            }
        }
        return obj("values", values, "totalCount", rows.size(), "previousCursor", first, "nextCursor", left > 0 ? last : -1L);
    }
}
