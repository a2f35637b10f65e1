// Stand-in for the video app's share SDK class com.meitu.meipaimv.sdk.modelmsg.MeipaiVideoObject
// (the video vendor's SDK, not served; the field keeps the SDK's short name): a shared video file,
// its path in a.
package com.meitu.meipaimv.sdk.modelmsg;

import com.meitu.meipaimv.sdk.modelbase.TypeSupportEnum;

public class MeipaiVideoObject extends MeipaiBaseObject {

    /** The video file's path. */
    public String a;

    @Override
    public TypeSupportEnum getType() {
        return TypeSupportEnum.TYPE_VIDEO;
    }
}
