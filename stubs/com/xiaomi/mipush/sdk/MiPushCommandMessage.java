// Stand-in for the phone maker's push SDK class com.xiaomi.mipush.sdk.MiPushCommandMessage (the
// phone maker's SDK, not served): the outcome of a command (such as "register"): its name,
// arguments (a registration's id first) and result code (0 for success).
package com.xiaomi.mipush.sdk;

import java.util.List;

public class MiPushCommandMessage {

    private final String command;
    private final List<String> arguments;
    private final long resultCode;

    public MiPushCommandMessage(String command, List<String> arguments, long resultCode) {
        this.command = command;
        this.arguments = arguments;
        this.resultCode = resultCode;
    }

    public String getCommand() {
        return command;
    }

    public List<String> getCommandArguments() {
        return arguments;
    }

    public long getResultCode() {
        return resultCode;
    }
}
