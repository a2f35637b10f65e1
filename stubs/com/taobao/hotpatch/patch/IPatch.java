// Stand-in for the hot-patch library's interface com.taobao.hotpatch.patch.IPatch (the maker's
// library, not fetched): marks a class as a patch.
package com.taobao.hotpatch.patch;

public interface IPatch {
}
