package app.device.util;

import java.util.Locale;

public class TimeFormatUtil {

    /** A countdown in seconds as "HH:mm:ss"; 3725 gives "01:02:05". */
    public static String formatSeconds(int seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }
}
