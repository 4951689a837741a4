/*
 * Gets JPush wake-up callbacks and simply hands each one to the superclass.
 */
package com.welnetra.common.broadcast;

import cn.jpush.android.service.WakedResultReceiver;

/**
 * 应用被JPush唤醒时调用
 */
public class MyWakedResultReceiver extends WakedResultReceiver {

    @Override
    public void onWake(int type) {
        super.onWake(type);
    }
}
