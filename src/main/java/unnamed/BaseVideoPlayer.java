/*
 * Stores the prepared, error and completion listeners for VideoPlayer implementations. Subclasses
 * read these protected fields when their engine reports an event, and each field is null until it
 * is set.
 */
package unnamed;

public abstract class BaseVideoPlayer implements VideoPlayer {
    protected PreparedListener preparedListener;
    protected ErrorListener errorListener;
    protected CompletionListener completionListener;

    @Override
    public void setPreparedListener(PreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }

    @Override
    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public void setCompletionListener(CompletionListener completionListener) {
        this.completionListener = completionListener;
    }
}
