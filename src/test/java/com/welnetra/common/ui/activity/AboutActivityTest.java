package com.welnetra.common.ui.activity;

import static com.welnetra.common.ui.activity.BindCommunicationGatewayActivityTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.welnetra.common.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import app.device.api.ApiClient2;
import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** A23: "about" on the Mine page shows the installed version and asks to place calls; its privacy link opens the privacy page. */
    @Test
    public void aboutShowsTheVersionAndAsksToCall() throws Exception {
        cloud.login("13800000180");
        MineActivity mine = Screens.open(MineActivity.class);
        mine.findViewById(R.id.tv_about).performClick();
        AboutActivity about = next(mine, AboutActivity.class);
        String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        assertEquals("当前版本 " + version, ((TextView) about.findViewById(R.id.about_version_tv)).getText().toString());
        assertTrue(Arrays.asList(shadowOf(about).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.CALL_PHONE));

        about.findViewById(R.id.about_privacy_tv).performClick();
        assertEquals(ApiClient2.getInstance().aboutPrivacyUrl, next(about, BrowserActivity.class).getIntent().getStringExtra("intent_string"));
    }

    /** A23: the drawer's About page shows the installed version; its privacy link opens the privacy page. */
    @Test
    public void drawerAboutShowsTheVersion() throws Exception {
        cloud.login("13800000182");
        MainActivity main = MainActivityTest.open();
        main.onItemClick(main.menuListView, null, 1, 1);
        main.getSupportFragmentManager().executePendingTransactions();
        View about = main.aboutFragment.getView();
        String version = main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName;
        assertEquals("当前版本 " + version, ((TextView) about.findViewById(R.id.about_version_tv)).getText().toString());

        about.findViewById(R.id.about_privacy_tv).performClick();
        Intent privacy = shadowOf(main).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals(ApiClient2.getInstance().privacyUrl, privacy.getStringExtra("intent_string"));
    }
}
