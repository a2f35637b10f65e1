/*
 * Wraps the cloud album endpoints. Every call goes out through doPost on a new ServiceClientProxy
 * whose URL comes from APIUrls by key, with a parameter map that begins with the current access
 * token. Most calls add a photo_token to that map, and the listing and sharing calls also carry a
 * yun token. The class re-declares both buildParam overloads with the same behaviour as
 * BaseService, so the pair arrays built here resolve to its own Object[][] version.
 */
package com.selrovel.sdk.android.service.impl;

import com.selrovel.openapi.model.PostVO;
import com.selrovel.openapi.model.cloudalbum.CloudAlbumAuthResult;
import com.selrovel.openapi.model.cloudalbum.CloudPhotoListResult;
import com.selrovel.sdk.android.OAuthProvider;
import com.selrovel.sdk.android.common.MapTool;
import com.selrovel.sdk.android.service.CloudAlbumService;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.spi.http.ServiceTicket;
import com.selrovel.sdk.android.spi.http.impl.ServiceClientProxy;
import com.selrovel.sdk.android.support.APIUrls;

import java.util.List;
import java.util.Map;

public class CloudAlbumServiceImpl extends BaseService implements CloudAlbumService {

    public CloudAlbumServiceImpl(OAuthProvider authProvider) {
        super(authProvider);
    }

    /**
     * Sends the password exactly as given, under the key password; no hashing or encoding happens
     * here.
     */
    @Override
    public ServiceTicket auth(String password, Callback<CloudAlbumAuthResult> callback) {
        String authPassword = password;
        return new ServiceClientProxy<CloudAlbumAuthResult>(
                APIUrls.getURL("cloudalbum.1"))
                .doPost(buildParam("password", authPassword), callback);
    }

    /**
     * Sends both the new password and the photo_token, and neither is checked for null before the
     * map is built.
     */
    @Override
    public ServiceTicket updatePassword(String password, String photoToken,
            Callback<Boolean> callback) {
        return new ServiceClientProxy<Boolean>(APIUrls.getURL("cloudalbum.2"))
                .doPost(buildParam(new Object[][] {
                        {
                                "password",
                                password
                        },
                        {
                                "photo_token",
                                photoToken
                        },
                }),
                        callback);
    }

    /**
     * Besides the access token, the only parameter is photo_token, sent through doPost.
     */
    @Override
    public ServiceTicket getPassword(String phototoken, Callback<String> callback) {
        return new ServiceClientProxy<String>(APIUrls.getURL("cloudalbum.3")).doPost(
                buildParam("photo_token", phototoken),
                callback);
    }

    /**
     * lastOffset and size are primitives, so they are always present and get boxed to Long and
     * Integer in the map. The offset travels under the key offset, and the yun token under
     * yunToken.
     */
    @Override
    public ServiceTicket listPhoto(String yunToken, String phototoken, long lastOffset,
            int size, Callback<CloudPhotoListResult> callback) {
        return new ServiceClientProxy<CloudPhotoListResult>(APIUrls.getURL("cloudalbum.4"))
        .doPost(buildParam(new Object[][] {
                {
                        "yunToken",
                        yunToken
                },
                {
                        "photo_token",
                        phototoken
                },
                {
                        "offset",
                        lastOffset
                },
                {
                        "size",
                        size
                }
        }),
                callback);
    }

    /**
     * photos is a single string sent as pics, and content is sent as text. The yun token here uses
     * the key yun_token.
     */
    @Override
    public ServiceTicket sharePhoto2Post(String yunToken, String phototoken, String photos,
            String content, Callback<PostVO> callback) {
        return new ServiceClientProxy<PostVO>(APIUrls.getURL("cloudalbum.5"))
        .doPost(buildParam(new Object[][] {
                {
                        "yun_token",
                        yunToken
                },
                {
                        "photo_token",
                        phototoken
                },
                {
                        "pics",
                        photos
                },
                {
                        "text",
                        content
                }
        }),
                callback);
    }

    /**
     * Several arguments are renamed on the wire: photoId becomes picId, contentType becomes flag
     * and ttl becomes validTime. receiverId goes in as the List object itself, and ttl, being
     * boxed, may be null.
     */
    @Override
    public ServiceTicket sharePhoto2PrivateMsg(String conversationId, List<String> receiverId,
            String content, String photoId, String contentType, Integer ttl, String yunToken,
            String phototoken, Callback<Map<String, Object>> callback) {
        return new ServiceClientProxy<Map<String, Object>>(
                APIUrls.getURL("cloudalbum.6"))
                        .doPost(buildParam(new Object[][] {
                                {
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
                                        "picId",
                                        photoId
                                },
                                {
                                        "flag",
                                        contentType
                                },
                                {
                                        "validTime",
                                        ttl
                                },
                                {
                                        "yunToken",
                                        yunToken
                                },
                                {
                                        "photo_token",
                                        phototoken
                                }
                        }),
                                callback);
    }

    /**
     * Gives the same result as the BaseService overload, access_token first and then the single
     * pair. For ("photo_token", "t"), the map holds access_token and photo_token=t.
     */
    @Override
    protected Map<String, Object> buildParam(String name, Object value) {
        return MapTool.create().put("access_token", getAccessToken())
                .put(name, value).value();
    }

    /**
     * Overrides the varargs overload of BaseService with a plain array parameter, which Java
     * treats as the same signature, so calls that pass new Object[][] land here. The output
     * matches the inherited version.
     */
    @Override
    protected Map<String, Object> buildParam(Object[][] paramerters) {
        return MapTool.create().put("access_token", getAccessToken())
                .putAll(paramerters).value();
    }

}
