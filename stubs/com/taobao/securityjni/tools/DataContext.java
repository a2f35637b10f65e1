// Stand-in for the security library's class com.taobao.securityjni.tools.DataContext (the maker's
// security library, not fetched; its work is done in native code): the extra inputs of a security
// call: which key (index, category, type) and extra data.
package com.taobao.securityjni.tools;

public class DataContext {

    public int index;
    public int category;
    public int type;
    public byte[] extData;

    public DataContext() {
    }

    public DataContext(int index, Object extData) {
        this.index = index;
        this.extData = extData instanceof byte[] ? (byte[]) extData : null;
    }
}
