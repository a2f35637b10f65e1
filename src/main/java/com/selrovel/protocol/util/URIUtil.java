/*
 * Splits a URI's raw query into a key/value map; a null URI or a missing query gives an empty map.
 */
package com.selrovel.protocol.util;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

public class URIUtil {

    public static Map<String, String> parseParams(URI uri) {
        Map<String, String> map = new HashMap<String, String>();
        if (uri != null) {
            String query = uri.getRawQuery();
            if (query != null) {
                String[] params = query.split("&");
                for (String param: params) {
                    // Values stay percent-encoded. "a=" splits to one part and maps a to "",
                    // "a=b=c" gives three parts and is skipped, and a repeated key keeps its last
                    // value.
                    String[] v = param.split("=");
                    if (v.length == 2) {
                        map.put(v[0], v[1]);
                    } else if (v.length == 1) {
                        map.put(v[0], "");
                    }
                }
            }
        }
        return map;
    }
}
