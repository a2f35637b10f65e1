// Stand-in for the QQ share SDK interface com.tencent.tauth.IUiListener (the chat vendor's SDK, not
// served): the program's listener for a share's outcome. The program implements no callback of it.
package com.tencent.tauth;

public interface IUiListener {
}
