package app.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.PopupWindow;

import framework.adapter.ViewHelper;

/**
 * A popup window showing one layout; its views are reached through getViewHelper(). It closes
 * on a touch outside.
 */
public class PopupHelper extends PopupWindow {

    public ViewHelper viewHelper;
    public int gravity;

    public PopupHelper(Context context, int layoutId, int gravity, int width, int height) {
        super(width, height);
        this.gravity = gravity;
        viewHelper = ViewHelper.create(context, layoutId);
        setContentView(viewHelper.getRootView());
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public ViewHelper getViewHelper() {
        return viewHelper;
    }
}
