package framework.util;

import android.content.Context;
import android.content.res.Resources;

/** Screen size and dp-to-pixel conversion (rounded to whole pixels). */
public class ScreenUtils {

    public static int getScreenWidth(Context context) { return context.getResources().getDisplayMetrics().widthPixels; }

    public static int screenWidth(Context context) { return getScreenWidth(context); }

    public static int dip2px(Context context, float dp) { return Math.round(dp * context.getResources().getDisplayMetrics().density); }

    public static int dpToPx(Context context, float dp) { return dip2px(context, dp); }

    /** With the system's density, for callers that have no context. */
    public static int dp2px(float dp) { return Math.round(dp * Resources.getSystem().getDisplayMetrics().density); }

    public static int dp2px(Context context, float dp) { return dip2px(context, dp); }

    public static int dpToPixels(float dp) { return dp2px(dp); }

    public static int dipToPx(float dp) { return dp2px(dp); }
}
