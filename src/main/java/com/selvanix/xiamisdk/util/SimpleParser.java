/*
 * Adapts Gson to the JsonItemParser callback used by JSONUtil.parseList. Each element is decoded
 * with the Gson from createGson into the Class or generic Type given at construction.
 */
package com.selvanix.xiamisdk.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Parses a JSON element into an object of the given class or type.
 */
public class SimpleParser<T> implements JSONUtil.JsonItemParser<T>{

		Class<T> mClass;
		Type mType;
		Gson mGson = JSONUtil.createGson();
		
		public SimpleParser(Class<T> type){
			mClass = type;
		}
		
		public SimpleParser(Type type){
			mType = type;
		}

		@Override
		public T parse(JsonElement elem) {
			Object value = null;
			try {
				if(mClass != null){
					value = mGson.fromJson(elem, mClass);
				}else if (mType != null){
					value = mGson.fromJson(elem, mType);
				}
				
			} catch (JsonParseException e) {
				// On a parse failure the trace is printed and null is returned, so a failed item
				// appears as null in parseList's result.
				e.printStackTrace();
			}
			
			return (T)value;
		}

	}
