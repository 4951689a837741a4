package lib.frame.base.util;

import framework.util.ScreenUtils;

/** ScreenUtils under the name some screens use. */
public class SizeUtil extends ScreenUtils {
}
