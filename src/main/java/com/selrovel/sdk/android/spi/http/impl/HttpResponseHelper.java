/*
 * Turns an Apache HttpClient response into a typed result or an exception for the SDK's HTTP
 * layer. readResponseContent and readContent check the status, work out the charset and open the
 * possibly gzipped body. readHttpResponseAsResult reads the body as text. A 200 body is passed to
 * parseResult, which uses the TypeInfo's raw and component types to choose a fastjson mapping. Any
 * other status becomes a ServiceException built from the error fields in the JSON body. The
 * callback overload sends failures to callback methods instead of throwing, while success reaches
 * the callback from inside readHttpResponseAsResult.
 */
package com.selrovel.sdk.android.spi.http.impl;

import android.net.http.AndroidHttpClient;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selrovel.event.model.EventPostResult;
import com.selrovel.openapi.model.ConversationResultList;
import com.selrovel.openapi.model.EventVO;
import com.selrovel.openapi.model.EventVoiceResultList;
import com.selrovel.openapi.model.FeedVO;
import com.selrovel.openapi.model.FriendResultList;
import com.selrovel.openapi.model.MessageResultCursorList;
import com.selrovel.openapi.model.MessageResultList;
import com.selrovel.openapi.model.PostImageVO;
import com.selrovel.openapi.model.ResultCursorList;
import com.selrovel.openapi.model.ResultList;
import com.selrovel.openapi.model.ResultValue;
import com.selrovel.openapi.model.StorySnipResultCursorList;
import com.selrovel.openapi.model.UserVO;
import com.selrovel.sdk.android.common.ClassUtil;
import com.selrovel.sdk.android.common.TypeInfo;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;
import com.selrovel.sdk.android.model.JSONArrayResult;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.support.Settings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

public class HttpResponseHelper {

    /**
     * Size of the character buffer in readCotentAsString: 8 << 10 = 8192 chars.
     */
    private static final int BUFFER_SIZE = 8 << 10;

    /**
     * Callback style: readContent delivers success through callback.onSuccess, so the returned
     * value is dropped here and only the two checked exceptions need routing.
     */
    public static <T> void readResponseContent(HttpResponse response, TypeInfo type,
            Callback<T> callback) {

        try {
            readContent(response, type, callback);
        } catch (ServiceException e) {
            callback.onServiceException(e);
        } catch (NetworkException e) {
            callback.onNetworkException(e);
        }
    }

    /**
     * Blocking style: passing a null callback makes readHttpResponseAsResult skip onSuccess, so
     * the result only comes back as the return value.
     */
    public static <T> T readResponseContent(HttpResponse response, TypeInfo type)
            throws ServiceException, NetworkException {
        return readContent(response, type, null);
    }

    public static <T> T readContent(HttpResponse response, TypeInfo type, Callback<T> callback)
            throws ServiceException, NetworkException {
        // The status decides everything below: 304 fails at once, 200 is parsed as a result, and
        // any other code is read as a JSON error body.
        int stateCode = response.getStatusLine().getStatusCode();

        // A 304 has no body to parse, so it is reported as a ServiceException with the fixed error
        // "etag_not_modified" before the entity is touched.
        if (stateCode == HttpStatus.SC_NOT_MODIFIED) {
            throw new ServiceException("etag_not_modified");
        }

        InputStream inputStream = null;
        T result = null;
        try {

            HttpEntity entity = response.getEntity();

            String charset = Settings.getDefaultCharset();
            Header contentType = entity.getContentType();

            if (contentType != null) {
                String contentTypeValue = contentType.getValue();

                // The Content-Type header's charset wins when present; otherwise the Settings
                // default stays.
                charset = getCharset(contentTypeValue, Settings.getDefaultCharset());
            }

            // getUngzippedContent wraps the stream in a gzip decoder when the entity says it is
            // gzip-encoded, so the readers below always see plain bytes.
            inputStream = AndroidHttpClient.getUngzippedContent(entity);

            result = readHttpResponseAsResult(type, callback, stateCode, charset, inputStream);

            // release the connecion
            entity.consumeContent();

        } catch (ServiceException e) {
            throw e;
        } catch (NetworkException e) {
            throw e;
        } catch (Exception e) {
            throw new NetworkException(e, "", null,"");
        } finally {

            // The stream is closed on every path, including when parsing threw; close errors are
            // ignored because the result or exception is already decided.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }

        }
        return result;
    }

