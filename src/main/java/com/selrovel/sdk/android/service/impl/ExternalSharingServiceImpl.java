/*
 * Sends third-party app shares: links, images and media, either as posts or as messages to
 * receivers or a conversation, plus a lookup of available share channels. Each method resolves an
 * endpoint key through APIUrls, builds a new ServiceClientProxy typed to a Map result, and passes
 * a parameter map from the inherited buildParam, which puts the access token first and then the
 * rows in the order written. Apart from shareLink, the share methods put the caller's clientId and
 * clientSecret into that same map beside the user's token. Only getShareChannelList uses doGet;
 * every other call uses doPost.
 */
package com.selrovel.sdk.android.service.impl;

import com.selrovel.openapi.model.LocationVO;
import com.selrovel.sdk.android.OAuthProvider;
import com.selrovel.sdk.android.service.ExternalSharingService;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.spi.http.ServiceTicket;
import com.selrovel.sdk.android.spi.http.impl.ServiceClientProxy;
import com.selrovel.sdk.android.support.APIUrls;

import java.util.List;
import java.util.Map;

/**
 * 三方应用分享的实现.
 * 
 */
public class ExternalSharingServiceImpl extends BaseService implements ExternalSharingService {

    /**
     * 构造函数.
     *
     * @param authProvider
     *            openAPI oauth 授权 provider 具体协议参考 {@link OAuthProvider}
     */
    public ExternalSharingServiceImpl(OAuthProvider authProvider) {
        // Hands the provider to BaseService, which throws IllegalArgumentException for null.
        super(authProvider);
    }

    /**
     * An empty outer array adds no pairs, so the request carries only access_token, just as the
     * no-argument buildParam would.
     */
    @Override
    public ServiceTicket getShareChannelList(Callback<Map<String, Object>> callback) {
        // The result arrives untyped as a Map of String to Object, so callers read the channel
        // data by key.
        return new ServiceClientProxy<Map<String, Object>>(
                APIUrls.getURL("external.8")).doGet(buildParam(new Object[0][]),
                callback);
    }

    /**
     * The argument named ShareFrom is sent under the lowercase key shareFrom. All four values are
     * strings and go in unchanged, null included.
     */
    @Override
    public ServiceTicket shareLink(String shareTo, String ShareFrom, String shareKey,
            String message, Callback<Map<String, Object>> callback) {
        // Unlike the other share calls, no clientId or clientSecret rows are added here, so the
        // map holds the token plus these four keys.
        return new ServiceClientProxy<Map<String, Object>>(
                APIUrls.getURL("external.7"))
                .doPost(
                        buildParam(new Object[][] {
                                {
                                        "shareTo",
                                        shareTo
                                },
                                {
                                        "shareFrom",
                                        ShareFrom
                                },
                                {
                                        "shareKey",
                                        shareKey
                                },
                                {
                                        "message",
                                        message
                                } }), callback);
    }

    /**
     * Adds twelve rows beside the token. time stays a boxed Long and location stays a LocationVO
     * object instead of being turned into strings, so either may be null in the map.
     */
    @Override
    public ServiceTicket shareLinkPost(String clientId, String clientSecret, String content,
            String title, String link, String source, String appURL, String picture,
            String description, Long time, LocationVO location, String extra,
            Callback<Map<String, Object>> callback) {
        // Each call builds a fresh proxy and a fresh map, so nothing from one share carries over
        // to the next.
        return new ServiceClientProxy<Map<String, Object>>(
                APIUrls.getURL("external.1")).doPost(
                buildParam(new Object[][] {
                        {
                                "clientId",
                                clientId
                        },
                        {
                                "clientSecret",
                                clientSecret
                        },
                        {
                                "content",
                                content
                        },
                        {
                                "title",
                                title
                        },
                        {
                                "link",
                                link
                        },
                        {
                                "picture",
                                picture
                        },
                        {
                                "description",
                                description
                        },
                        {
                                "time",
                                time
                        },
                        {
                                "source",
                                source
                        },
                        {
                                "appURL",
                                appURL
                        },
                        {
                                "location",
                                location
                        },
                        {
                                "extra",
                                extra
                        } }), callback);
    }

