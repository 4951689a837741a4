/*
 * Builds a short toast whose custom view stacks an icon over a line of white text on a dark
 * translucent panel. The two icon builders make the ImageView either from a drawable resource or
 * from a bitmap. The public methods pick one and pass it to showToast with a gravity and a
 * vertical offset: centred with no offset for showPopup, showNotice and showNotification, and
 * top-centred with a pixel offset for show.
 */
package app.device.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Short notices: a toast with an icon (a drawable or a picture) above a line of text.
 */
public class NotifyUtils {

    /**
     * The views are created with the given context, while the Toast itself is created from the
     * application context. The icon is fixed to a size-by-size square above the text.
     */
    private static void showToast(Context context, ImageView icon, String text, int gravity, int yOffset) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = DensityUtil.dp2px(context, 12);
        layout.setPadding(padding, padding, padding, padding);
        // ARGB 0xCC000000 is black with alpha 204 of 255, about 80% opaque.
        layout.setBackgroundColor(0xCC000000);
        int size = DensityUtil.dp2px(context, 48);
        layout.addView(icon, new LinearLayout.LayoutParams(size, size));
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        layout.addView(textView);
        Toast toast = new Toast(context.getApplicationContext());
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(gravity, 0, yOffset);
        toast.show();
    }

    private static ImageView icon(Context context, int iconRes) {
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(iconRes);
        return imageView;
    }

    /**
     * CENTER_CROP fills the square icon box by cropping the picture's longer side. A null picture
     * leaves an empty image, so the toast still shows its text.
     */
    private static ImageView icon(Context context, Bitmap bitmap) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
        return imageView;
    }

    /** A centred notice with a drawable icon. */
    public static void showPopup(Context context, int iconRes, String text) {
        showToast(context, icon(context, iconRes), text, Gravity.CENTER, 0);
    }

    public static void showNotice(Context context, int iconRes, String text) {
        showPopup(context, iconRes, text);
    }

    /** A notice with a picture (e.g. the recorded frame), top offset in pixels. */
    public static void show(Context context, Bitmap picture, String text, int top) {
        showToast(context, icon(context, picture), text, Gravity.TOP | Gravity.CENTER_HORIZONTAL, top);
    }

    public static void showNotification(Context context, Bitmap picture, String text) {
        showToast(context, icon(context, picture), text, Gravity.CENTER, 0);
    }
}
