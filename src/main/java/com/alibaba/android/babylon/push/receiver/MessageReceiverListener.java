/*
 * Callback that receives the key/value map built from one broadcast.
 */
package com.alibaba.android.babylon.push.receiver;

import java.util.Map;

public interface MessageReceiverListener {

    public void handler(Map<String, Object> params);

}
