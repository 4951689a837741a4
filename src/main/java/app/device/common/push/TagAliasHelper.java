/*
 * Logs the results of JPush alias, tag and tag-check operations. Each result becomes one line with
 * its sequence number, its value and whether it succeeded.
 */
package app.device.common.push;

import android.content.Context;

import cn.jpush.android.api.JPushMessage;

import app.frame.core.util.Logger;

/**
 * Receives the results of JPush tag and alias operations and logs whether each succeeded.
 */
public class TagAliasHelper {

    private static final TagAliasHelper INSTANCE = new TagAliasHelper();

    public static TagAliasHelper getInstance() {
        return INSTANCE;
    }

    private void log(String operation, JPushMessage message, String value) {
        // An error code of 0 is logged as success; any other code is logged with its value.
        Logger.i("JPush", operation + " #" + message.getSequence() + " " + value
                + (message.getErrorCode() == 0 ? " succeeded" : " failed, code " + message.getErrorCode()));
    }

    public void onAliasOperatorResult(Context context, JPushMessage message) {
        log("alias", message, message.getAlias());
    }

    public void onTagOperatorResult(Context context, JPushMessage message) {
        log("tags", message, String.valueOf(message.getTags()));
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage message) {
        log("check tag", message, message.getCheckTag() + "=" + message.getTagCheckStateResult());
    }
}
