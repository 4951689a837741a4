/*
 * Update prompt with a version label, optional HTML release notes and a download progress area;
 * the constructor builds it but does not show it. The buttons report choices through
 * UpdateChoiceCallback, 2 for update and 1 for skip, and callback is used directly, so setCallback
 * must come before the user can tap. The caller switches between the choice buttons and the
 * progress area with showOperation and showProgress, and feeds download progress to
 * updateProgress.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;

import framework.adapter.ViewHelper;
import app.base.core.util.DisplayUtils;
import app.device.util.DialogHelper;

public class UpdateDialog extends Dialog {
    public ViewHelper viewHolder;
    public ProgressBar progressBar;

    public UpdateChoiceCallback callback;

    public interface UpdateChoiceCallback{
        void onUpdateChoice(int choice);
    }

    public UpdateDialog(Context context, String version, String content, int max, boolean canBeIgnored) {
        super(context, R.style.BaseDialog);
        this.viewHolder = ViewHelper.create(context, R.layout.dialog_device_update);
        setContentView(viewHolder.getRootView());
        int width = DisplayUtils.getScreenWidth(context) - DisplayUtils.dpToPx(context, 77.4f);
        // Width is the screen width minus 77.4 dp; the layout helper is given 0 for the other
        // dimension.
        DialogHelper.getInstance().setLayout(this, width, 0);
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        viewHolder.setText(R.id.tv_version_name, BaseContext.instance.getString(R.string.DeviceUpdateDialog_text_01) + version);
        progressBar = viewHolder.getView(R.id.progressBar_download);
        // max sets the progress bar's full scale, which the positions passed to updateProgress are
        // measured against.
        progressBar.setMax(max);

        // Empty notes hide the notes view; otherwise the string is rendered as HTML.
        if (TextUtils.isEmpty(content)) {
            viewHolder.setVisible(R.id.tv_update_content, false);
        } else {
            viewHolder.setText(R.id.tv_update_content, Html.fromHtml(content));
            viewHolder.setVisible(R.id.tv_update_content, true);
        }

        // The skip button and its divider appear only when the update can be ignored.
        viewHolder.setViewVisible(R.id.tv_update_no, canBeIgnored);
        viewHolder.setViewVisible(R.id.v_line, canBeIgnored);
        viewHolder.setOnClickListener(R.id.tv_update_ok, this::onUpdateClick);
        viewHolder.setOnClickListener(R.id.tv_update_no, this::onNoUpdateClick);
        viewHolder.setOnClickListener(R.id.iv_close_dialog, this::onCloseClick);

    }

    private void onUpdateClick(View view) {
        callback.onUpdateChoice(2);
    }

    private void onNoUpdateClick(View view) {
        callback.onUpdateChoice(1);
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    public void showCloseButton(){
        viewHolder.setVisible(R.id.iv_close_dialog, true);
    }

    public void setCallback(UpdateChoiceCallback callback) {
        this.callback = callback;
    }

    public void hideCloseButton() {
        // Does nothing while the dialog is not showing.
        if(isShowing()) {
            viewHolder.setVisible(R.id.iv_close_dialog, false);
        }
    }

    public void showProgress(){
        viewHolder.setVisible(R.id.ll_operation, false);
        viewHolder.setViewVisible(R.id.ll_progress, true);
    }

    public void showOperation(){
        viewHolder.setVisible(R.id.ll_operation, true);
        viewHolder.setVisible(R.id.ll_progress, false);
    }

    public void updateProgress(int progress, int total){
        // Updates happen only while the percentage label is visible and the dialog is showing. The
        // percentage is rounded to a whole number, so 1 of 3 gives "33%" and 50 of 200 gives
        // "25%".
        if (viewHolder.getView(R.id.tv_progress).getVisibility() == View.VISIBLE) {
            if (isShowing()) {
                viewHolder.setProgress(R.id.progressBar_download, progress);
                viewHolder.setText(R.id.tv_progress, String.format("%.0f", (float)progress/total*100) + "%");
            }
        }
    }
}
