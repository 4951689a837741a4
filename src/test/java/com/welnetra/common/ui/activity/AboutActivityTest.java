package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static com.welnetra.common.ui.activity.BindCommunicationGatewayActivityTest.next;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;

import com.google.android.material.tabs.TabLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import app.device.api.ApiClient2;
import app.dialog.UpdateDialog2;
import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();
    @Rule
    public final TemporaryFolder dir = new TemporaryFolder();

    /** "about" on the Mine page shows the installed version and asks to place calls; its privacy link opens the privacy page. */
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

    /** The drawer's About page shows the installed version; its privacy link opens the privacy page. */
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

    /** The package the cloud offers as version, and the start-up data the app loads at launch. */
    private byte[] offer(String version) throws Exception {
        byte[] apk = new byte[300 * 1024];
        new java.util.Random(7).nextBytes(apk);
        File file = dir.newFile("app-" + version + ".apk");
        Files.write(file.toPath(), apk);
        cloud.cloud.release(version, "Faster pairing", file);
        BaseContext.instance.loadStartupData(); // what the start-up service asks at launch
        until(() -> BaseContext.instance.lastResult != null);
        return apk;
    }

    /** Mine -> About, as the user goes there. */
    private static AboutActivity about() {
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        mine.findViewById(R.id.tv_about).performClick();
        return Robolectric.buildActivity(AboutActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get();
    }

    /** A newer version on the cloud is offered, downloaded into Download and handed to the installer. */
    @Test
    public void newerVersionIsDownloadedAndInstalled() throws Exception {
        java.nio.file.Path storage = dir.newFolder("sdcard").toPath(); // as on a phone: Download lies in external storage
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        // FileProvider keeps its roots in a static map that would outlive an earlier test's app and storage.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        byte[] apk = offer("2.0.0");
        AboutActivity about = about();
        assertEquals(View.VISIBLE, about.findViewById(R.id.update_ship_iv).getVisibility());
        about.findViewById(R.id.settings_version_lay).performClick();
        UpdateDialog2 dialog = (UpdateDialog2) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.tv_version_name)).getText().toString().endsWith("2.0.0"));
        assertEquals("新版本大小：0.3M", ((TextView) dialog.findViewById(R.id.tv_apk_size)).getText().toString());
        dialog.findViewById(R.id.tv_update_ok).performClick();

        Intent[] install = new Intent[1];
        until(() -> (install[0] = shadowOf(about).getNextStartedActivity()) != null
                && !install[0].getAction().endsWith("REQUEST_PERMISSIONS")); // the screen asked for CALL_PHONE first
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals("content://com.welnetra.common.fileprovider/download/update.apk", install[0].getData().toString());
        assertArrayEquals(apk, Files.readAllBytes(about.upgradeHelper.apkFile.toPath()));
        assertEquals(View.GONE, about.findViewById(R.id.update_ship_iv).getVisibility());
    }

    /** The drawer's About page, its newer version's download started: the main screen, to be left or not. */
    private static ActivityController<MainActivity> drawerDownload() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).create().start().postCreate(null).resume();
        TabLayout homeTabs = main.get().findViewById(R.id.tab_layout);
        until(() -> homeTabs.getTabCount() == 2); // the home page has loaded
        main.get().onItemClick(main.get().menuListView, null, 1, 1);
        main.get().getSupportFragmentManager().executePendingTransactions();
        main.get().aboutFragment.getView().findViewById(R.id.settings_version_lay).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_update_ok).performClick();
        return main;
    }

    /** The drawer's About page, left while the newer version downloads: the download completes and says so. */
    @Test
    public void drawerDownloadCompletesAfterThePageIsLeft() throws Exception {
        cloud.login("13800009903");
        offer("2.0.0");
        ActivityController<MainActivity> main = drawerDownload();
        main.pause().stop().destroy();

        until(() -> main.get().getString(R.string.The_download_is_complete).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A package the cloud no longer has, from the drawer's About page: the progress closes and the user is told. */
    @Test
    public void drawerFailedDownloadIsReported() throws Exception {
        cloud.login("13800009904");
        offer("2.0.0");
        new File(dir.getRoot(), "app-2.0.0.apk").delete();
        ActivityController<MainActivity> main = drawerDownload();
        Dialog progress = ShadowDialog.getLatestDialog();

        until(() -> main.get().getString(R.string.upgrade_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(progress.isShowing());
    }

    /** The installed version offered again: no badge, and the version row says it is the latest. */
    @Test
    public void sameVersionIsTheLatest() throws Exception {
        offer("1.0.0");
        AboutActivity about = about();
        assertEquals(View.GONE, about.findViewById(R.id.update_ship_iv).getVisibility());
        about.findViewById(R.id.settings_version_lay).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        LinearLayout popup = (LinearLayout) ShadowToast.getLatestToast().getView();
        assertEquals(about.getString(R.string.Is_the_latest_version), ((TextView) popup.getChildAt(1)).getText().toString());
    }

    /** A package the cloud no longer has: the download fails and the user is told so. */
    @Test
    public void failedDownloadIsReported() throws Exception {
        offer("2.0.0");
        new File(dir.getRoot(), "app-2.0.0.apk").delete();
        AboutActivity about = about();
        about.findViewById(R.id.settings_version_lay).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_update_ok).performClick();

        until(() -> ShadowToast.getLatestToast() != null);
        LinearLayout popup = (LinearLayout) ShadowToast.getLatestToast().getView();
        assertEquals(about.getString(R.string.upgrade_fail), ((TextView) popup.getChildAt(1)).getText().toString());
        assertEquals(null, shadowOf(about).getNextStartedActivity().getData()); // the permission request only: no installer
    }
}
