/*
 * Calls a security library only through reflection, so there is no compile-time dependency on it.
 * Each method loads a class from com.taobao.securityjni by name, constructs it with the given
 * Context cast to ContextWrapper, and invokes one method on it. Any failure, such as the class
 * being absent, a signature mismatch, or a context that is not a ContextWrapper, is swallowed and
 * gives an empty string, so callers cannot tell an empty value from a failed call.
 */
package com.taobao.dp.crypto;

import android.content.Context;
import android.content.ContextWrapper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;

/**
 * 安全客户端 反射工具类
 */
public final class ReflectiveSecurity {
	/**
	 * Returns StaticDataStore.getAppKey for the context; a null from the library comes back as
	 * null, not as an empty string.
	 */
	public static String fetchAppKey(Context context) {
		try {
			Class<?> securityClass = Class.forName("com.taobao.securityjni.StaticDataStore");
			Constructor<?> securityConstructor = securityClass.getConstructor(ContextWrapper.class);
			Method getAppKeyMethod = securityClass.getMethod("getAppKey");
			Object securityObject = securityConstructor.newInstance((ContextWrapper)context);
			return (String) getAppKeyMethod.invoke(securityObject);
		} catch (Exception e) {
		}
		return "";
	}
	
	/**
	 * Calls UtilWX.Put with the name and a DataContext built from (0, null), returning Put's
	 * string result.
	 */
	public static String storeValue(String securityName, Context securityContext) {
		try {
			Class<?> securityClass = Class.forName("com.taobao.securityjni.UtilWX");
			Class<?> dataContextParamClass = Class.forName("com.taobao.securityjni.tools.DataContext");
			Constructor<?> securityConstructor = securityClass.getConstructor(ContextWrapper.class);
			Constructor<?> dataContextConstructor = dataContextParamClass.getConstructor(int.class, Object.class);
			Method putMethod = securityClass.getMethod("Put", String.class, dataContextParamClass);
			Object securityObject = securityConstructor.newInstance((ContextWrapper)securityContext);
			Object dataContextObject = dataContextConstructor.newInstance(0, null);
			return (String) putMethod.invoke(securityObject, securityName, dataContextObject);
		} catch (Exception e) {
		}
		return "";		
	}
	
	/**
	 * Same steps as storeValue but invokes Get; both build a fresh UtilWX and DataContext on every
	 * call.
	 */
	public static String loadValue(String securityName, Context securityContext) {
		try {
			Class<?> securityClass = Class.forName("com.taobao.securityjni.UtilWX");
			Class<?> dataContextParamClass = Class.forName("com.taobao.securityjni.tools.DataContext");
			Constructor<?> securityConstructor = securityClass.getConstructor(ContextWrapper.class);
			Constructor<?> dataContextConstructor = dataContextParamClass.getConstructor(int.class, Object.class);
			Method getMethod = securityClass.getMethod("Get", String.class, dataContextParamClass);
			Object securityObject = securityConstructor.newInstance((ContextWrapper)securityContext);
			Object dataContextObject = dataContextConstructor.newInstance(0, null);
			return (String) getMethod.invoke(securityObject, securityName, dataContextObject);
		} catch (Exception e) {
		}
		return "";
	}

	public static String signExternal(String securityName, Context securityContext) {
		try {
			LinkedHashMap<String, String> paramsMap = new LinkedHashMap<String, String>();
			// The name is the only key, with a null value, in the insertion-ordered map that
			// getExternalSign receives.
			paramsMap.put(securityName, null);
			Class<?> securityClass = Class.forName("com.taobao.securityjni.SecretUtil");
			Class<?> dataContextParamClass = Class.forName("com.taobao.securityjni.tools.DataContext");
			Constructor<?> securityConstructor = securityClass.getConstructor(ContextWrapper.class);
			Constructor<?> dataContextConstructor = dataContextParamClass.getConstructor(int.class, Object.class);
			Method getExternalSignMethod = securityClass.getMethod("getExternalSign", LinkedHashMap.class, dataContextParamClass);
			Field dataContextIndex  = dataContextParamClass.getField("index");
			Field dataContextCategory  = dataContextParamClass.getField("category");
			Field dataContextType  = dataContextParamClass.getField("type");
			Object securityObject = securityConstructor.newInstance((ContextWrapper)securityContext);
			Object dataContextObject = dataContextConstructor.newInstance(0, null);
			// index, category and type are set through public fields after construction; if any
			// field is missing, getField has already thrown and the method returns an empty
			// string.
			dataContextIndex.setInt(dataContextObject, 0);
			dataContextCategory.setInt(dataContextObject, 2);
			dataContextType.setInt(dataContextObject, 0);
			return (String) getExternalSignMethod.invoke(securityObject, paramsMap, dataContextObject);
		} catch (Exception e) {
		}
		return "";
	}
}