    /**
     * Reads the whole body first, so success and error handling both work on the same string.
     */
    public static <T> T readHttpResponseAsResult(TypeInfo type, Callback<T> callback, int stateCode,
            String charset, InputStream inputStream) throws ServiceException, NetworkException {
        try {
            String content = readCotentAsString(inputStream, charset);
            if (stateCode == HttpStatus.SC_OK) {
                T result;
                // JSON parsing is skipped only when type is non-null, has no raw type and its
                // component type is String; then the raw body text is the result.
                if (type == null || type.getRawType() != null
                        || !String.class.isAssignableFrom(type.getComponentType())) {
                    Object resultObject = JSON.parse(content);
                    result = parseResult(type, resultObject);
                } else {
                    // plain string responses are returned as is
                    result = (T) content;
                }

                if (callback != null) {
                    // onSuccess runs before the return, so a callback sees the result on the
                    // thread that called readContent.
                    callback.onSuccess(result);
                }
                return result;
            } else {
                // Error bodies must be JSON objects; error, error_description and error_uri may be
                // absent, in which case fastjson's getString gives null.
                JSONObject jsonObject = (JSONObject) JSON.parse(content);
                String error = jsonObject.getString("error");
                String errorDescription = jsonObject.getString("error_description");
                String errorURI = jsonObject.getString("error_uri");
                Object errorItems = jsonObject.get("error_items");
                ServiceException serviceException = new ServiceException(error);
                serviceException.setError_description(errorDescription);
                serviceException.setError_uri(errorURI);
                if(errorItems!=null) {
                    // error_items is used only when it is a JSON array, which is bound to
                    // ServiceException.ErrorItem[]; any other shape is ignored.
                    if(errorItems instanceof JSONArray) {
                        errorItems = (JSONArray)errorItems;
                        ServiceException.ErrorItem[] errros = JSON.toJavaObject((JSON)errorItems, ServiceException.ErrorItem[].class);
                        serviceException.setError_items(errros);
                    }
                }
                throw serviceException;
            }
        } catch (IOException e) {
            throw new NetworkException(e, "", null,"");
        } catch (com.alibaba.fastjson.JSONException e) {
            if (stateCode == HttpStatus.SC_OK) {
                throw new NetworkException(e, "", null,"", 2);
            } else {
                throw new NetworkException(e,"", null,"");
            }

        }
    }

    /**
     * Takes the value after "=" in the first ";"-separated segment that contains "charset".
     * Example: "application/json; charset=UTF-8" splits into "application/json" and "
     * charset=UTF-8", which gives "UTF-8". With no such segment the default is returned.
     */
    public static String getCharset(String contentType, String defaultCharset) {
        String charset = defaultCharset;

        String[] strPairs = contentType.split(";");
        for (String pairs : strPairs) {
            if (pairs.indexOf("charset") != -1) {
                // A segment holding "charset" but no "=" throws ArrayIndexOutOfBoundsException
                // here, which readContent wraps as a NetworkException.
                charset = pairs.split("=")[1].trim();
                break;
            }
        }

        return charset;
    }

