package core.frame.base.util;

import app.frame.core.util.ToastUtils;

/** ToastUtils under the name some screens use. */
public class ToastHelper extends ToastUtils {
}
