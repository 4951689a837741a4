package app.framework.core.util;

import framework.util.ScreenUtils;

/** ScreenUtils under the name some screens use. */
public class ScreenUtil extends ScreenUtils {
}
