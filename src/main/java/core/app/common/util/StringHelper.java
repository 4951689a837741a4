/*
 * Forwards the empty check on text to StringUtils.isEmpty.
 */
package core.app.common.util;

import app.device.util.StringUtils;

public class StringHelper {

    public static boolean isEmpty(CharSequence text) {
        return StringUtils.isEmpty(text);
    }
}
