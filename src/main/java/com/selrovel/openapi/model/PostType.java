package com.selrovel.openapi.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The kinds of post content (photo, text, link, ...) a feed request asks for.
 */
public class PostType {

    public static List<String> buildTypes(String... types) {
        return Collections.unmodifiableList(new ArrayList<String>(Arrays.asList(types)));
    }
}
