/*
 * Reads paged feed lists: main, circle, incoming, event and user posts, two flow lists, and main
 * feeds with a star filter. Every method calls doGet on a new ServiceClientProxy typed to
 * ResultCursorList of FeedVO, using a parameter map from the inherited buildParam that starts with
 * the current access token. cursor, size and the boolean flags are turned into strings with
 * String.valueOf before entering the map, while the type filter goes in as the List object itself.
 * No paging state is kept here; the caller supplies the cursor for each page.
 */
package com.selrovel.sdk.android.service.impl;

import com.selrovel.openapi.model.FeedVO;
import com.selrovel.openapi.model.ResultCursorList;
import com.selrovel.sdk.android.OAuthProvider;
import com.selrovel.sdk.android.service.FeedService;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.spi.http.ServiceTicket;
import com.selrovel.sdk.android.spi.http.impl.ServiceClientProxy;
import com.selrovel.sdk.android.support.APIUrls;

import java.util.List;

/**
 * 动态接口封装的实现.
 */
public class FeedServiceImpl extends BaseService implements FeedService {

    /**
     * 构造函数.
     * @param authProvider openAPI oauth 授权 provider 具体协议参考 {@link OAuthProvider}
     */
    public FeedServiceImpl(OAuthProvider authProvider) {
        super(authProvider);
    }

    /**
     * Example: type ["text"], cursor 0, size 20 and forward true give access_token, type as the
     * List, cursor="0", size="20" and forward="true". Because these are primitives they are always
     * sent, and size has no range check.
     */
    @Override
    public ServiceTicket getMainPosts(List<String> type, long cursor, int size, boolean forward,
            Callback<ResultCursorList<FeedVO>> callback) {
        return new ServiceClientProxy<ResultCursorList<FeedVO>>(
                APIUrls.getURL("feed.1")).doGet(
                buildParam(new Object[][] {
                        {
                                "type",
                                type
                        },
                        {
                                "cursor",
                                String.valueOf(cursor)
                        },
                        {
                                "size",
                                String.valueOf(size)
                        },
                        {
                                "forward",
                                String.valueOf(forward)
                        } }), callback);
    }

    /**
     * Same rows as getMainPosts with circleId added first; circleId is not checked for null.
     */
    @Override
    public ServiceTicket getCirclePosts(String circleId, List<String> type, long cursor, int size,
            boolean forward, Callback<ResultCursorList<FeedVO>> callback) {
        return new ServiceClientProxy<ResultCursorList<FeedVO>>(
                APIUrls.getURL("feed.2")).doGet(
                buildParam(new Object[][] {
                        {
                                "circleId",
                                circleId
                        },
                        {
                                "type",
                                type
                        },
                        {
                                "cursor",
                                String.valueOf(cursor)
                        },
                        {
                                "size",
                                String.valueOf(size)
                        },
                        {
                                "forward",
                                String.valueOf(forward)
                        } }), callback);
    }

    /**
     * Same parameters as getMainPosts; only the endpoint key differs, so a change to the paging
     * rows in one should be matched in the other.
     */
    @Override
    public ServiceTicket getIncomingPosts(List<String> type, long cursor, int size,
            boolean forward, Callback<ResultCursorList<FeedVO>> callback) {
        return new ServiceClientProxy<ResultCursorList<FeedVO>>(
                APIUrls.getURL("feed.3")).doGet(
                buildParam(new Object[][] {
                        {
                                "type",
                                type
                        },
                        {
                                "cursor",
                                String.valueOf(cursor)
                        },
                        {
                                "size",
                                String.valueOf(size)
                        },
                        {
                                "forward",
                                String.valueOf(forward)
                        } }), callback);
    }

