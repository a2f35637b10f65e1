// Stand-in for the video app's share SDK class com.meitu.meipaimv.sdk.modelmsg.MeipaiBaseObject (the
// video vendor's SDK, not served): the media of a share.
package com.meitu.meipaimv.sdk.modelmsg;

import com.meitu.meipaimv.sdk.modelbase.TypeSupportEnum;

public abstract class MeipaiBaseObject {

    /** Which kind of media this is. */
    public abstract TypeSupportEnum getType();
}
