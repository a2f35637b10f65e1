/*
 * Callback that receives a single flag saying whether playback is allowed.
 */
package com.selvanix.xiamisdk;

public interface IGetIpStatusListener {
    public void onResponse(boolean canPlay);
}