    /**
     * Conversions are mixed here. sortType is boxed as an Integer rather than a string, and
     * timestamp is converted only when non-null, so 1700 becomes "1700" while a null stays null in
     * the map. readLimit is stringified like forward.
     */
    @Override
    public ServiceTicket getEventPosts(String eventId, List<String> type, long cursor, int size,
                                       boolean forward, boolean readLimit, Long timestamp, int sortType,
            Callback<ResultCursorList<FeedVO>> callback) {
        // The rows are built in the order eventId, type, cursor, size, forward, sortType,
        // timestamp, readLimit, all after the access token.
        return new ServiceClientProxy<ResultCursorList<FeedVO>>(
                APIUrls.getURL("feed.4")).doGet(
                buildParam(new Object[][] {
                        {
                                "eventId",
                                eventId
                        },
                        {
                                "type",
                                type
                        },
                        {
                                "cursor",
                                String.valueOf(cursor)
                        },
                        {
                                "size",
                                String.valueOf(size)
                        },
                        {
                                "forward",
                                String.valueOf(forward)
                        },
                        {
                                "sortType",
                                sortType
                        },
                            {
                                    "timestamp",
                                    timestamp == null ? null : String.valueOf(timestamp)
                            },
                    {
                            "readLimit",
                            String.valueOf(readLimit)
                    }

                }), callback);
    }

    /**
     * There is no forward row, so only cursor and size drive paging through a user's posts.
     */
    @Override
    public ServiceTicket getUserPosts(String userId, List<String> type, long cursor, int size,
            Callback<ResultCursorList<FeedVO>> callback) {
        return new ServiceClientProxy<ResultCursorList<FeedVO>>(
                APIUrls.getURL("feed.5")).doGet(
                buildParam(new Object[][] {
                        {
                                "userId",
                                userId
                        },
                        {
                                "type",
                                type
                        },
                        {
                                "cursor",
                                String.valueOf(cursor)
                        },
                        {
                                "size",
                                String.valueOf(size)
                        } }), callback);
    }

    /**
     * timestamp is already a String and passes through as is, while cursor and size are
     * stringified.
     */
    @Override
    public ServiceTicket getPostsFlow(String timestamp, int sortType, long cursor, int size,
            Callback<ResultCursorList<FeedVO>> callback) {
        // Unlike most list methods here, no type filter row is sent.
        return new ServiceClientProxy<ResultCursorList<FeedVO>>(APIUrls.getURL("feed.8")).doGet(buildParam(new Object[][]{
                {
                        "timestamp",
                        timestamp
                },
                {
                        "cursor",
                        String.valueOf(cursor)
                },
                {
                        "size",
                        String.valueOf(size)
                }
        }), callback);
    }

    /**
     * Resolves its URL from the event.62 key rather than a feed key, and adds uid next to the same
     * timestamp, cursor and size rows that getPostsFlow uses.
     */
    @Override
    public ServiceTicket getUserPostsFlow(String timestamp, String uid, long cursor, int size, Callback<ResultCursorList<FeedVO>> callback) {
        return new ServiceClientProxy<ResultCursorList<FeedVO>>(APIUrls.getURL("event.62")).doGet(buildParam(new Object[][]{
                {
                        "timestamp",
                        timestamp
                },
                {
                        "uid",
                        uid
                },
                {
                        "cursor",
                        String.valueOf(cursor)
                },
                {
                        "size",
                        String.valueOf(size)
                }
        }), callback);
    }

    /**
     * Adds onlystar as a "true" or "false" string. In the signature, forward comes before onlystar
     * and both are booleans, so swapped positional arguments would go unnoticed.
     */
    @Override
    public ServiceTicket getMainFeeds(List<String> type, long cursor, int size, boolean forward, boolean onlystar, Callback<ResultCursorList<FeedVO>> callback) {
        // onlystar is written before forward in the map, the reverse of the signature order; the
        // map keys, not positions, identify the two values.
        return new ServiceClientProxy<ResultCursorList<FeedVO>>(APIUrls.getURL("feed.6")).doGet(
                buildParam(new Object[][] {
                        {
                                "type",
                                type
                        },
                        {
                                "cursor",
                                String.valueOf(cursor)
                        },
                        {
                                "size",
                                String.valueOf(size)
                        },
                        {
                                "onlystar",
                                String.valueOf(onlystar)
                        },
                        {
                                "forward",
                                String.valueOf(forward)
                        }
                }), callback);
    }
}
