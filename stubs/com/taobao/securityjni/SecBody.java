// Stand-in for the security library's class com.taobao.securityjni.SecBody (the maker's security
// library, not fetched; it builds a signed device report in native code). No report can be made
// here: getSecBodyData answers an empty string.
package com.taobao.securityjni;

import android.content.ContextWrapper;

public class SecBody {

    public SecBody(ContextWrapper context) {
    }

    public String getSecBodyData(String time) {
        return "";
    }
}
