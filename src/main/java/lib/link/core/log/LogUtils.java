package lib.link.core.log;

import app.frame.core.util.Logger;

/** The app's Logger under the name the link screens use. */
public class LogUtils extends Logger {
}
