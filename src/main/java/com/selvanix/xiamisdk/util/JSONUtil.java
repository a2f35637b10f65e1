/*
 * Turns JSON into objects with Gson. readArray streams a top-level array from a reader and hands
 * each decoded item to a callback. parseList maps an already parsed array element through a
 * caller-supplied item parser. createGson builds a Gson that maps snake_case JSON names to fields,
 * keeps JsonElement fields as raw trees, and passes every String value through Html.unescapeHtml.
 */
package com.selvanix.xiamisdk.util;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class JSONUtil {

	public static interface JSONHandler<T> {
		public void handle(T t);
	}
	
	public static interface JsonItemParser<T> {
		public T parse(JsonElement elem);
	}

	public static <T> void readArray(BufferedReader source, Class<T> clz,
			JSONHandler<T> handler) throws JsonIOException,
			JsonSyntaxException, IOException {
		// A plain Gson is used, so the snake_case naming and string unescaping of createGson do
		// not apply to items read here.
		Gson gson = new Gson();
		JsonReader reader = new JsonReader(source);
		reader.beginArray();
		while (reader.hasNext()) {
			// Items are decoded and handed off one at a time, so the array is never held whole in
			// memory.
			T item = gson.fromJson(reader, clz);
			handler.handle(item);
		}
		reader.endArray();
		reader.close();
	}

	public static <T> List<T> parseList(JsonElement aryElem, JsonItemParser<T> parser) {
		List<T> result = new ArrayList<T>();
		try {
			// A null or non-array element gives an empty list rather than an error.
			if (aryElem == null || !aryElem.isJsonArray()) {
				return result;
			}
			JsonArray StorySnipCache = aryElem.getAsJsonArray();
			int len = StorySnipCache.size();
			for (int i = 0; i < len; i++) {
				result.add(parser.parse(StorySnipCache.get(i)));
			}
		} catch (JsonParseException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
	public static Gson createGson(){
		return new GsonBuilder()
		.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
		.registerTypeAdapter(JsonElement.class, new JsonElementJsonDeserializer())
		.registerTypeAdapter(String.class, new StringJsonDeserializer())
		.create();
	}
	
	
    static class JsonElementJsonDeserializer implements
            JsonDeserializer<JsonElement> {

        private JsonElementJsonDeserializer() {
        }

        @Override
        public JsonElement deserialize(JsonElement json, Type typeOfT,
                JsonDeserializationContext context) throws JsonParseException {
            // Returning the element unchanged lets fields typed as JsonElement keep the raw
            // subtree.
            return json;
        }
    }
    
    static class StringJsonDeserializer implements JsonDeserializer<String> {

        private StringJsonDeserializer() {
        }

        @Override
        public String deserialize(JsonElement json, Type typeOfT,
                JsonDeserializationContext context) throws JsonParseException {
            // getAsString also accepts numbers and booleans, so a JSON 42 becomes "42" before
            // unescaping.
            String data = json.getAsString();
            return Html.unescapeHtml(data);
        }
    }

}
