/*
 * Gives a model an image URL and a name; the constants are prefixes for those names.
 */
package com.selvanix.xiamisdk.data;

public interface Image {

    final String ALBUM_COVER_PREFIX = "Album_";
    final String ARTIST_COVER_PREFIX = "Artist_";
    final String COLLECT_COVER_PREFIX = "Collect_";

    public String getImageUrl();

    public String getImageName();
}
