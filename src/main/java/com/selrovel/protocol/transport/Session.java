/*
 * Holds the state of one transport connection: the socket, the inbound and outbound pipelines, the
 * two keep-alive values and an access token. The constructor rejects a null socket, null pipelines
 * and negative keep-alive values. Setting a token also writes part of it to the shared
 * LWPConfig._CURRENT_UID field, so whichever session sets a token last determines that global
 * value.
 */
package com.selrovel.protocol.transport;

import com.selrovel.protocol.LWPConfig;
import com.selrovel.protocol.Preconditions;

import java.net.Socket;

public class Session {

    /**
     * Fixed for the session's lifetime; equals and hashCode use it together with the pipelines and
     * keep-alive values.
     */
    private final Socket     socket;
    private int              keepAliveIn;
    private int              keepAliveOut;
    private final Pipeline   pipeIn;
    private final Pipeline   pipeOut;
    /**
     * Starts null and is the only field left out of equals, hashCode and toString, so sessions
     * that differ only by token compare equal.
     */
    private String           accessToken;

    /**
     * Create a Session
     * @param socket the socket
     * @param keepAliveIn input keep-alive
     * @param keepAliveOut output keep-alive
     * @param pipeIn pipeline in
     * @param pipeOut pipeline out
     */
    public Session(Socket socket, int keepAliveIn, int keepAliveOut, Pipeline pipeIn, Pipeline pipeOut) {
        Preconditions.checkNotNull(socket, "Session.socket should not be null");
        Preconditions.checkNotNull(pipeIn, "Session.pipeIn should not be null");
        Preconditions.checkNotNull(pipeOut, "Session.pipeOut should not be null");
        Preconditions.checkArgument(keepAliveIn >= 0, "Session.keepAliveIn should not less than zero");
        Preconditions.checkArgument(keepAliveOut >= 0, "Session.keepAliveOut should not less than zero");
        this.socket = socket;
        this.keepAliveIn = keepAliveIn;
        this.keepAliveOut = keepAliveOut;
        this.pipeIn = pipeIn;
        this.pipeOut = pipeOut;
    }


    public Socket socket() {
        return socket;
    }

    public int keepAliveIn() {
        return keepAliveIn;
    }

    public int keepAliveOut() {
        return keepAliveOut;
    }

    public void setKeepAliveIn(int keepAliveIn) {
        this.keepAliveIn = keepAliveIn;
    }

    public void setKeepAliveOut(int keepAliveOut) {
        this.keepAliveOut = keepAliveOut;
    }

    public Pipeline pipeIn() {
        return pipeIn;
    }

    public Pipeline pipeOut() {
        return pipeOut;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Stores the token, then copies everything after its first underscore into
     * LWPConfig._CURRENT_UID. For example, "abc_123" gives "123". A token without an underscore is
     * copied whole, because indexOf returns -1. A null token throws inside the try, the exception
     * is swallowed, and _CURRENT_UID keeps its old value.
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        try {
            LWPConfig._CURRENT_UID = accessToken.substring(accessToken.indexOf("_")+1);
        } catch (Exception e) { /* nothing to do */ }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Session session = (Session) o;

        if (keepAliveIn != session.keepAliveIn) return false;
        if (keepAliveOut != session.keepAliveOut) return false;
        if (!pipeIn.equals(session.pipeIn)) return false;
        if (!pipeOut.equals(session.pipeOut)) return false;
        if (!socket.equals(session.socket)) return false;

        return true;
    }

    /**
     * Combines the same five fields that equals compares, using the multiply-by-31 scheme, so
     * equal sessions get equal hashes.
     */
    @Override
    public int hashCode() {
        int result = socket.hashCode();
        result = 31 * result + keepAliveIn;
        result = 31 * result + keepAliveOut;
        result = 31 * result + pipeIn.hashCode();
        result = 31 * result + pipeOut.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "Session{" +
                "socket=" + socket +
                ", keepAliveIn=" + keepAliveIn +
                ", keepAliveOut=" + keepAliveOut +
                ", pipeIn=" + pipeIn +
                ", pipeOut=" + pipeOut +
                '}';
    }
}
