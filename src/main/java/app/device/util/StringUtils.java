package app.device.util;

/**
 * String checks used across the screens.
 */
public class StringUtils {

    /** True for null or a zero-length text. */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