    /**
     * Branches are tried in order and the first match wins. Container types are first bound by
     * fastjson to get their own fields, then their counts, cursors and values are set again by
     * hand. The hand-set values are converted with the component type, because the generic element
     * type is not known at runtime.
     */
    public static <T> T parseResult(TypeInfo type, Object resultObject) throws JSONException {
        T parseResult = null;


        // The two Void checks come before the null check, so a void call succeeds even when the
        // body parsed to null.
        if (Callback.Void.class.isAssignableFrom(type.getComponentType())) {
            parseResult = (T) Callback.Void.instance();
        } else if (java.lang.Void.class == type.getComponentType()) {
            // the services' Callback<Void> (java.lang.Void) has no instance: the result is null
            parseResult = null;
        } else if (resultObject == null) {
            // Every non-void result needs a parsed body.
            throw new com.alibaba.fastjson.JSONException("result is empty.");
        } else {
            Class<?> rawType = type.getRawType();
            boolean isArray = rawType == null ? false :Array.class.isAssignableFrom(rawType);
            boolean isCollection = rawType == null ? false : Collection.class.isAssignableFrom(rawType);
            Class<?> componentType = type.getComponentType();
            // Collection raw types are filled element by element only when the body is a JSON
            // array. A JSON object body for such a type falls through to the later branches.
            if (rawType != null && (isArray || isCollection) && resultObject instanceof JSONArray) {
                parseResult = (T) convertToList(resultObject, isArray, componentType);
            } else if (rawType !=null && Map.class.isAssignableFrom(rawType)) {
                parseResult = (T) JSONObject.toJavaObject(((JSONObject) resultObject), rawType);
            } else if (rawType!=null &&StorySnipResultCursorList.class.isAssignableFrom(rawType)) {
                JSONObject jsObj = (JSONObject) resultObject;

                StorySnipResultCursorList realResult = (StorySnipResultCursorList) JSONObject.toJavaObject(
                        (JSONObject) resultObject, rawType);

                // fastjson's getLongValue gives 0 for a missing key, so absent counts or cursors
                // become 0 rather than failing.
                realResult.setTotalCount(jsObj.getLongValue("totalCount"));
                realResult.setPreviousCursor(jsObj.getLongValue("previousCursor"));
                realResult.setNextCursor(jsObj.getLongValue("nextCursor"));
                // convertToList turns a missing "values" array into an empty list, so values is
                // never null after this branch.
                realResult.setValues((List) convertToList(jsObj.getJSONArray("values"), false,
                        componentType));
                realResult.setConversationUrl(jsObj.getString("conversationUrl"));
                realResult.setReadOnly(jsObj.getBoolean("isReadOnly"));
                realResult.setRewardUrl(jsObj.getString("rewardUrl"));
                parseResult = (T) realResult;


            } else if (rawType!=null &&ResultList.class.isAssignableFrom(rawType)) {
                JSONObject jsObj = (JSONObject) resultObject;
                ResultList realResult = (ResultList) JSONObject.toJavaObject(
                        (JSONObject) resultObject, rawType);
                realResult.setTotalCount(jsObj.getLongValue("totalCount"));
                realResult.setValues((List) convertToList(jsObj.getJSONArray("values"), false,
                        componentType));
                parseResult = (T) realResult;
            } else if (rawType!=null &&ResultCursorList.class.isAssignableFrom(rawType)) {

                JSONObject jsObj = (JSONObject) resultObject;

                ResultCursorList realResult = (ResultCursorList) JSONObject.toJavaObject(
                        (JSONObject) resultObject, rawType);
                realResult.setTotalCount(jsObj.getLongValue("totalCount"));
                realResult.setPreviousCursor(jsObj.getLongValue("previousCursor"));
                realResult.setNextCursor(jsObj.getLongValue("nextCursor"));
                realResult
                        .setValues((List) convertToList(jsObj.getJSONArray("values"), false,
                                componentType));

                // Feed pages also get a computed feedType written into each item's extension map.
                if(FeedVO.class.equals(componentType) && realResult.getValues()!=null && realResult.getValues().size()>0) {
                    List feedList = realResult.getValues();
                    addFeedType(feedList);
                }

                parseResult = (T) realResult;
            } else if (rawType!=null &&ResultValue.class.isAssignableFrom(rawType)) {
                JSONObject jsObj = (JSONObject) resultObject;
                ResultValue realResult = (ResultValue) JSONObject.toJavaObject(
                        (JSONObject) resultObject, rawType);
                // getObject converts the "value" member to the component type, e.g. {"value":3}
                // with Integer gives 3.
                realResult.setValue(jsObj.getObject("value", componentType));
                parseResult = (T) realResult;
            } else if (rawType!=null &&(ConversationResultList.class.isAssignableFrom(rawType
                    .getSuperclass()))) {
                JSONObject jsObj = (JSONObject) resultObject;
                ConversationResultList realResult = (ConversationResultList) JSONObject
                        .toJavaObject((JSONObject) resultObject, rawType);
                realResult.setTotalCount(jsObj.getLongValue("totalCount"));
                realResult.setUnreadCount(jsObj.getLongValue("unreadCount"));
                realResult
                        .setValues((List) convertToList(jsObj.getJSONArray("values"), false,
                                componentType));
                parseResult = (T) realResult;

            } else if (rawType!=null &&MessageResultList.class.isAssignableFrom(rawType.getSuperclass())) {
                JSONObject jsObj = (JSONObject) resultObject;
                MessageResultList realResult = (MessageResultList) JSONObject.toJavaObject(
                        (JSONObject) resultObject, rawType);
                realResult.setTotalCount(jsObj.getLongValue("totalCount"));
                realResult.setConversationId(jsObj.getString("conversationId"));
                realResult
                        .setValues((List) convertToList(jsObj.getJSONArray("values"), false,
                                componentType));
                parseResult = (T) realResult;
            } else if (rawType!=null && MessageResultCursorList.class.isAssignableFrom(rawType.getSuperclass())) {
                JSONObject jsObj = (JSONObject) resultObject;
                MessageResultCursorList realResult = (MessageResultCursorList) JSONObject
                        .toJavaObject((JSONObject) resultObject, rawType);
                realResult.setTotalCount(jsObj.getLongValue("totalCount"));
                realResult.setConversationId(jsObj.getString("conversationId"));
                realResult.setPreviousCursor(jsObj.getLongValue("previousCursor"));
                realResult.setNextCursor(jsObj.getLongValue("nextCursor"));
                realResult
                        .setValues((List) convertToList(jsObj.getJSONArray("values"), false,
                                componentType));
                parseResult = (T) realResult;
            } else if (rawType!=null && FriendResultList.class.isAssignableFrom(rawType
                    .getSuperclass())) {
                JSONObject jsObj = (JSONObject) resultObject;
                FriendResultList realResult = (FriendResultList) JSONObject.toJavaObject(
                        (JSONObject) resultObject, rawType);
                realResult.setTotalCount(jsObj.getLongValue("totalCount"));
                realResult.setCursor(jsObj.getLongValue("cursor"));
                realResult
                        .setValues((List) convertToList(jsObj.getJSONArray("values"), false,
                                componentType));
                parseResult = (T) realResult;
            } else if (rawType!=null && EventVoiceResultList.class.isAssignableFrom(rawType.getSuperclass())) {
                JSONObject jsObj = (JSONObject) resultObject;
                EventVoiceResultList realResult = (EventVoiceResultList) JSONObject
                        .toJavaObject((JSONObject) resultObject, rawType);
                realResult.setTotalCount(jsObj.getLongValue("totalCount"));
                realResult
                        .setValues((List) convertToList(jsObj.getJSONArray("values"), false, componentType));
                realResult.setMemberCount(jsObj.getIntValue("memberCount"));
                // Member entries are always bound as UserVO, whatever the component type is.
                realResult.setMemberList((List)convertToList(jsObj.getJSONArray("memberList"), false, UserVO.class));
                parseResult = (T) realResult;
            } else if (rawType!=null && JSONArrayResult.class.isAssignableFrom(rawType)) {

                JSONObject jsObj = (JSONObject) resultObject;

                JSONArrayResult realResult = (JSONArrayResult) JSONObject.toJavaObject(
                        (JSONObject) resultObject, rawType);
                realResult.setTotalCount(jsObj.getLongValue("totalCount"));
                realResult.setPreviousCursor(jsObj.getLongValue("previousCursor"));
                realResult.setNextCursor(jsObj.getLongValue("nextCursor"));
                // The values stay a raw JSONArray, so callers get untyped JSON elements.
                realResult.setValues(jsObj.getJSONArray("values"));

                parseResult = (T) realResult;
            } else if(componentType!=null && EventPostResult.class.isAssignableFrom(componentType)) {
                JSONObject jsObj = (JSONObject) resultObject;
                EventPostResult realResult = new EventPostResult();
                JSONObject jsFeeds = jsObj.getJSONObject("resultCursorList");
                // The page object is bound from the top-level body, but its counts, cursors and
                // values are then overwritten from the nested resultCursorList object.
                ResultCursorList<FeedVO> feedResult = JSONObject.toJavaObject(
                        (JSONObject) resultObject,ResultCursorList.class);
                feedResult.setTotalCount(jsFeeds.getLongValue("totalCount"));
                feedResult.setPreviousCursor(jsFeeds.getLongValue("previousCursor"));
                feedResult.setNextCursor(jsFeeds.getLongValue("nextCursor"));

                if(jsFeeds.containsKey("values")) {
                    feedResult.setValues((List<FeedVO>) convertToList(jsFeeds.getJSONArray("values"), false,
                            FeedVO.class));
                    if(feedResult.getValues()!=null && feedResult.getValues().size()>0) {
                        List<FeedVO> feedList = feedResult.getValues();
                        addFeedType(feedList);
                    }
                } else {
                    // A nested list without "values" gives an empty list instead of null.
                    feedResult.setValues(new ArrayList<FeedVO>());
                }

                realResult.setResultCursorList(feedResult);
                realResult.setEventVO(JSONObject.toJavaObject(jsObj.getJSONObject("eventVO"),EventVO.class));

                parseResult = (T)realResult;
            } else if (!ClassUtil.isPrimitiveOrWrapper(componentType) && !componentType.isAssignableFrom(String.class)) {
                parseResult = (T) JSONObject.toJavaObject((JSON) resultObject, componentType);
            } else {
                parseResult = (T) ((JSONObject) resultObject).getObject("value", componentType);
            }
        }

        return parseResult;
    }

