/*
 * Shows an incoming-call screen for a device, picking its icon from the DEVICE_TYPE extra,
 * vibrating in a repeating pattern and starting the call animation one second after each resume.
 * The call type from the intent_string extra decides the flow: for "CALL" a delayed task opens
 * IntercomActivity by itself three seconds after resume, and for "DOORBELL" an answer button is
 * shown so the user opens it. Hanging up or pausing cancels the pending task, and both paths pass
 * the device id and type on in a DeviceBean.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.widget.CallView;

import app.device.model.DeviceBean;
import app.device.model.DeviceModel;

/**
 * Describe:
 * 门铃呼叫页面
 * 响铃页面
 */

public class CallActivity extends BaseActivity {

    public CallView callView;
    public Vibrator vibrator;//震动
    /**
     * Posts intercomTask on the main thread; it is set to null on hang-up, after which the null
     * checks skip the cancel calls.
     */
    public Handler handler = new Handler();
    public String callType;

    /**
     * Performs the same hand-off as answering: it builds a DeviceBean from the device id and type
     * extras, forwards the call type and finishes this screen.
     */
    public Runnable intercomTask = new Runnable() {

        @Override
        public void run() {

            Intent intent = new Intent(CallActivity.this, IntercomActivity.class);
            DeviceBean deviceBean = new DeviceBean();
            deviceBean.setCameraId(getIntent().getStringExtra("intent_device_Id"));
            deviceBean.setTypeId(getIntent().getStringExtra("DEVICE_TYPE"));
            intent.putExtra("intent_bean", deviceBean);
            intent.putExtra("intent_string", callType);
            startActivity(intent);
            finish();
        }
    };


    @Override
    public int getLayoutId() {
        return R.layout.activity_call;
    }

    @Override
    public void initView() {

        callView = viewFinder.getView(R.id.call_view);

        // The type extra is mapped to a model: B1 gets the doorbell icon, any type isQT2 accepts
        // gets the Q2 icon, and all other types get the lock icon.
        if (DeviceModel.B1 == DeviceModel.getDeveiceType(getIntent().getStringExtra("DEVICE_TYPE"))) {
            //门铃
            callView.setImageRes(R.drawable.call_icon_doorbell);
        } else if (DeviceModel.isQT2(DeviceModel.getDeveiceType(getIntent().getStringExtra("DEVICE_TYPE")))) {
            callView.setImageRes(R.drawable.call_icon_q2);
        } else {
            //锁
            callView.setImageRes(R.drawable.call_icon_lock);
        }
        viewFinder.setClickListener(R.id.tv_call_disconnect, this);
        viewFinder.setClickListener(R.id.call_cont, this);

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Pattern values alternate off and on times in milliseconds, starting with an 800 ms wait;
        // repeat index 1 loops from the first 1000 ms buzz until cancel() in onPause.
        vibrator.vibrate(new long[]{800, 1000, 800, 1000, 800, 1000}, 1);/**VIBRATION_REPEAT**/
        // Depends on callType having been read in initIntentData before this check; only doorbell
        // calls get the answer button.
        if ("DOORBELL".equals(callType)) {
            viewFinder.setVisible(R.id.call_cont, true);
        }
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initIntentData() {
        super.initData();
        setStatusBarColor(R.color.black);
        callType = getIntent().getStringExtra("intent_string");


    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (R.id.tv_call_disconnect == viewId) {
            //挂断电话
            if ("CALL".equals(callType)) {
                if (handler != null) {
                    // Removing the pending task stops the automatic connect from opening the
                    // intercom after the user hung up.
                    handler.removeCallbacks(intercomTask);
                }
                handler = null;
            }
            finish();
        } else if (R.id.call_cont == viewId) {
            //接听
            Intent intent = new Intent(this, IntercomActivity.class);
            DeviceBean deviceBean = new DeviceBean();
            deviceBean.setCameraId(getIntent().getStringExtra("intent_device_Id"));
            deviceBean.setTypeId(getIntent().getStringExtra("DEVICE_TYPE"));
            intent.putExtra("intent_bean", deviceBean);
            intent.putExtra("intent_string", callType);
            startActivity(intent);
            finish();

        }
    }


    private void startCallAnimation() {
        callView.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        vibrator.cancel();
        if (handler != null) {
            handler.removeCallbacks(intercomTask);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        callView.postDelayed(this::startCallAnimation, 1000);
        //开启呼叫连接
        if ("CALL".equals(callType)) {
            // Auto-connects: if the screen is still in front after 3000 ms, intercomTask opens the
            // intercom, otherwise onPause removes it first.
            handler.postDelayed(intercomTask, 3000);
        }


    }


}
