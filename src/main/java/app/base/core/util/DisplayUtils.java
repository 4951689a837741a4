package app.base.core.util;

import framework.util.ScreenUtils;

/** ScreenUtils under the name some screens use. */
public class DisplayUtils extends ScreenUtils {
}
