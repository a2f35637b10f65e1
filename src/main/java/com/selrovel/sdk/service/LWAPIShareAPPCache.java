package com.selrovel.sdk.service;

import java.util.HashMap;
import java.util.Map;

/**
 * The sessions of the apps that share into the client, by their token.
 */
public class LWAPIShareAPPCache {

    private static final LWAPIShareAPPCache INSTANCE = new LWAPIShareAPPCache();

    private final Map<String, LWAPISession> sessions = new HashMap<String, LWAPISession>();

    public static LWAPIShareAPPCache getInstance() {
        return INSTANCE;
    }

    public synchronized LWAPISession getSession(String appToken) {
        return sessions.get(appToken);
    }

    public synchronized void addSession(String appToken, LWAPISession session) {
        sessions.put(appToken, session);
    }

    public synchronized void removeSession(String appToken) {
        sessions.remove(appToken);
    }
}
