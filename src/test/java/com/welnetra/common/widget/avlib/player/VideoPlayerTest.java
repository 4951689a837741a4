package com.welnetra.common.widget.avlib.player;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galsania.avlib.basemedia.MediaControl;
import com.welnetra.common.ui.activity.SplashActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import modules.app.core.widget.player.model.DeviceVideo;
import sdk.media.core.callback.LinkCallback;
import sdk.media.core.model.LinkResult;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        MediaControl.getInstance().unInitialize();
    }

    @Test
    public void snapshotOfLiveStreamGivesAFile() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).get();
        MediaControl.getInstance().initialize(activity.getApplication());
        final LinkResult[] link = new LinkResult[1];
        MediaControl.getInstance().getLinkHandler("CAM-PLAYER", "token", "42", false, new LinkCallback<LinkResult>() {
            @Override
            public void success(LinkResult result) {
                link[0] = result;
            }

            @Override
            public void fail(long code, String message) {
            }
        });
        settle();

        VideoPlayer player = new VideoPlayer(activity);
        DeviceVideo video = new DeviceVideo();
        video.setDeviceUUID("CAM-PLAYER");
        video.setDevicePwd(MediaControl.DEFAULT_DEVICE_PWD);
        video.setLinkHandler(link[0].getLinkHandler());
        player.playVideoByP2P(video, false, false);
        settle();
        assertTrue(player.getIsPlaying());

        player.screenshot(false);
        settle();
        assertTrue(new File(player.getImagePath()).length() > 0);
        player.onVideoStop();
    }
}
