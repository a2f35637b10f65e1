package unnamed;

/**
 * Told the outcome of one speech recognition. Status 0: text recognized; 1: the recognition
 * service failed; 2: recording failed; 3: cancelled by the user; 4: nothing was understood.
 */
public interface RecognizeListener {

    int STATUS_SUCCESS = 0;
    int STATUS_SERVICE_ERROR = 1;
    int STATUS_RECORD_ERROR = 2;
    int STATUS_CANCELLED = 3;
    int STATUS_NOTHING = 4;

    void onResult(int status, RecognizeResult result);

    /**
     * Whether the recognition service can be reached.
     */
    void onServiceStatus(boolean online, boolean isFirstLoad);

    class RecognizeResult {
        public String text;

        public RecognizeResult(String text) {
            this.text = text;
        }
    }
}
