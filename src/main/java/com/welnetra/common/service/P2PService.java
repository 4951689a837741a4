/*
 * Starts or tears down P2P links to cameras from a device list, one intent at a time on an
 * IntentService worker thread. The intent action picks the scene: the app scene handles at most
 * the first ten entries, the main scene handles all entries and can force a reconnect, and the
 * station scene also drops links for state 3. A restart action reinitialises the media SDK and
 * sends an event tagged NetWorkStateSucc.
 */
package com.welnetra.common.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.welnetra.common.app.BaseContext;

import app.frame.core.net.ApiResponse;
import app.device.model.DeviceBean;
import app.device.model.DeviceModel;
import app.device.api.LinkController;

import java.util.ArrayList;

/**
 * 描述：管理P2P设备的连接
 * 区分不同场景的连接，APP场景一次最多连接10个摄像机
 */
public class P2PService extends IntentService {

    public P2PService() {
        super("P2PService");
    }

    /**
     * 启动P2PService
     */
    public static void start(Context context, ArrayList<DeviceBean> list) {
        Intent intent = new Intent(context, P2PService.class);
        intent.setAction("WELNETRA.service.link.APP");
        // start always sends the app-scene action.
        intent.putExtra("list", list);
        context.startService(intent);
    }

    /**
     * 连接列表中的前10个摄像机
     */
    public final void linkAppCameras(ArrayList<DeviceBean> list) {
        int maxCount = 10;
        // The bound is the smaller of size and 10: 15 entries give indexes 0 to 9, 4 entries give
        // 0 to 3. Skipped S1 entries still count toward the ten.
        for (int i = 0; i < ((list.size() < maxCount) ? list.size() : maxCount); i++) {
            DeviceBean deviceBean = list.get(i);
            if (DeviceModel.S1 == deviceBean.getDeviceType()) continue;
            // State 0 drops the camera's link; any other state starts or updates it.
            if ("0".equals(deviceBean.getCameraState())) {
                LinkController.getInstance().destroyLink2(deviceBean.getCameraId());
            } else {
                LinkController.getInstance().startOrUpdateLink(deviceBean.getCameraId());
            }
        }
    }

    /**
     * 连接列表中的所有摄像机
     */
    public final void linkMainCameras(ArrayList<DeviceBean> list, boolean isRefresh) {
        for (DeviceBean deviceBean : list) {
            if (DeviceModel.S1.equals(deviceBean.getDeviceType())) continue;
            if ("0".equals(deviceBean.getCameraState())) {
                LinkController.getInstance().destroyLink2(deviceBean.getCameraId());
            } else {
                // A refresh calls connectLink instead of startOrUpdateLink.
                if (isRefresh) {
                    LinkController.getInstance().connectLink(deviceBean.getCameraId());
                } else {
                    LinkController.getInstance().startOrUpdateLink(deviceBean.getCameraId());
                }
            }
        }
    }

    /**
     * 按状态3或0销毁连接，其余建立连接
     */
    public final void linkStationCameras(ArrayList<DeviceBean> list) {
        for (DeviceBean deviceBean : list) {
            // States 0 and 3 drop the link and all others connect; S1 devices are not skipped
            // here.
            if ("0".equals(deviceBean.getCameraState())
                    || "3".equals(deviceBean.getCameraState())) {
                LinkController.getInstance().destroyLink2(deviceBean.getCameraId());
            } else {
                LinkController.getInstance().connectLink(deviceBean.getCameraId());
            }
        }
    }


    public final void restartP2P() {
        BaseContext.instance.initMediaSdk();
        // An otherwise empty response tagged with this task id is sent through BaseContext.
        ApiResponse event = new ApiResponse();
        event.setTaskId("NetWorkStateSucc");
        BaseContext.instance.sendRequest(event);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // Unknown actions, unInit and resetP2PService do nothing; list extras are cast unchecked.
        if (intent != null) {
            String action = intent.getAction();
            if ("WELNETRA.service.restartP2PService".equals(action)) {
                restartP2P();
            } else if ("WELNETRA.service.link.APP".equals(action)) {
                linkAppCameras((ArrayList<DeviceBean>) intent.getSerializableExtra("list"));
            } else if ("WELNETRA.service.link.MAIN".equals(action)) {
                boolean isRefresh = intent.getBooleanExtra("is_refresh", false);
                linkMainCameras((ArrayList<DeviceBean>) intent.getSerializableExtra("list"), isRefresh);
            } else if ("WELNETRA.service.link.STATION".equals(action)) {
                linkStationCameras((ArrayList<DeviceBean>) intent.getSerializableExtra("list"));
            } else if ("WELNETRA.service.unInit".equals(action)) {
                // 不做处理
            } else if ("WELNETRA.service.resetP2PService".equals(action)) {
                // 不做处理
            }
        }
    }
}
