/*
 * Detects the soft keyboard opening and closing by measuring how much of the window stays visible
 * after each layout pass. The returned listener stays registered on the decor view until the
 * caller removes it.
 */
package app.device.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class KeyboardWatcher {

    public static ViewTreeObserver.OnGlobalLayoutListener watchKeyboard(Activity activity, KeyboardListener listener) {
        final View decorView = activity.getWindow().getDecorView();
        ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            public int lastDiff = -1;
            public Rect r = new Rect();
            public boolean wasHidden = false;

            @Override
            public void onGlobalLayout() {
                r.setEmpty();
                // 获取当前窗口实际的可见区域
                decorView.getWindowVisibleDisplayFrame(r);
                int height = r.bottom - r.top;
                // 获取屏幕的高度
                int screenHeight = decorView.getHeight() - r.top;
                // 计算键盘高度
                int heightDifference = screenHeight - height;
                if (lastDiff != heightDifference) {
                    // The keyboard counts as hidden when more than 80% of the height is visible.
                    // With 2000 available and 1200 visible the ratio is 0.6, so it is open and the
                    // difference is 800.
                    boolean hideKeyboard = ((double) height / screenHeight > 0.8);

                    // Fires only when the open state flips. Since wasHidden starts false, the
                    // first layout with the keyboard closed reports open as false.
                    if (hideKeyboard != wasHidden) {
                        listener.onKeyboardChanged(heightDifference, !hideKeyboard);
                        wasHidden = hideKeyboard;
                    }
                }
                // Updated on every pass, so a layout with an unchanged difference skips the check.
                lastDiff = heightDifference;
            }
        };
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        return onGlobalLayoutListener;
    }

    public interface KeyboardListener {

        /**
         * 键盘显示或者隐藏的回调
         *  heightDifference  隐藏输入法的时候，键盘的高度
         * @param open  键盘是否显示
         */
        void onKeyboardChanged(int heightDifference, boolean open);
    }
}
