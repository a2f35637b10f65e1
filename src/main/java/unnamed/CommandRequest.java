/*
 * Holds a command name, its parameter map and an optional Bundle as an immutable carrier. The
 * references are stored as given, without copying.
 */
package unnamed;

import android.os.Bundle;

import java.util.Map;

public class CommandRequest {

    private String command;

    private Map<String, Object> parameters;

    private Bundle extraBundle;

    public CommandRequest(String command, Map<String, Object> parameters) {
        // Delegates with a null extraBundle, so getExtraBundle returns null for requests built
        // this way.
        this(command, parameters, null);
    }

    public CommandRequest(String command, Map<String, Object> parameters, Bundle extraBundle) {
        this.command = command;
        this.parameters = parameters;
        this.extraBundle = extraBundle;
    }

    public String getCommand() {
        return command;
    }

    public Map<String, Object> getParameters() {
        return parameters;
    }

    public Bundle getExtraBundle() {
        return extraBundle;
    }
}
