/*
 * Shows the cameras passed in the intent as a four-per-page grid of video players and ties
 * playback to the visible page and the activity lifecycle. initParams filters the list and starts
 * a pool-thread load of stored passwords into a synchronized map, which initViews hands to the
 * player layout. The layout reports passwords back through onDevicePwdRequest, which writes them
 * to the database on the pool thread. Page changes, resume and a network-success event replay the
 * current page, while pause, stop, back and a network-failure event close players.
 */
package com.welnetra.common.ui.activity;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.widget.avlib.player.GridPlayerLayout;
import com.welnetra.common.widget.avlib.player.PureVideoPlayer;

import app.database.DevicePwdDao;
import app.device.model.DeviceBean;
import app.device.model.DeviceModel;
import app.task.ThreadPool;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.DateUtils;
import app.frame.core.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DeviceInfoGridActivity extends BaseActivity implements ViewPager.OnPageChangeListener, PureVideoPlayer.DevicePwdListener {
    public int currentPage;
    public GridPlayerLayout playerLayout;
    public ArrayList<DeviceBean> cameras = new ArrayList<>();
    public DevicePwdDao pwdManager;
    /**
     * Synchronized because the pool thread fills it while the player layout may already be reading
     * it on the main thread.
     */
    public Map<String, Map<String, Object>> pwdList = Collections.synchronizedMap(new HashMap<>());
    public boolean controlsVisible = false;
    public boolean firstResume = true;
    public Handler handler = new Handler();
    /**
     * Posted 3000 ms after the top layout is hidden; it calls setControlsVisible(true), which
     * shows the layout again.
     */
    public Runnable hideControlsTask = () -> hideControls();

    private boolean onTouchControls(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            setControlsVisible(!controlsVisible);
        }
        // Returns false so the touch is not consumed and the view still handles the event itself.
        return false;
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.topBack) {
            onBackPressed();
        }
    }

    private void hideControls() {
        setControlsVisible(true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_device_info_grid;
    }

    @Override
    public void initParams() {
        super.initParams();
        setScreenOrientationPort();
        ArrayList<DeviceBean> list = (ArrayList<DeviceBean>) getIntent().getSerializableExtra("intent_bean");
        for (DeviceBean item : list) {
            // S1 devices are left out of the grid.
            if (!DeviceModel.S1.equals(item.getDeviceType())) {
                cameras.add(item);
            }
        }
        pwdManager = new DevicePwdDao(BaseContext.instance);
        // Read on a pool thread into the map that initViews hands to the player layout.
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // 从数据库中读取设备密码
                pwdList.putAll(pwdManager.getAllDevicePwds());
            }
        });
    }

    @Override
    public void initData() {

    }

    @Override
    public void initViews() {
        ViewFinder.setText(R.id.topTitle, "" + DateUtils.getYear() + "/" + DateUtils.getMonth() + "/" + DateUtils.getDay());
        ViewFinder.setOnClickListener(R.id.topBack, this);
        setControlsVisible(false);
        playerLayout = ViewFinder.getView(R.id.NVRInfo_PlayerLayout);
        playerLayout.addOnPageChangeListener(this);
        playerLayout.maxNum(cameras);
        playerLayout.setPWDList(pwdList);
        playerLayout.setPwdListener(this);
        ViewFinder.getView(R.id.devices_info_activity).setOnTouchListener((v, event) -> onTouchControls(v, event));
        // Initial playback of page 0 in four-view mode runs 100 ms after initViews; onResume skips
        // its first call, so this is the only start on launch.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                playerLayout.setVideoNumber(GridPlayerLayout.VideoNumber.FOUR);
                playerLayout.playAll(0, false);
            }
        },100);
    }

    public void setControlsVisible(boolean visible) {
        controlsVisible = visible;
        ViewFinder.setGone(R.id.topLayout, !visible);
        handler.removeCallbacks(hideControlsTask);
        // Cancels any earlier hide task and, only when hiding, schedules the 3-second task anew,
        // so repeated toggles leave at most one pending.
        if (!visible) handler.postDelayed(hideControlsTask, 3000);
    }

    @Override
    public void onEvent(ApiResponse event) {
        super.onEvent(event);
        // Network events are ignored while paused, so playback restarts only from onResume.
        if(paused)return;
        if ("NetWorkStateSucc".equals(event.getTaskId())) {
            playerLayout.playAll(currentPage,true);
        }else if ("NetWorkStateFail".equals(event.getTaskId())) {
            // Losing the network reuses onStop, which closes every player.
            onStop();
        }
    }

    @Override
    public void onDevicePwdRequest(DeviceBean camera, String password) {
        if (isFinishing()) {
            return;
        }
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // 如果数据库中已存在该设备，则更新密码，否则保存密码
                if (pwdManager.hasDevice(camera.getCameraId())) {
                    // Existing records get a password update in a column chosen by the share flag:
                    // isFirstColumn for shared ("1") cameras, isChangePwdColumn otherwise.
                    Logger.d("更新密码；；；" + pwdManager.updateDevicePwd(camera.getCameraId(), password, "1".equals(camera.getShare()) ? pwdManager.isFirstColumn : pwdManager.isChangePwdColumn, "0"));
                } else {
                    // New records store the station id only for RA2 types and an empty id
                    // otherwise.
                    pwdManager.saveDevicePwd("RA2".equals(camera.getTypeId()) ? camera.getStationId() : "", camera.getCameraId(), password, 0);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        playerLayout.closeAll();
        ThreadPool.shutdown();
        finish();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        playerLayout.closeAll(position);
        playerLayout.playAll(position, false);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPause() {
        super.onPause();
        playerLayout.closeAll(currentPage);
        paused = true;
    }
    public boolean paused;
    @Override
    public void onResume() {
        super.onResume();
        if (cameras.size() <= 0) {
            return;
        }
        paused= false;
        // The first resume is skipped because the delayed start in initViews begins playback.
        if(!firstResume){
            playerLayout.playAll(currentPage, false);
        }
        firstResume = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        playerLayout.closeAll();
    }

}
