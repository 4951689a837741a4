package app.device.util;

import android.graphics.Bitmap;

/**
 * Receives a picture loaded by ImageLoader.
 */
public interface BitmapCallback {
    void onBitmap(Bitmap bitmap);
}
