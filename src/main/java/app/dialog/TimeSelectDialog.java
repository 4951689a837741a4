/*
 * Bottom dialog with start and end hour/minute wheels that reports all four selections, with the
 * caller's key, to a TimeSelectListener. onCreate inflates the layout, then initViews sets wheel
 * styles, starting positions from initHour/initMinute or the current time, and the window size.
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

import java.util.Calendar;

//定时选择弹窗
public class TimeSelectDialog extends Dialog implements View.OnClickListener {
    public Context context;
    public LoopView startHourWheel, startMinuteWheel, endHourWheel, endMinuteWheel;
    public TimeSelectListener listener;
    /**
     * Starting positions for all four wheels; -1 means use the current clock time. Read only in
     * initViews, so set them before creation.
     */
    public int initHour = -1, initMinute = -1;
    public String key;


    public TimeSelectDialog(Context context, String key) {
        super(context, R.style.Base_Custome_Dialog);
        this.context = context;
        this.key = key;
    }

    public final void initViews() {
        startHourWheel = findViewById(R.id.start_hour);
        startMinuteWheel = findViewById(R.id.start_second);
        endHourWheel = findViewById(R.id.end_hour);
        endMinuteWheel = findViewById(R.id.end_second);
        startHourWheel.setWheelStyle(1);
        startMinuteWheel.setWheelStyle(2);
        endHourWheel.setWheelStyle(1);
        endMinuteWheel.setWheelStyle(2);
        Calendar cal = Calendar.getInstance();

        // Start and end wheels get the same starting pair; at 14:05 with both fields -1, each hour
        // wheel starts at position 14 and each minute wheel at 5. initHour and initMinute fall
        // back independently.
        startHourWheel.setCurrentPosition(-1 == initHour ? cal.get(Calendar.HOUR_OF_DAY) : initHour);
        startMinuteWheel.setCurrentPosition(-1 == initMinute ? cal.get(Calendar.MINUTE) : initMinute);
        endHourWheel.setCurrentPosition(-1 == initHour ? cal.get(Calendar.HOUR_OF_DAY) : initHour);
        endMinuteWheel.setCurrentPosition(-1 == initMinute ? cal.get(Calendar.MINUTE) : initMinute);

        findViewById(R.id.btn_canlce).setOnClickListener(this);
        findViewById(R.id.btn_done).setOnClickListener(this);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);

        //设置触摸对话框意外的地方取消对话框
        setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Full width, 287 dp tall, anchored to the bottom.
        params.height = ScreenUtil.dpToPx(context, 287);
        window.setAttributes(params);
    }

    public void setListener(TimeSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_canlce) {
            dismiss();
        } else if (v.getId() == R.id.btn_done) {
            if (null != listener) {
                // The four positions are passed in start-hour, start-minute, end-hour, end-minute
                // order, then the dialog closes whether or not a listener is set.
                listener.onTimeSelected(key, startHourWheel.getSelectedItem(), startMinuteWheel.getSelectedItem(), endHourWheel.getSelectedItem(), endMinuteWheel.getSelectedItem());
            }
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_time_sel);
        initViews();
    }

    public interface TimeSelectListener {
        /**
         * Values are wheel positions from getSelectedItem.
         */
        void onTimeSelected(String key, int startHour, int startMinute, int endHour, int endMinute);
    }
}
