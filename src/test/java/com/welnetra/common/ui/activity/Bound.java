package com.welnetra.common.ui.activity;

import app.device.model.DeviceBean;
import app.frame.core.util.MapUtils;
import app.run.CloudRule;

/** A device bound to the logged-in user through the cloud as the add-device flow ends, handed on as the device list builds it. */
final class Bound {
    private Bound() {
    }

    static DeviceBean device(CloudRule cloud, String id, String type) throws InterruptedException {
        cloud.call("addCamera", "device_id", id, "device_name", id, "device_type", type);
        for (DeviceBean d : MapUtils.getBeanList(cloud.call("getDeviceList"), "data", DeviceBean.class)) {
            if (id.equals(d.getCameraId())) return d;
        }
        throw new AssertionError("not in the device list: " + id);
    }

    /** The same device with its online state from the cloud, as the live view hands it on. */
    static DeviceBean online(CloudRule cloud, String id, String type) throws InterruptedException {
        DeviceBean d = device(cloud, id, type);
        d.setOnline(String.valueOf(cloud.call("getDeviceStatus", "device_id", id).get("online")));
        return d;
    }
}
