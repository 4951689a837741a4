/*
 * Checks that the QR screen opened from the Mine screen shows the nickname stored in preferences
 * and draws a bitmap exactly as wide as its image view.
 */
package com.welnetra.common.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.TextView;

import com.dzs.projectframe.base.ProjectContext;
import com.welnetra.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** "Mine" opens my QR code, drawn for my account at the size of its view. */
@RunWith(RobolectricTestRunner.class)
public class MyQrCodeActivityTest {

    @Test
    public void qrCodeIsDrawnForTheAccount() {
        // Preferences are written before either screen is built, so they are in place when setup
        // reads them.
        ProjectContext.preferences.putString("nickname", "Ann");
        ProjectContext.preferences.putString("username", "13800000021");
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        mine.findViewById(R.id.iv_qrcode).performClick();
        MyQrCodeActivity qr = Robolectric.buildActivity(MyQrCodeActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get();
        // Idling the main looper runs what the screens posted to the main thread, such as work
        // done after layout, before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Ann", ((TextView) qr.findViewById(R.id.tv_name)).getText().toString());
        BitmapDrawable code = (BitmapDrawable) qr.qrCodeView.getDrawable();
        // Equal widths show the bitmap was sized from the laid-out view rather than from a fixed
        // size.
        assertEquals(qr.qrCodeView.getWidth(), code.getBitmap().getWidth());
    }
}
