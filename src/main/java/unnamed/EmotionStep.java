package unnamed;

/**
 * One step of installing a downloaded emotion package (unzip, parse, check). A step reports its
 * outcome through {@link #isSuccess()} instead of throwing.
 */
public abstract class EmotionStep {

    private final String name;
    private boolean success;

    protected EmotionStep(String name) {
        this.name = name;
    }

    public abstract void execute();

    public String getName() {
        return name;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * Marks the step done successfully.
     */
    protected void complete() {
        setSuccess(true);
    }

    protected void logError(String message, Throwable error) {
        Logger2.error(name, message, error);
    }
}
