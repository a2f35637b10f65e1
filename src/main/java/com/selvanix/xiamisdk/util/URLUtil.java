package com.selvanix.xiamisdk.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

/**
 * Builds the query strings of API requests and the web address of a song.
 */
public class URLUtil {

    /** Link of one song, in the form XiamiAPI.decodeUrl reads back; the song id follows. */
    public static final String SONG_URL = "http://www.selvanix.com/song/";

    public static String song(long songId) {
        return SONG_URL + songId;
    }

    /**
     * Appends each entry as "&amp;key=value", both URL-encoded in UTF-8. Null values are left out.
     */
    public static void addQueryParams(Set<? extends Map.Entry<String, ?>> params, StringBuilder buf) {
        for (Map.Entry<String, ?> entry : params) {
            Object value = entry.getValue();
            if (entry.getKey() == null || value == null) {
                continue;
            }
            buf.append('&').append(encode(entry.getKey())).append('=').append(encode(String.valueOf(value)));
        }
    }

    public static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
}
