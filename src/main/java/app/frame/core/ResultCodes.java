package app.frame.core;

/**
 * The outcome of a reply: SUCCESS, FAIL, or FAIL_HAS_CACHE (failed, cached data shown), each carrying
 * the message of the reply it was last given.
 */
public enum ResultCodes {
    SUCCESS, FAIL, FAIL_HAS_CACHE;

    /** Debug switch of the app's SDKs (push, logs). */
    public static boolean DEBUG = false;

    private String message;

    public String getMessage() { return message; }

    public ResultCodes setMessage(String message) {
        this.message = message;
        return this;
    }

    /** The outcome handed to the screens' callbacks. */
    public enum ResultStatus {
        SUCCESS, FAIL;

        private String message;

        public String getMessage() { return message; }

        public ResultStatus setMessage(String message) {
            this.message = message;
            return this;
        }
    }

    public interface ResultCallback {
        void onResult(ResultStatus status);
    }
}