    /**
     * Eleven rows are written, but picture appears twice with the same argument. Because a Map
     * keeps one value per key, the result holds ten entries besides access_token, with picture and
     * thumbnail both present.
     */
    @Override
    public ServiceTicket shareImagePost(String clientId,
                                        String clientSecret,
                                        String content,
                                        String source,
                                        String appURL,
                                        String picture,
                                        String thumbnail,
                                        Long time,
                                        LocationVO location,
                                        String extra,
                                        Callback<Map<String, Object>> callback) {
        // Compared with shareLinkPost, this drops title, link and description and adds thumbnail,
        // while keeping time, location and extra.
        return new ServiceClientProxy<Map<String, Object>>(
                APIUrls.getURL("external.2")).doPost(
                buildParam(new Object[][] {
                        {
                                "clientId",
                                clientId
                        }, {
                        "clientSecret",
                        clientSecret
                }, {
                        "content",
                        content
                },
                        {
                                "source",
                                source
                        },
                        {
                                "appURL",
                                appURL
                        },
                        {
                                "picture",
                                picture
                        },
                        {
                                "thumbnail",
                                thumbnail
                        },
                        {
                                "picture",
                                picture
                        },
                        {
                                "time",
                                time
                        },
                        {
                                "location",
                                location
                        },
                        {
                                "extra",
                                extra
                        } }), callback);
    }

    /**
     * Addresses the message both by receiverId, passed in as the List itself, and by
     * conversationId. Neither is checked, so either may be null here. title, link and description
     * mirror shareLinkPost, and flag is forwarded as a plain string.
     */
    @Override
    public ServiceTicket shareLinkMessage(String clientId, String clientSecret,
                          List<String> receiverId,
                          String conversationId,
                          String content,
                          String title,
                          String link,
                          String source,
                          String appURL,
                          String picture,
                          String description,
                          String flag,
                          Callback<Map<String, Object>> callback) {
        // Twelve rows besides the token, with no time, location or extra; content comes before
        // title, unlike the signature order.
        return new ServiceClientProxy<Map<String, Object>>(
                APIUrls.getURL("external.3")).doPost(
                buildParam(new Object[][] {
                        {
                                "clientId",
                                clientId
                        }, {
                        "clientSecret",
                        clientSecret
                }, {
                        "receiverId",
                        receiverId
                },
                        {
                                "conversationId",
                                conversationId
                        },{
                                "content",
                                content
                        },
                        {
                                "source",
                                source
                        },
                        {
                                "appURL",
                                appURL
                        },
                        {
                                "picture",
                                picture
                        },
                        {
                                "title",
                                title
                        },
                        {
                                "link",
                                link
                        },
                        {
                                "description",
                                description
                        },
                        {
                                "flag",
                                flag
                        }
                        }), callback);
    }

    /**
     * Image counterpart of shareLinkMessage: the same receiver, conversation and flag rows, with
     * picture and thumbnail in place of title, link and description.
     */
    @Override
    public ServiceTicket shareImageMessage(String clientId, String clientSecret,
                          List<String> receiverId,
                          String conversationId,
                          String content,
                          String source,
                          String appURL,
                          String picture,
                          String thumbnail,
                          String flag,
                          Callback<Map<String, Object>> callback) {
        // receiverId again goes in as a List, so how multiple receivers are encoded depends on
        // what the proxy does with a List value.
        return new ServiceClientProxy<Map<String, Object>>(
                APIUrls.getURL("external.4")).doPost(
                buildParam(new Object[][] {
                        {
                                "clientId",
                                clientId
                        }, {
                        "clientSecret",
                        clientSecret
                }, {
                        "receiverId",
                        receiverId
                },
                        {
                                "conversationId",
                                conversationId
                        },{
                                "content",
                                content
                        },
                        {
                                "source",
                                source
                        },
                        {
                                "appURL",
                                appURL
                        },
                        {
                                "picture",
                                picture
                        },
                        {
                                "thumbnail",
                                thumbnail
                        },
                        {
                                "flag",
                                flag
                        }
                }), callback);
    }

