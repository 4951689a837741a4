package app.adapter;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens a screen from an adapter, as the screens' view helper does: finish also closes the
 * screen the adapter belongs to.
 */
public class Navigator {

    public static void startActivity(Activity activity, Class<?> cls, boolean finish) {
        activity.startActivity(new Intent(activity, cls));
        if (finish) {
            activity.finish();
        }
    }
}
