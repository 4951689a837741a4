package core.frame.base.util;

import app.frame.core.util.MapUtils;

/** MapUtils under the name some screens use. */
public class MapHelper extends MapUtils {
}