    /**
     * duration is a Double and stays boxed in the map. content is listed twice with the same
     * value, so the Map ends with one content entry. Compared with the other post methods, there
     * are no time or location rows, and type and playLink are added.
     */
    @Override
    public ServiceTicket shareMediaPost(String clientId,
                          String clientSecret,
                          String content,
                          String title,
                          String picture,
                          String thumbnail,
                          String description,
                          String extra,
                          String playLink,
                          String link,
                          String source,
                          String appURL,
                          Double duration,
                          String type,
                          Callback<Map<String, Object>> callback) {
        // Fifteen rows are written, fourteen of them with distinct keys, so the request carries
        // fourteen entries plus access_token.
        return new ServiceClientProxy<Map<String, Object>>(
                APIUrls.getURL("external.5")).doPost(
                buildParam(new Object[][] {
                        {
                                "clientId",
                                clientId
                        }, {
                        "clientSecret",
                        clientSecret
                }, {
                        "content",
                        content
                },
                        {
                                "title",
                                title
                        },
                        {
                                "content",
                                content
                        },
                        {
                                "picture",
                                picture
                        },
                        {
                                "thumbnail",
                                thumbnail
                        },
                        {
                                "description",
                                description
                        },
                        {
                                "extra",
                                extra
                        },
                        {
                                "playLink",
                                playLink
                        },
                        {
                                "link",
                                link
                        },
                        {
                                "source",
                                source
                        },
                        {
                                "appURL",
                                appURL
                        },
                        {
                                "type",
                                type
                        },
                        {
                                "duration",
                                duration
                        }
                }), callback);
    }

    /**
     * Message form of shareMediaPost, with the same rows, content again listed twice, plus
     * conversationId, the receiverId list and a trailing flag. In this signature description comes
     * before thumbnail, the reverse of shareMediaPost, and both are Strings, so a call copied from
     * shareMediaPost would silently swap the two values.
     */
    @Override
    public ServiceTicket shareMediaMessage(String clientId,
                           String clientSecret,
                           String conversationId,
                           List<String> receiverId,
                           String content,
                           String title,
                           String picture,
                           String description,
                           String thumbnail,
                           String extra,
                           String playLink,
                           String link,
                           String source,
                           String appURL,
                           Double duration,
                           String type,
                           String flag,
                           Callback<Map<String, Object>> callback) {
        // conversationId is a String and receiverId a List, so passing them in the order used by
        // shareLinkMessage would be rejected by the types rather than swapped.
        return new ServiceClientProxy<Map<String, Object>>(
                APIUrls.getURL("external.6")).doPost(
                buildParam(new Object[][] {
                        {
                            "clientId",
                            clientId
                        }, {
                        "clientSecret",
                        clientSecret
                }, {
                        "conversationId",
                            conversationId
                        },
                        {
                                "receiverId",
                                receiverId
                        },
                        {
                                "content",
                                content
                        },
                        {
                                "title",
                                title
                        },
                        {
                                "content",
                                content
                        },
                        {
                                "picture",
                                picture
                        },
                        {
                                "thumbnail",
                                thumbnail
                        },
                        {
                                "description",
                                description
                        },
                        {
                                "extra",
                                extra
                        },
                        {
                                "playLink",
                                playLink
                        },
                        {
                                "link",
                                link
                        },
                        {
                                "source",
                                source
                        },
                        {
                                "appURL",
                                appURL
                        },
                        {
                                "type",
                                type
                        },
                        {
                                "duration",
                                duration
                        },
                        {
                                "flag",
                                flag
                        }
                }), callback);
    }

}
