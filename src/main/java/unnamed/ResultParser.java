/*
 * Turns a JSON response string into an object of the type described by a TypeInfo, using fastjson.
 * parseResult parses the text and passes the tree to convertResult, which picks the target shape
 * from the raw type. The shapes are a Void marker, an array or collection built from a JSON array,
 * one of several paged wrapper types, or a single object. The wrappers are first bound as a whole;
 * then their counts, cursors and other metadata are read from the JSON and set again, and their
 * values list is rebuilt by convertJsonArray so each element has the component type. Any failure
 * reaches the caller as a JSONException.
 */
package unnamed;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selrovel.openapi.model.ConversationResultList;
import com.selrovel.openapi.model.FriendResultList;
import com.selrovel.openapi.model.MessageResultCursorList;
import com.selrovel.openapi.model.MessageResultList;
import com.selrovel.openapi.model.ResultCursorList;
import com.selrovel.openapi.model.ResultList;
import com.selrovel.openapi.model.ResultValue;
import com.selrovel.sdk.android.common.ClassUtil;
import com.selrovel.sdk.android.common.TypeInfo;
import com.selrovel.sdk.android.spi.http.Callback;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ResultParser {
	/**
	 * Every failure, including a response that parses to null, reaches the caller as the declared
	 * JSONException, so it is not mistaken for a result.
	 */
	public static <T> T parseResult(TypeInfo type, String response) throws JSONException {
		// Any Throwable from parsing or converting, including the ClassCastException that arises
		// when the JSON shape does not fit the expected type, is wrapped so the caller sees only
		// JSONException.
		T result = null;
		try {
			Object resultObject = JSON.parse(response);
			result = convertResult(type, resultObject);
		} catch (Throwable e) {
			throw new JSONException("parse result failed: " + e.getMessage(), e);
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	private static <T> T convertResult(TypeInfo type, Object resultObject) throws JSONException {
		T realObject = null;// 实际返回的对象
		// Checked before anything else, so a Void result never looks at the response and succeeds
		// even when it is null.
		if (Callback.Void.class.isAssignableFrom(type.getComponentType())) {
			realObject = (T) Callback.Void.instance();
		} else {
			if (resultObject != null) {
				Class<?> typeClass = type.getRawType();
				boolean isArray = typeClass != null ? Array.class.isAssignableFrom(typeClass) : false;
				boolean isCollection = typeClass != null ? Collection.class.isAssignableFrom(typeClass) : false;
				Class<?> elementType = type.getComponentType();
				// The array and collection branch needs the parsed value to be a JSON array;
				// otherwise the checks below are tried and the value is cast to JSONObject.
				if (typeClass != null && (isArray || isCollection) && resultObject instanceof JSONArray) {
					realObject = (T) convertJsonArray(resultObject, isArray, elementType);
				} else if (typeClass != null && ResultList.class.isAssignableFrom(typeClass)) {
					JSONObject jsObj = (JSONObject) resultObject;
					// Binding the whole object fills the wrapper's other fields; the lines after
					// it then set the count and rebuild the values list so its elements use the
					// component type.
					realObject = (T) JSONObject.toJavaObject((JSONObject) resultObject, typeClass);
					ResultList result = (ResultList) realObject;
					result.setTotalCount(jsObj.getLongValue("totalCount"));
					result.setValues((List) convertJsonArray(jsObj.getJSONArray("values"), false, elementType));
				} else if (typeClass != null && ResultCursorList.class.isAssignableFrom(typeClass)) {
					JSONObject jsObj = (JSONObject) resultObject;
					realObject = (T) JSONObject.toJavaObject((JSONObject) resultObject, typeClass);
					ResultCursorList result = (ResultCursorList) realObject;
					result.setTotalCount(jsObj.getLongValue("totalCount"));
					result.setPreviousCursor(jsObj.getLongValue("previousCursor"));
					result.setNextCursor(jsObj.getLongValue("nextCursor"));
					result.setValues((List) convertJsonArray(jsObj.getJSONArray("values"), false, elementType));
				} else if (typeClass != null && ResultValue.class.isAssignableFrom(typeClass)) {
					JSONObject jsObj = (JSONObject) resultObject;
					realObject = (T) JSONObject.toJavaObject((JSONObject) resultObject, typeClass);
					ResultValue result = (ResultValue) realObject;
					result.setValue(jsObj.getObject("value", elementType));
				} else if (typeClass != null && typeClass.getSuperclass() != null && ConversationResultList.class.isAssignableFrom(typeClass.getSuperclass())) {
					JSONObject jsObj = (JSONObject) resultObject;
					realObject = (T) JSONObject.toJavaObject((JSONObject) resultObject, typeClass);
					ConversationResultList result = (ConversationResultList) realObject;
					result.setTotalCount(jsObj.getLongValue("totalCount"));
					result.setUnreadCount(jsObj.getLongValue("unreadCount"));
					result.setValues((List) convertJsonArray(jsObj.getJSONArray("values"), false, elementType));
				} else if (typeClass != null && typeClass.getSuperclass() != null && MessageResultList.class.isAssignableFrom(typeClass.getSuperclass())) {
					JSONObject jsObj = (JSONObject) resultObject;
					realObject = (T) JSONObject.toJavaObject((JSONObject) resultObject, typeClass);
					MessageResultList result = (MessageResultList) realObject;
					result.setTotalCount(jsObj.getLongValue("totalCount"));
					result.setConversationId(jsObj.getString("conversationId"));
					result.setValues((List) convertJsonArray(jsObj.getJSONArray("values"), false, elementType));
				} else if (typeClass != null && typeClass.getSuperclass() != null && MessageResultCursorList.class.isAssignableFrom(typeClass.getSuperclass())) {
					JSONObject jsObj = (JSONObject) resultObject;
					realObject = (T) JSONObject.toJavaObject((JSONObject) resultObject, typeClass);
					MessageResultCursorList result = (MessageResultCursorList) realObject;
					result.setTotalCount(jsObj.getLongValue("totalCount"));
					result.setConversationId(jsObj.getString("conversationId"));
					result.setPreviousCursor(jsObj.getLongValue("previousCursor"));
					result.setNextCursor(jsObj.getLongValue("nextCursor"));
					result.setValues((List) convertJsonArray(jsObj.getJSONArray("values"), false, elementType));
				} else if (typeClass != null && typeClass.getSuperclass() != null && FriendResultList.class.isAssignableFrom(typeClass.getSuperclass())) {
					JSONObject jsObj = (JSONObject) resultObject;
					realObject = (T) JSONObject.toJavaObject((JSONObject) resultObject, typeClass);
					FriendResultList result = (FriendResultList) realObject;
					result.setTotalCount(jsObj.getLongValue("totalCount"));
					result.setCursor(jsObj.getLongValue("cursor"));
					result.setValues((List) convertJsonArray(jsObj.getJSONArray("values"), false, elementType));
				} else {// 如果目标class是原始类或者字符串,则用value取值
					// Primitives, wrappers and String are read from the object's "value" field, so
					// {"value": 3} with Integer gives 3. isAssignableFrom(String.class) is also
					// true for Object and CharSequence, so those take this path too.
					if (ClassUtil.isPrimitiveOrWrapper(elementType) || elementType.isAssignableFrom(String.class)) {
						realObject = (T) ((JSONObject) resultObject).getObject("value", elementType);
					} else {
						// Any other component type is bound from the whole JSON object.
						realObject = (T) JSONObject.toJavaObject((JSONObject) resultObject, elementType);
					}
				}
			} else {
				// A JSON null response is turned into an error rather than a null result;
				// parseResult wraps this as well.
				throw new JSONException("result is empty.");
			}
		}
		return realObject;
	}

	@SuppressWarnings("unchecked")
	public static <T> T convertJsonArray(Object resultObject, boolean isArray, Class elementType) {
		JSONArray jsonArray = (JSONArray) resultObject;
		int size = jsonArray != null ? jsonArray.size() : 0;
		Object objList = null;
		if (isArray) {
			// Array.newInstance creates an array of the element class itself, filled in place
			// below by index.
			objList = Array.newInstance(elementType, size);
		} else {
			objList = new ArrayList(size);
		}
		for (int i = 0; i < size; i++) {
			JSONObject value = jsonArray.getJSONObject(i);
			if (isArray) {
				Array.set(objList, i, JSON.parseObject(value.toJSONString(), elementType));
			} else {
				((List) objList).add(JSON.parseObject(value.toJSONString(), elementType));
			}
		}
		return (T) objList;
	}

}
