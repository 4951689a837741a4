/*
 * Builds and immediately shows a fixed-size, non-cancelable input dialog whose title, hint, input
 * type and button text depend on the type argument. The confirm button hands the raw text and the
 * dialog itself to InputConfirmCallback without dismissing, so the caller decides when to close
 * it. The close button hides the keyboard and dismisses. The keyboard is also hidden on IME send,
 * done or Enter, and on a touch-down outside the window. All of these paths share hideKeyboard
 * through the activity and edit text kept in the constructor.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.welnetra.common.R;

import framework.adapter.ViewHelper;
import app.base.core.util.DisplayUtils;
import app.frame.core.util.Logger;

public class AddDeviceDialog extends Dialog {

    public ViewHelper viewHolder;
    public EditText cameraIdEdit;
    public Activity activity;

    public interface InputConfirmCallback {
        void onInputConfirmed(Dialog dialog, String input);
    }

    public AddDeviceDialog(Context context, int type, boolean showHint, InputConfirmCallback callback) {
        super(context, R.style.BaseDialog);
        // The context must be an Activity; it is kept for hideKeyboard, which asks it for the
        // input method service.
        activity = (Activity) context;
        viewHolder = ViewHelper.create(context, R.layout.dialog_add_device);
        setContentView(viewHolder.getRootView());
        getWindow().setGravity(Gravity.CENTER);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Width is written straight into the window attributes: 297 dp on a 3x-density screen
        // gives 891 px.
        getWindow().getAttributes().width = DisplayUtils.dpToPx(context, 297);
        cameraIdEdit = viewHolder.getView(R.id.add_camera_id_edt);

        // 2: password input, 3: manual gateway ID input
        if (2 == type) {
            viewHolder.setTextRes(R.id.title, R.string.camera_input_pwd);
            cameraIdEdit.setHint(R.string.camera_input_pwd);
            // The length filter truncates input past 6 characters, so pasting 8 characters keeps
            // only the first 6.
            cameraIdEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
            cameraIdEdit.setInputType(InputType.TYPE_CLASS_TEXT);
            cameraIdEdit.setHeight(DisplayUtils.dpToPixels(50));
            viewHolder.setTextRes(R.id.add_camera_next_tv, R.string.Common_btn_Sure);

        } else if (3 == type) {
            viewHolder.setTextRes(R.id.title, R.string.manually_enter_gateway_ID);
            cameraIdEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            cameraIdEdit.setHint(R.string.enter_gateway_ID);
            cameraIdEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            cameraIdEdit.setHeight(DisplayUtils.dpToPixels(50));
            viewHolder.setTextRes(R.id.add_camera_next_tv, R.string.camera_scan_id_next);

        }

        // Any type other than 2 or 3 skips both branches and keeps the layout's own title, hint
        // and input settings; the hint line is shown or hidden regardless of type.
        viewHolder.setViewVisible(R.id.hint_text, showHint);
        viewHolder.setOnClickListener(R.id.add_camera_next_tv, (View v) -> onNextClick(callback, v));
        viewHolder.setOnClickListener(R.id.add_device_close, this::onCloseClick);
        cameraIdEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Matches IME send or done, or a hardware Enter on key-down only, so one Enter
                // press hides the keyboard once rather than on both down and up.
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE ||
                        (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && KeyEvent.ACTION_DOWN == event.getAction())) {

                    hideKeyboard(getActivity(AddDeviceDialog.this), getEditText(AddDeviceDialog.this));
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still follows.
                return false;
            }
        });

        // Showing from the constructor means every listener and field above is already in place
        // when the dialog appears, and callers receive an already visible dialog.
        show();
    }

    public static EditText getEditText( AddDeviceDialog dialog) {
        return dialog.cameraIdEdit;
    }


    public static Activity getActivity(AddDeviceDialog dialog) {
        return dialog.activity;
    }


    /**
     * The text is passed as typed, possibly empty; the dialog stays open, and the keyboard is
     * hidden only after the callback returns.
     */
    private void onNextClick(InputConfirmCallback callback, View v) {
        if (null != callback) {
            callback.onInputConfirmed(this, cameraIdEdit.getText().toString());
        }
        hideKeyboard(activity, cameraIdEdit);
    }

    private void onCloseClick(View v) {
        hideKeyboard(activity, cameraIdEdit);
        dismiss();
    }

    /**
     * Hides the soft keyboard for the edit text's window, and does nothing when the input method
     * manager reports no active input.
     */
    public void hideKeyboard(Context mContext,EditText et){
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        Logger.debug("hideKeyboard   imm.isActive() = "+imm.isActive()+"       et.getWindowToken() = "+et.getWindowToken());
        if(imm.isActive()) {
            imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
        }
    }

    /**
     * 判断用户按下的点是否落在Dialog的外面
     */
    public final boolean isOutsideTouch(Context context, MotionEvent event) {
        // Coordinates are relative to the dialog window, so values below zero or beyond the decor
        // size mean outside, with the scaled window touch slop as a margin. With slop 16 and width
        // 800, x = -10 counts as inside, while x = -20 and x = 817 count as outside.
        int x = (int) event.getX();
        int y = (int) event.getY();
        int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        View decorView = this.getWindow().getDecorView();
        return (x < -slop) || (y < -slop)
                || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }

    /**
     * 判断是否需要关闭键盘
     */
    public boolean shouldHideKeyboard(Context context, MotionEvent event) {
        // peekDecorView returns null instead of creating the decor, so no keyboard hiding is
        // attempted before the window has a view.
        return event.getAction() == MotionEvent.ACTION_DOWN  &&
                isOutsideTouch(context, event)&&
                this.getWindow().peekDecorView() != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches that no child view consumed reach here; super is still called so the
        // dialog's own touch handling runs afterwards.
        if (isShowing()&&shouldHideKeyboard(getContext(), event)) {
            hideKeyboard(activity, cameraIdEdit);
        }
        return super.onTouchEvent(event);
    }

}
