// Stand-in for the video app's share SDK enum com.meitu.meipaimv.sdk.modelbase.TypeSupportEnum (the
// video vendor's SDK, not served): the kinds of media a share can carry.
package com.meitu.meipaimv.sdk.modelbase;

public enum TypeSupportEnum {
    TYPE_IMAGE,
    TYPE_VIDEO
}
