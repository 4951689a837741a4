/*
 * Shows the live channels of a multi-channel recorder device in a paged player. initView reads the
 * DeviceBean extra and wires up the presenter, the pager listener and the page indicator. loadData
 * then checks the camera id and asks the presenter to connect. The activity is itself the
 * LinkCallback: success builds one PlayItem per channel from the link result and starts page 0 in
 * four-view mode, while fail shows a toast. Page swipes, the one/four view buttons and leaving the
 * screen all act through playerLayout, and pageIndicator is refreshed after each change so it
 * matches the layout's current page and page count.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.PageIndicatorView;
import com.welnetra.common.widget.avlib.player.NVRPlayerLayout;

import sdk.media.core.model.LinkResult;
import sdk.media.core.callback.LinkCallback;
import app.deviceinfo.presenter.DeviceInfoPresenter;
import app.device.model.DeviceBean;
import modules.app.core.widget.player.channel.PlayItem;

import java.util.ArrayList;

public class NVRInfoActivity extends BaseActivity implements ViewPager.OnPageChangeListener, DeviceInfoPresenter.PresenterListener, LinkCallback<LinkResult> {

    public NVRPlayerLayout playerLayout;
    public DeviceBean cameraInfo;
    public DeviceInfoPresenter deviceController;
    /**
     * Per-channel play flags as characters, indexed by channel number; only '1' marks a channel to
     * play.
     */
    public String channelPlayStates;
    /**
     * Upper bound of the channel loop in showPlayers; each index from 0 to channelCount - 1
     * becomes one PlayItem.
     */
    public int channelCount = 0;
    public PageIndicatorView pageIndicator;
    public ArrayList<PlayItem> playItems;

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The indicator is synced first, then closeAll and playAll are called for the same
        // selected page, in that order.
        pageIndicator.setData(position, playerLayout.getPageNumber());
        playerLayout.closeAll(position);
        playerLayout.playAll(position);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_nvr_info;
    }

    public final void initNavBar() {
        CommonNavBar navBar = viewFinder.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back,
                R.drawable.select_btn_device_info_setting, getString(R.string.device_play));
        navBar.setOnNavBarClick(this::onNavBarClick);
    }


    @Override
    public void loadData() {
        // Relies on initView having already set cameraInfo and deviceController; a missing bean or
        // an empty id logs a message and closes the screen instead of connecting.
        if (cameraInfo == null || TextUtils.isEmpty(cameraInfo.getCameraId())) {
            logMessage("参数错误");
            finish();
            return;
        }
        // The loading indicator stays up until success or fail calls dismissLoading.
        showLoading();
        deviceController.connect(cameraInfo.getCameraId());
    }

    @Override
    public void initView() {
        initNavBar();
        // The bean comes from the intent extra keyed "intent_string" and may be null; loadData
        // checks for that before using it.
        cameraInfo = (DeviceBean) getIntent().getSerializableExtra("intent_string");
        playerLayout = viewFinder.getView(R.id.NVRInfo_PlayerLayout);
        deviceController = new DeviceInfoPresenter(this);
        pageIndicator = viewFinder.getView(R.id.pageIndex);
        playerLayout.addOnPageChangeListener(this);
        // Starts the indicator at page 0 with whatever page count the layout reports before any
        // channels are loaded.
        pageIndicator.setData(0, playerLayout.getPageNumber());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.oneTv) {
            // Returns early when the layout is already in single view, so the current streams are
            // not restarted; the fourTv branch does the same for four-view.
            if (playerLayout.getVideoNumber() == NVRPlayerLayout.VideoNumber.ONE) {
                return;
            }
            playerLayout.setVideoNumber(NVRPlayerLayout.VideoNumber.ONE);
            // The indicator is set after setVideoNumber, so the page count it reads from the
            // layout reflects the new mode.
            pageIndicator.setData(playerLayout.getCurrentPage(), playerLayout.getPageNumber());
            playerLayout.setCurrentItem(playerLayout.getCurrentPage());
            playerLayout.playAll(playerLayout.getCurrentPage());
        } else if (id == R.id.fourTv) {
            if (playerLayout.getVideoNumber() == NVRPlayerLayout.VideoNumber.FOUR) {
                return;
            }
            playerLayout.setVideoNumber(NVRPlayerLayout.VideoNumber.FOUR);
            pageIndicator.setData(playerLayout.getCurrentPage(), playerLayout.getPageNumber());
            playerLayout.setCurrentItem(playerLayout.getCurrentPage());
            playerLayout.playAll(playerLayout.getCurrentPage());
        }
    }

    private void onNavBarClick(CommonNavBar.NavAction action) {
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            // The back action closes all streams before finishing; the settings action instead
            // passes the same DeviceBean under "intent_bean".
            playerLayout.closeAll();
            finish();
        } else if (action == CommonNavBar.NavAction.RIGHT_FIRST) {
            Intent intent = new Intent(this, CameraSettingsActivity.class);
            intent.putExtra("intent_bean", cameraInfo);
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        playerLayout.closeAll();
        finish();
    }

    @Override
    public void fail(long code, String msg) {
        // A callback that arrives after the screen has started finishing is ignored, so no dialog
        // or toast is touched.
        if (isFinishing()) {
            return;
        }
        dismissLoading();
        // runOnUiThread runs the toast at once when already on the UI thread and posts it
        // otherwise.
        runOnUiThread(this::showVideoInitError);
    }


    @Override
    public void success(LinkResult result) {
        if (isFinishing()) {
            return;
        }
        dismissLoading();
        runOnUiThread(() -> showPlayers(result));
    }

    private void showVideoInitError() {
        showToast("初始化视频失败，请稍后再试");
    }

    /**
     * Every item shares the link handler and direct flag from the result, plus the device id and
     * type. If channelPlayStates is null or shorter than the channel index, charAt throws and the
     * catch keeps '0'. For example, "10" with four channels plays channel 0 only.
     */
    private void showPlayers(LinkResult result) {
        playItems = new ArrayList<>();
        for (int i = 0; i < channelCount; i++) {
            PlayItem item = new PlayItem();
            item.setLinkHandler(result.getLinkHandler());
            item.setDeviceUUID(cameraInfo.getCameraId());
            item.setDirect(result.isDirect());
            item.setDeviceType(cameraInfo.getDeviceType());
            item.setChanel(i);
            char state = '0';
            try {
                state = channelPlayStates.charAt(i);
            } catch (Exception e) {
                // missing state: channel is not played
            }
            item.setIsPlay('1' == state);
            playItems.add(item);
        }
        // Items are handed to the layout before four-view is chosen and page 0 is started; the
        // indicator is then reset to page 0.
        playerLayout.maxNum(playItems);
        playerLayout.setVideoNumber(NVRPlayerLayout.VideoNumber.FOUR);
        playerLayout.playAll(0);
        pageIndicator.setData(0, playerLayout.getPageNumber());
    }
}
