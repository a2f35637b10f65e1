package unnamed;

/**
 * Base class, each item is created for a certain session
 */
public abstract class SessionItem2 implements ItemViewBinder {

    /**
     * Set title value
     */
    public abstract void setTitle(String content);

    /**
     * Turn indicator on or off
     */
    public abstract void setShowMore(boolean isShowMore);

    /**
     * Set description
     */
    public abstract void setDescription(String desc);

}
