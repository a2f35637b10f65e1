package unnamed;

/**
 * A tab fragment that handles the back key itself (closing a panel, going back in a web page)
 * before the main screen does.
 */
public interface BackPressInterceptor {

    /**
     * @return true when the back press was handled
     */
    boolean handleBackPressed();
}
