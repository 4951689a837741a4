/*
 * Shows short toasts through the application context, keeping the last one in a static field so
 * each show cancels it first; every other show name forwards to show(text), resource ids after
 * being looked up.
 */
package app.frame.core.util;

import android.content.Context;
import android.widget.Toast;

import com.dzs.projectframe.base.ProjectContext;

/** Short toasts of a text or a string resource; a new toast replaces the one showing. */
public class ToastUtils {
    private static Toast toast;

    public static void show(CharSequence text) {
        // Null text, or no application context yet, does nothing instead of making a toast.
        if (text == null || ProjectContext.appContext == null) return;
        cancel();
        toast = Toast.makeText(ProjectContext.appContext, text, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * The given context is ignored; the toast always uses the application context.
     */
    public static void show(Context context, CharSequence text) { show(text); }

    public static void show(int res) { show(ProjectContext.appContext.getString(res)); }

    public static void showToast(CharSequence text) { show(text); }

    public static void showError(CharSequence text) { show(text); }

    public static void showText(CharSequence text) { show(text); }

    public static void showMessage(CharSequence text) { show(text); }

    public static void showMessage(int res) { show(res); }

    public static void showRes(int res) { show(res); }

    public static void showResId(int res) { show(res); }

    public static void cancel() {
        if (toast != null) toast.cancel();
        toast = null;
    }
}
