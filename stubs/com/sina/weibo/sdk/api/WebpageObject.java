// Stand-in for the microblog share SDK class com.sina.weibo.sdk.api.WebpageObject (the microblog
// vendor's SDK, not served; its members keep the SDK's short names): a shared web page: a is its
// link, c the share's id, d the title, e the description, g the default text; a(bitmap) sets the
// thumbnail.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class WebpageObject {

    /** The page's link. */
    public String a;
    /** The id of this share. */
    public String c;
    /** The title. */
    public String d;
    /** The description. */
    public String e;
    /** The default text. */
    public String g;
    /** The thumbnail's bytes. */
    public byte[] thumbData;

    /** Sets the thumbnail from a bitmap. */
    public void a(Bitmap thumb) {
        thumbData = ImageObject.Jpeg.bytes(thumb);
    }
}
