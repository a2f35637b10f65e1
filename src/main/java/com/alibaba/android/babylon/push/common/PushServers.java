/*
 * Keeps an ordered list of push server endpoints with a cursor, so callers can read the host, port
 * and expiry of the current server and rotate to the next one on demand. Servers must be added
 * before any getter or switch is called. Each getter reads the entry at the cursor and also stores
 * it as the current server.
 */
package com.alibaba.android.babylon.push.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PushServers implements Serializable {
    private static final long serialVersionUID = 3501212000430432620L;

    private List<Server> servers;
    private Server currentServer;
    /**
     * Index into servers, starting at the first added entry.
     */
    private int next = 0;

    public PushServers() {
        servers = new ArrayList<Server>();
    }

    public void addPushServer(String host, int port, long expireTime) {
        servers.add(new Server(host, port, expireTime));
    }

    public void switchPushServer() {
        // Wraps round: with three servers and next at 2, (2 + 1) % 3 gives 0. With no servers, the
        // modulo by zero throws ArithmeticException.
        next = (next + 1) % servers.size();
    }

    public int size() {
        return servers.size();
    }

    public String getHost() {
        currentServer = servers.get(next);
        return null != currentServer ? currentServer.getHost() : "";
    }

    public int getPort() {
        currentServer = servers.get(next);
        return null != currentServer ? currentServer.getPort() : 0;
    }

    public long getExpiredTime() {
        currentServer = servers.get(next);
        return null != currentServer ? currentServer.getExpiredTime() : 0;
    }

    public class Server implements Serializable {

        private String host;
        private int port;
        private long expiredTime;

        public Server() {

        }

        public Server(String host, int port, long expiredTime) {
            this.host = host;
            this.port = port;
            this.expiredTime = expiredTime;
        }

        public String getHost() {
            return host;
        }

        public void setHost(String host) {
            this.host = host;
        }

        public int getPort() {
            return port;
        }

        public void setPort(int port) {
            this.port = port;
        }

        public long getExpiredTime() {
            return expiredTime;
        }

        public void setExpiredTime(long expiredTime) {
            this.expiredTime = expiredTime;
        }
    }

}
