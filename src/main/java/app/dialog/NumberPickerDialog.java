/*
 * Shows a centered wheel-picker dialog and reports the chosen wheel item to a listener when the
 * done button is pressed. onCreate sets the layout and then calls setupViews, which finds the
 * wheel and buttons, wires the clicks and sizes the window. Because sizing happens only there,
 * setSize must be called before the dialog is first shown for a custom size to take effect.
 * Cancel, done or a touch outside the dialog closes it.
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

import app.device.util.DensityUtil;

public class NumberPickerDialog extends Dialog implements View.OnClickListener {
    public NumberSelectListener selectListener;
    public Context context;
    public LoopView wheelView;
    /**
     * A zero in either dimension means the screen-based default computed in setupViews is used
     * instead.
     */
    public int selectedWidth;
    public int selectedHeight;

    public NumberPickerDialog(Context context) {
        super(context, R.style.Base_Custome_Dialog);
        this.context = context;
    }

    public final void setupViews() {
        wheelView = findViewById(R.id.loopView_sum);
        wheelView.setWheelStyle(8);
        wheelView.setCurrentPosition(1);
        findViewById(R.id.btn_canlce).setOnClickListener(this);
        findViewById(R.id.btn_done).setOnClickListener(this);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        this.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams p = window.getAttributes();
        if (selectedWidth != 0) {
            p.width = selectedWidth;
        } else {
            // Default width is the screen width less 28dp in pixels; at a density of 3 on a 1080px
            // screen that is 1080 - 84 = 996.
            p.width = DensityUtil.getScreenWidth(context) - DensityUtil.dip2px(context, 28f);
        }
        if (selectedHeight != 0) {
            p.height = selectedHeight;
        } else {
            // Default height is half the screen height, truncated to int; a 1920px screen gives
            // 960.
            p.height = (int) (DensityUtil.getScreenHeight(context) * 0.5);
        }
        window.setAttributes(p);
    }

    public void setSelectListener(NumberSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public void setSize(int width, int height) {
        this.selectedWidth = width;
        this.selectedHeight = height;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_canlce) {
            dismiss();
        } else if (v.getId() == R.id.btn_done) {
            if (this.selectListener != null) {
                // Sends the wheel's selected item and then dismisses; with no listener set, the
                // dialog just closes.
                this.selectListener.onNumberSelected(wheelView.getSelectedItem());
            }
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_bottom_num);
        setupViews();
    }

    public interface NumberSelectListener {
        void onNumberSelected(int position);
    }
}
