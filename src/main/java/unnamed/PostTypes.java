/*
 * Holds the six post type names as one list, built once by PostType.buildTypes when the class
 * loads.
 */
package unnamed;

import com.selrovel.openapi.model.PostType;

import java.util.List;

public class PostTypes {

    public static final List<String> postTypes = PostType.buildTypes(
            "photo",
            "text",
            "link",
            "audio",
            "music",
            "video"
    );
}
