/*
 * Centered hour-and-minute picker that reports a nonzero time to a TimingListener with the
 * caller's key. It follows DelayTimeDialog step for step but uses its own layout, hour wheel style
 * 1 and the onTimingSelected callback.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.welnetra.common.R;
import com.welnetra.common.widget.wheelview.LoopView;

import app.framework.core.util.ScreenUtil;
import app.frame.core.util.ToastUtils;

//插座定时选择弹窗
public class SocketTimingDialog extends Dialog implements View.OnClickListener {
    public Context context;
    public LoopView hourWheel, minuteWheel;
    public TimingListener listener;
    public int defaultHour = -1, defaultMinute = -1;
    /**
     * Caller's tag, returned unchanged in onTimingSelected so the listener can tell which setting
     * was chosen.
     */
    public String key;


    public SocketTimingDialog(Context context, String key) {
        super(context, R.style.Base_Custome_Dialog);
        this.context = context;
        this.key = key;
    }

    public final void initViews() {
        hourWheel = findViewById(R.id.loopView_hour);
        minuteWheel = findViewById(R.id.loopView_second);
        hourWheel.setWheelStyle(1);
        minuteWheel.setWheelStyle(2);
        hourWheel.setCurrentPosition(0);
        // Both wheels start at position 0, which Done refuses, so a selection has to be made.
        minuteWheel.setCurrentPosition(0);

        findViewById(R.id.btn_canlce).setOnClickListener(this);
        findViewById(R.id.btn_done).setOnClickListener(this);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        //设置触摸对话框意外的地方取消对话框
        setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams params = window.getAttributes();
        // Integer division truncates before scaling: 1080 px gives 108 × 9 = 972 px, and so does
        // 1089 px.
        params.width = ScreenUtil.screenWidth(context) / 10 * 9;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    public void setListener(TimingListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_canlce) {
            dismiss();
        } else if (v.getId() == R.id.btn_done) {
            // On positions 0 and 0 a toast is shown and the dialog stays open; otherwise the
            // optional listener gets both positions and the dialog closes.
            if (minuteWheel.getSelectedItem() == 0 && hourWheel.getSelectedItem() == 0) {
                ToastUtils.show("延时时间不能为00:00！");
            } else {
                if (null != listener) {
                    listener.onTimingSelected(key, hourWheel.getSelectedItem(), minuteWheel.getSelectedItem());
                }
                dismiss();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up the wheels and buttons.
        setContentView(R.layout.dialog_socket_timing);
        initViews();
    }

    public interface TimingListener {
        void onTimingSelected(String key, int hour, int minute);
    }
}
