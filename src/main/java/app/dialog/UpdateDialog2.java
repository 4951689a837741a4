/*
 * Update prompt built from a map of update info. The constructor sets the layout, fills the
 * version, size and HTML release notes from the map's "version", "size" and "msg" entries, and
 * reads the "update" flag. Pressing OK swaps the button area for the progress area and calls the
 * confirm callback. After that the caller pushes download percentages into updateProgress. A
 * callback must be set through setUpdateListener before OK is pressed, since onOkClicked calls it
 * directly.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnetra.common.R;

import app.frame.core.util.InputValidator;
import app.frame.core.util.MapUtils;
import framework.util.ScreenUtils;

import java.util.Map;

public class UpdateDialog2 extends Dialog {

    public ConfirmCallback listener;
    public ProgressBar progressBar;
    public TextView progressText;
    /**
     * Raw value of the map's "update" entry; only "1" changes the dialog, showing the cancel view
     * and blocking cancellation.
     */
    public String updateFlag;
    public LinearLayout progressLayout;
    public RelativeLayout operationLayout;
    public ImageView imageView;
    public TextView cancelView;

    public UpdateDialog2(Context context, Map<String, Object> updateInfo) {
        super(context, R.style.BaseDialog);
        setContentView(R.layout.dialog_update);
        getWindow().setGravity(Gravity.CENTER);
        setCanceledOnTouchOutside(false);
        // The dialog is the screen width less 77.4dp, and the image below gets the same width so
        // it spans the dialog.
        getWindow().getAttributes().width = ScreenUtils.getScreenWidth(context) - ScreenUtils.dip2px(context, 77.4f);

        operationLayout = findViewById(R.id.ll_operation);
        progressLayout = findViewById(R.id.ll_progress);
        imageView = findViewById(R.id.iv_img_dialog);
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(
                ScreenUtils.getScreenWidth(context) - ScreenUtils.dip2px(context, 77.4f),
                RelativeLayout.LayoutParams.WRAP_CONTENT
        ));
        TextView versionName = findViewById(R.id.tv_version_name);
        TextView apkSize = findViewById(R.id.tv_apk_size);
        TextView updateContent = findViewById(R.id.tv_update_content);
        String version = context.getString(R.string.The_latest_version) + MapUtils.getString(updateInfo, "version");
        String size = context.getString(R.string.A_new_version_of_the_size) + MapUtils.getString(updateInfo, "size");
        String msg = MapUtils.getString(updateInfo, "msg");
        versionName.setText(version);
        apkSize.setText(size);
        // The message is parsed as HTML, so markup in "msg" is rendered rather than shown
        // literally.
        updateContent.setText(Html.fromHtml(msg));
        progressBar = findViewById(R.id.progressBar_download);
        progressText = findViewById(R.id.tv_progress);
        updateFlag = MapUtils.getString(updateInfo, "update");
        cancelView = findViewById(R.id.tv_update_cancel);
        findViewById(R.id.tv_update_ok).setOnClickListener(this::onOkClicked);
        cancelView.setOnClickListener(this::onCancelClicked);

        // With no flag, the cancel view keeps its layout visibility and cancelability stays at the
        // dialog default.
        if (InputValidator.isEmpty(updateFlag))
            return;
        if ("1".equals(updateFlag)) {
            cancelView.setVisibility(View.VISIBLE);
            // This blocks back-key dismissal, leaving the now visible cancel view to close the
            // dialog.
            setCancelable(false);
        }
    }

    private void onOkClicked(View v) {
        // Hiding the operation buttons prevents a second confirm while the download runs.
        progressLayout.setVisibility(View.VISIBLE);
        operationLayout.setVisibility(View.GONE);
        listener.onConfirm();
    }

    private void onCancelClicked(View v) {
        dismiss();
    }

    public void setUpdateListener(ConfirmCallback listener) {
        this.listener = listener;
    }

    public void updateProgress(int percent) {
        // Values are ignored until OK has revealed the progress area, and whenever the dialog is
        // not showing; percent 42 sets the bar to 42 and the label to "42%".
        if (progressLayout.getVisibility() == View.VISIBLE && isShowing()) {
            progressBar.setProgress(percent);
            progressText.setText(percent + "%");
        }
    }

    public interface ConfirmCallback {
        void onConfirm();
    }
}
