/*
 * Generic confirm dialog inflated from a caller-supplied layout, which must contain the ids looked
 * up here. Text is replaced only when the given string is non-empty; otherwise the layout's own
 * text stays. The left button only closes the dialog, while the right one runs the caller's
 * listener first and then closes it. The caller is responsible for showing the dialog.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.welnetra.common.R;

import app.base.core.util.DisplayUtils;
import app.frame.core.util.InputValidator;

public class MessageDialog extends Dialog {

    public MessageDialog(Context context, int layoutResId, String contentStr, String rightStr, View.OnClickListener onClickListener) {
        super(context, R.style.BaseDialog);
        setContentView(layoutResId);
        getWindow().setGravity(Gravity.CENTER);
        setCanceledOnTouchOutside(false);
        // Width is the screen width minus 77.4 dp, leaving a margin on both sides.
        getWindow().getAttributes().width = DisplayUtils.getScreenWidth(context) - DisplayUtils.dpToPx(context, 77.4f);
        TextView content = findViewById(R.id.tv_title);
        TextView leftBtn = findViewById(R.id.tv_content);
        if (null != content && !InputValidator.isEmpty(contentStr))
            content.setText(contentStr);
        if (null != leftBtn && !InputValidator.isEmpty(rightStr))
            leftBtn.setText(rightStr);
        findViewById(R.id.MessageDialog_LeftBtn).setOnClickListener(v -> dismissOnClick(v));
        findViewById(R.id.MessageDialog_RightBtn).setOnClickListener(v -> onRightClick(onClickListener, v));
    }

    private void dismissOnClick(View v) {
        dismiss();
    }

    private void onRightClick(View.OnClickListener onClickListener, View v) {
        // The listener runs before dismiss, so it still sees the dialog showing.
        onClickListener.onClick(v);
        dismiss();
    }
}
