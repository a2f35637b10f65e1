/*
 * Base for handlers of incoming requests, matched by path exactly, or by prefix when startsWith is
 * true.
 */
package com.selrovel.protocol.android;

import com.selrovel.protocol.Request;
import com.selrovel.protocol.Response;

public abstract class OnMessageReceived {

    private String path;
    private boolean startsWith;

    protected OnMessageReceived(String path) {
        this(path, false);
    }

    public OnMessageReceived(String path, boolean startsWith) {
        this.path = path;
        this.startsWith = startsWith;
        // Registration happens inside the constructor, before any subclass fields are initialized.
        LWPService.registerMessageReceived(this);
    }

    public String getPath() {
        return path;
    }

    public boolean isStartsWith() {
        return startsWith;
    }

    public abstract Response receive(Request request);
}
