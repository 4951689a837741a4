package app.frame.core.popup;

import android.content.Context;

import app.common.widget.PopupHelper;

/**
 * The video quality popup of the camera screen.
 */
public class PopupWindowHelper extends PopupHelper {

    public PopupWindowHelper(Context context, int layoutId, int gravity, int width, int height) {
        super(context, layoutId, gravity, width, height);
    }
}
