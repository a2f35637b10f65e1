// Stand-in for the microblog share SDK class com.sina.weibo.sdk.api.TextObject (the microblog
// vendor's SDK, not served; its fields keep the SDK's short names): shared text, in g.
package com.sina.weibo.sdk.api;

public class TextObject {

    /** The text. */
    public String g;
}
