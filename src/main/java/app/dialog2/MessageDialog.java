/*
 * Shows a centred, 300dp-wide prompt over a LiveRoomActivity with a title and message from the
 * caller. The left keep-watching button only closes the prompt. The right exit-live button closes
 * it and finishes the activity.
 */
package app.dialog2;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.selvomex.live.R;
import com.selvomex.live.activity.LiveRoomActivity;

import app.base.core.util.DisplayUtils;

public class MessageDialog extends Dialog {
    public MessageDialog(LiveRoomActivity context, String title, String message) {
        super(context, R.style.BaseDialog);
        setContentView(R.layout.dialog_message);
        getWindow().setGravity(Gravity.CENTER);
        setCanceledOnTouchOutside(false);
        getWindow().getAttributes().width = DisplayUtils.dp2px(context, 300.0F);
        getWindow().getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;
        TextView tvTitle = findViewById(R.id.MessageDialog_Title);
        // Forced visible, whatever visibility the layout gives the title.
        tvTitle.setVisibility(View.VISIBLE);
        TextView tvMessage = findViewById(R.id.MessageDialog_Content);
        TextView left = findViewById(R.id.MessageDialog_LeftBtn);
        TextView right = findViewById(R.id.MessageDialog_RightBtn);
        tvTitle.setText(title);
        tvMessage.setText(message);
        // Button labels come from string resources, so they follow the device locale.
        left.setText(context.getResources().getString(R.string.keep_watching));
        right.setText(context.getResources().getString(R.string.exit_live));
        left.setOnClickListener(this::onKeepWatchingClick);
        right.setOnClickListener(v -> onExitClick(context, v));
    }

    private void onKeepWatchingClick(View view) {
        dismiss();
    }

    /**
     * Dismisses first and then finishes the host activity, so the live room closes along with the
     * prompt.
     */
    private void onExitClick(LiveRoomActivity context, View view) {
        dismiss();
        context.finish();
    }
}
