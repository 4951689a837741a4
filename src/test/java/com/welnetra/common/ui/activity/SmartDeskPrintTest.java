/*
 * Builds the desk screen straight from a hand-made DeviceBean, with no login, and walks the
 * printer tab. Tab 3 must fire a GET_CONTENT pick. A two-page PDF is then written to the cache dir
 * and returned as the pick result, and the screen must start PrintActivity with that file's URI as
 * a string extra.
 */
package com.welnetra.common.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.material.tabs.TabLayout;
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

/** The smart desk's printer tab hands a picked PDF to the print screen. */
@RunWith(RobolectricTestRunner.class)
public class SmartDeskPrintTest {
    @Rule
    public final CloudRule cloud = new CloudRule();

    /** Tab 3 picks an image or PDF, and the PDF opens the print screen. */
    @Test
    public void thePrinterTabOpensThePrintScreenOnThePickedFile() throws Exception {
        // The bean carries only an id, a type tag and the online flag "1" for the screen's setup
        // to use.
        DeviceBean desk = new DeviceBean();
        desk.setCameraId("SD1-1");
        desk.setTypeId("SD1");
        desk.setOnline("1");
        SmartDeskActivity screen = Robolectric.buildActivity(SmartDeskActivity.class,
                new Intent().putExtra("intent_bean", desk)).setup().get();
        ((TabLayout) screen.findViewById(R.id.tab_layout)).getTabAt(3).view.performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        File pdf = new File(screen.getCacheDir(), "two.pdf");
        Files.write(pdf.toPath(), JobEntryTest.TWO_PAGE_PDF);
        // The result is delivered against the same pick intent, so it answers the request the
        // screen made.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        Intent print = shadowOf(screen).getNextStartedActivity();
        assertEquals(com.hp.printui.ui.PrintActivity.class.getName(), print.getComponent().getClassName());
        // The extra is compared in the URI's string form, not as a Uri object.
        assertEquals(Uri.fromFile(pdf).toString(), print.getStringExtra("print_file_uri"));
    }
}
