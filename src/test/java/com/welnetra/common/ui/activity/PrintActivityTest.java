/*
 * Tests the printer device page: its status line, a picked file passing through
 * PrintFileSettingActivity to the print library's screen, and the nav-bar link to the device info.
 * After each click the next started intent is read from the shadow, and the target activity is
 * built from it, so every screen receives exactly the extras the previous one sent. The open
 * helper builds a printer bean by hand without the cloud, while the file test uses a device bound
 * in the fake cloud.
 */
package com.welnetra.common.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.welnetra.common.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import app.device.model.DeviceBean;
import app.job.JobEntryTest;
import app.run.CloudRule;

/** The printer device's page: its status, a picked file through the print settings to the print screen, its info. */
@RunWith(RobolectricTestRunner.class)
public class PrintActivityTest {
    @Rule
    public final CloudRule cloud = new CloudRule();

    /**
     * setup runs the activity through creation, start and resume, so its views can be found and
     * clicked right away.
     */
    static PrintActivity open() {
        DeviceBean printer = new DeviceBean();
        printer.setCameraId("PIB-1");
        printer.setTypeId("P-IB");
        printer.setCameraName("Study printer");
        printer.setOnline("2");
        return Robolectric.buildActivity(PrintActivity.class, new Intent().putExtra("intent_bean", printer)).setup().get();
    }

    /** The printer from the device list shows online; a picked file goes to the print settings (type "2", its path), whose print button opens the print screen. */
    @Test
    public void aPickedFileGoesThroughThePrintSettingsToThePrintScreen() throws Exception {
        cloud.login("13800000141");
        PrintActivity screen = Robolectric.buildActivity(PrintActivity.class, new Intent().putExtra("intent_bean", Bound.device(cloud, "PIB-1", "P-IB"))).setup().get();
        assertEquals(screen.getString(R.string.online), ((TextView) screen.findViewById(R.id.tv_device_status)).getText().toString());
        screen.findViewById(R.id.print_file_lay).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        // The file is picked through a system chooser with ACTION_GET_CONTENT, whose result the
        // test supplies itself below.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        // A real two-page PDF is written into the cache, so the path handed on names an existing
        // file.
        File pdf = new File(screen.getCacheDir(), "two.pdf");
        Files.write(pdf.toPath(), JobEntryTest.TWO_PAGE_PDF);
        // Delivers the file's Uri as if the chooser had returned RESULT_OK, which makes the page
        // start the print settings.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(PrintFileSettingActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals("2", settings.getStringExtra("intent_string"));
        assertEquals(pdf.getPath(), settings.getStringExtra("path"));

        PrintFileSettingActivity setting = Robolectric.buildActivity(PrintFileSettingActivity.class, settings).setup().get();
        assertEquals("two.pdf", ((TextView) setting.findViewById(R.id.print_file_name)).getText().toString());
        setting.findViewById(R.id.print_start).performClick();
        Intent print = shadowOf(setting).getNextStartedActivity();
        // The print button leaves the app's PrintActivity for the print library's class of the
        // same simple name, so the full class name is compared.
        assertEquals(com.hp.printui.ui.PrintActivity.class.getName(), print.getComponent().getClassName());
        // The file travels on as the string form of its file Uri, not as the plain path sent to
        // the settings screen.
        assertEquals(Uri.fromFile(pdf).toString(), print.getStringExtra("print_file_uri"));
    }

    /** The nav bar's right button opens the device info with the printer, which shows the printer's rows. */
    @Test
    public void theSettingsButtonOpensThePrintersInfo() {
        PrintActivity screen = open();
        screen.findViewById(R.id.NavBar_RightFirst).performClick();
        Intent info = shadowOf(screen).getNextStartedActivity();
        assertEquals(CameraInfoActivity.class.getName(), info.getComponent().getClassName());

        CameraInfoActivity infoScreen = Robolectric.buildActivity(CameraInfoActivity.class, info).setup().get();
        // The info screen hides the IP and version rows for this printer: GONE, not just
        // invisible.
        assertEquals(View.GONE, infoScreen.findViewById(R.id.DeviceInfo_DeviceIP).getVisibility());
        assertEquals(View.GONE, infoScreen.findViewById(R.id.ev_device_version).getVisibility());
    }
}
