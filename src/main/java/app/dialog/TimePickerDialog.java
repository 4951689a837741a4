/*
 * Bottom sheet with hour and minute wheels whose done button reports the choice through
 * TimeSelectCallback, tagged with the title given at construction. initViews reads selectedHour
 * and selectedMinute in onCreate, so they must be set before the dialog is first shown; -1 means
 * the wheels start at the current time. setUnits touches views bound in onCreate, so the dialog
 * has to be created first.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.welnetra.common.R;
import com.welnetra.common.widget.wheelview.LoopView;

import app.base.core.util.DisplayUtils;

import java.util.Calendar;

public class TimePickerDialog extends Dialog implements View.OnClickListener {

    public Context context;
    public String title;

    public LoopView hourLoop;
    public LoopView minuteLoop;

    public TextView unitOneText;
    public TextView unitTwoText;

    /**
     * -1 is the "no preset" marker that initViews checks.
     */
    public int selectedHour = -1;
    public int selectedMinute = -1;

    public TimeSelectCallback callback;

    public interface TimeSelectCallback{
        void onTimeSelected(String type, int hour, int minute);
    }

    public TimePickerDialog(Context context, String title) {
        super(context, R.style.Base_Custome_Dialog);
        this.context = context;
        this.title = title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_bottom_time);
        initViews();
    }

    public final void initViews() {
        hourLoop = findViewById(R.id.loopView_hour);
        minuteLoop = findViewById(R.id.loopView_second);
        hourLoop.setWheelStyle(1);
        minuteLoop.setWheelStyle(2);

        unitOneText = findViewById(R.id.tv_unit_one);
        unitTwoText = findViewById(R.id.tv_unit_two);

        Calendar calendar = Calendar.getInstance();
        // The value is used directly as the wheel position: at 14:05 with no preset, the wheels
        // start at positions 14 and 5.
        hourLoop.setCurrentPosition(-1==selectedHour?calendar.get(Calendar.HOUR_OF_DAY):selectedHour);
        minuteLoop.setCurrentPosition(-1==selectedMinute?calendar.get(Calendar.MINUTE):selectedMinute);

        findViewById(R.id.btn_canlce).setOnClickListener(this);
        findViewById(R.id.btn_done).setOnClickListener(this);

        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The height is fixed at 287 dp, with the width at full screen.
        int height = DisplayUtils.dpToPx(context, 287);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = height;
        dialogWindow.setAttributes(lp);
    }

    public void setCallback(TimeSelectCallback callback) {
        this.callback = callback;
    }

    public void setUnits(String unit1, String unit2){
        unitOneText.setVisibility(View.VISIBLE);
        unitTwoText.setVisibility(View.VISIBLE);
        unitOneText.setText(unit1);
        unitTwoText.setText(unit2);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_canlce) {
            // Cancel closes the dialog without calling back.
            dismiss();
        } else if (v.getId() == R.id.btn_done) {
            if (null != callback) {
                // The construction-time title is passed as the type argument, and the wheels'
                // selected items are reported as hour and minute.
                callback.onTimeSelected(title, hourLoop.getSelectedItem(), minuteLoop.getSelectedItem());
            }
            dismiss();
        }
    }
}