    /**
     * Writes an integer "feedType" into each FeedVO's extension map, based on its attachments;
     * items that are not FeedVO are skipped.
     */
    private static  void addFeedType(List list) {
        for(Object obj:list){
            if (obj instanceof FeedVO) {
                FeedVO feedVO = (FeedVO) obj;
                List<Map<String, Object>> attachments = feedVO.getAttachments();
                // No attachments gives feedType 0.
                if(attachments==null || attachments.size()==0){
                    feedVO.getExtension().put("feedType", 0);
                } else {
                    List<PostImageVO> postImageVOs = new ArrayList<PostImageVO>();
                    //图片和图文类型
                    Iterator<Map<String, Object>> iterator = attachments.iterator();
                    Map<String, Object> map = null;
                    while (iterator.hasNext()) {
                        map = iterator.next();
                        // Only "photo" attachments are counted here; the collected PostImageVO
                        // objects are used only for their count.
                        if ("photo".equals((String)map.get("type"))) {
                            PostImageVO image = new PostImageVO();
                            image.setPicture((String)map.get("picture"));
                            image.setThumbnail((String)map.get("thumbnail"));
                            postImageVOs.add(image);
                        }
                    }
                    int imgSize = postImageVOs.size();
                    // Two or more photos gives 2, whatever other attachments exist.
                    if(imgSize>1) {
                        feedVO.getExtension().put("feedType", 2);
                    } else {
                        // Otherwise all attachment type strings are joined and searched in a fixed
                        // order: audio 6, music 3, video 5, link 7, then photo 1. Example: one
                        // "photo" and one "link" join to "photolink", which gives 7. If no type
                        // matches, no feedType is written.
                        StringBuffer typesb = new StringBuffer();
                        iterator = attachments.iterator();
                        map = null;
                        while (iterator.hasNext()) {
                            map = iterator.next();
                            typesb.append((String)map.get("type"));
                        }
                        String types = typesb.toString();
                        if (types.contains("audio")) {
                            feedVO.getExtension().put("feedType", 6);
                        }
                        else if (types.contains("music")) {
                            feedVO.getExtension().put("feedType", 3);
                        }
                        else if (types.contains("video")) {
                            feedVO.getExtension().put("feedType", 5);
                        }
                        else if (types.contains("link")) {
                            feedVO.getExtension().put("feedType", 7);
                        } else if (types.contains("photo")) {
                            feedVO.getExtension().put("feedType", 1);
                        }
                    }

                }
            }
        }
    }

