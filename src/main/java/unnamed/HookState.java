/*
 * Shared state that a patch holds while PatchHooker runs one of its hook methods: the hooked
 * instance and arguments, the current result, and two flags. A patch calls setResult to make its
 * method's return value the hooked call's result. It replaces args and calls setArgsChanged(true)
 * to pass new arguments on.
 */
package unnamed;

public abstract class HookState {
    protected Object thisObject = new Object();
    private Object result = new Object();
    protected Object[] args;
    private boolean resultSet = false;
    private boolean enabled = true;
    private boolean argsChanged = false;

    public boolean isArgsChanged() {
        return argsChanged;
    }

    public void setArgsChanged(boolean isSetArgs) {
        argsChanged = isSetArgs;
    }

    public Object[] getArgs() {
        return args;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setResult(Object mResult) {
        result = mResult;
        resultSet = true;
    }

    public boolean hasResult() {
        return resultSet;
    }

    public void setResultSet(boolean isEarly) {
        this.resultSet = isEarly;
    }
}
