package lib.frame.base.widget;

import android.content.Context;

import app.common.widget.PopupHelper;

/**
 * The video quality popup (SD / HD / SHD) of the camera and intercom screens.
 */
public class QualityPopup extends PopupHelper {

    public QualityPopup(Context context, int layoutId, int gravity, int width, int height) {
        super(context, layoutId, gravity, width, height);
    }
}