    /**
     * Builds a list (or an array when isArray is true) of componentType from a JSON array. A null
     * input gives an empty container, e.g. [{"id":1},{"id":2}] with UserVO gives two UserVO
     * objects.
     */
    private static <T> T convertToList(Object resultObject, boolean isArray, Class componentType) {
        T converted;
        if (resultObject == null) {
            if (isArray) {
                converted = (T) Array.newInstance(componentType, 0);
            } else {
                converted = (T) new ArrayList(0);
            }
        } else {
            JSONArray jsonArray = (JSONArray) resultObject;
            int size = jsonArray.size();
            if (isArray) {
                converted = (T) Array.newInstance(componentType, size);
            } else {
                converted = (T) new ArrayList(size);
            }
            JSONObject value = null;
            for (int i = 0; i < size; i++) {
                // Each element is read as a JSON object, written back to JSON text and then parsed
                // into componentType, so a non-object element cannot be converted.
                value = jsonArray.getJSONObject(i);
                if (isArray) {
                    Array.set(converted, i,
                            JSON.parseObject(value.toJSONString(), componentType));
                } else {
                    ((List) converted).add(JSON.parseObject(value.toJSONString(), componentType));
                }
            }
        }
        return converted;
    }

    /**
     * Line terminators are dropped as lines are joined. The reader and the stream are both closed
     * here, before readContent closes the stream again.
     */
    private static String readCotentAsString(InputStream input, String encoding) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(input, encoding),
                BUFFER_SIZE);
        StringBuilder sb = new StringBuilder();

        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }

        reader.close();
        input.close();
        return sb.toString();

    }


}
