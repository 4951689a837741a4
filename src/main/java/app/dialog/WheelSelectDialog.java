/*
 * Centered single-wheel picker with a title and unit label that returns the chosen position and
 * its label to a WheelSelectListener. Setters store configuration in fields that initViews applies
 * during onCreate; the position, style and number-range setters also update the wheel directly
 * once it exists, while title and unit are only read at creation.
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

import app.device.util.DensityUtil;

//数字选择器
public class WheelSelectDialog extends Dialog implements View.OnClickListener {
    public Context context;
    public LoopView wheel;
    public WheelSelectListener listener;
    /**
     * currentPosition starts at 1; wheelStyle 16 marks the number-range mode set by setNumStyle;
     * width and height of 0 select the default sizes.
     */
    public int currentPosition = 1, wheelStyle, width, height;
    public String title, unit;
    public float numStart, numEnd, numStep;

    public WheelSelectDialog(Context context) {
        this(context, R.style.Base_Custome_Dialog);
    }

    public WheelSelectDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public final void initViews() {
        wheel = findViewById(R.id.loopView_sum);
        // Style 16 builds the items from numStart, numEnd and numStep; any other value is passed
        // to setWheelStyle as is.
        if (16 == wheelStyle) {
            wheel.setWheelNumStyle(numStart, numEnd, numStep);
        } else {
            wheel.setWheelStyle(wheelStyle);
        }
        wheel.setCurrentPosition(currentPosition);
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(title);
        TextView tvUnit = findViewById(R.id.tv_unit);
        tvUnit.setText(unit);
        findViewById(R.id.btn_canlce).setOnClickListener(this);
        findViewById(R.id.btn_done).setOnClickListener(this);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams params = window.getAttributes();
        if (width != 0) {
            params.width = width;
        } else {
            params.width = DensityUtil.screenWidth(context) - DensityUtil.dpToPx(context, 28);
        }
        if (height != 0) {
            params.height = height;
        } else {
            // Default height is half the screen, e.g. 2340 px gives 1170 px.
            params.height = (int) (DensityUtil.screenHeight(context) * 0.5);
        }
        window.setAttributes(params);
    }

    public void setPosition(int position) {
        this.currentPosition = position;
        if (null != wheel) {
            wheel.setCurrentPosition(currentPosition);
        }
    }

    public void setListener(WheelSelectListener listener) {
        this.listener = listener;
    }

    public void setWheelStyle(int style) {
        this.wheelStyle = style;
        if(null != wheel){
            wheel.setWheelStyle(style);
        }
    }

    /**
     * Takes a String, so it overloads rather than overrides Dialog.setTitle(CharSequence); a
     * String argument picks this one, which only fills the title TextView at creation.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setNumStyle(float start, float end, float step) {
        // Forces style 16 so that initViews, or the live wheel here, uses the numeric range
        // instead of a preset style.
        this.wheelStyle = 16;
        numStart = start;
        numEnd = end;
        numStep = step;
        if (wheel != null) {
            wheel.setWheelNumStyle(numStart, numEnd, numStep);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_canlce) {
            dismiss();
        } else if (v.getId() == R.id.btn_done) {
            if (null != listener) {
                int position = wheel.getSelectedItem();
                // The label comes from the wheel's item at the selected position, so data matches
                // the text shown.
                String data = wheel.items.get(position).getLabel();
                listener.onItemSelected(position, data);
            }
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_base_sel);
        initViews();
    }

    public interface WheelSelectListener {
        void onItemSelected(int position, String data);
    }
}
