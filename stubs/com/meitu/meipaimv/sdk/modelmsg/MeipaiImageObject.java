// Stand-in for the video app's share SDK class com.meitu.meipaimv.sdk.modelmsg.MeipaiImageObject
// (the video vendor's SDK, not served; the field keeps the SDK's short name): a shared picture
// file, its path in a.
package com.meitu.meipaimv.sdk.modelmsg;

import com.meitu.meipaimv.sdk.modelbase.TypeSupportEnum;

public class MeipaiImageObject extends MeipaiBaseObject {

    /** The picture file's path. */
    public String a;

    @Override
    public TypeSupportEnum getType() {
        return TypeSupportEnum.TYPE_IMAGE;
    }
}
