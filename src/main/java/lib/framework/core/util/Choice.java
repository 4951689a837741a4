package lib.framework.core.util;

import app.frame.core.net.ApiResponse;

public class Choice {
    /** Receives the reply of a request. */
    public interface OnDataReturnListener {
        void onDateReturn(ApiResponse response);
    }
}
