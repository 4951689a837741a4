/*
 * Shows storage details for a device's TF card, passed in as a serialized TfCardInfo, and lets the
 * user format it. initData chooses between two views: a web page when there is no card or its
 * status is "0", and otherwise the size and recording-day figures drawn by showTfInfo. Formatting
 * runs as a chain. The nav bar's right icon opens a confirm dialog, formatTf sends SET_FORMAT_TF,
 * and on success queryFormatStatus polls GET_FORMAT_TF, rescheduling itself through ThreadPool
 * until the device reports a final state. The tfBean field holds the card for all of these steps.
 */
package com.welnetra.common.ui.activity;

import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.CustomWebView;

import app.frame.core.ResultCodes;
import app.frame.core.util.MapUtils;
import core.model.entity.device.TfCardInfo;
import app.device.api.ApiClient2;
import app.device.api.CommandBuilder;
import app.device.util.DialogHelper;
import app.task.ThreadPool;

import java.text.DecimalFormat;

public class TFInfoActivity extends BaseActivity {
    public CommonNavBar navBar;
    public TfCardInfo tfBean;

    @Override
    public void onClick(View v) {

    }

    /**
     * Always gives two decimals, using DecimalFormat's default HALF_EVEN rounding, so 1.5 gives
     * "1.50".
     */
    public static String formatDecimal(double data) {
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        return decimalFormat.format(data);
    }

    /**
     * Needs tfBean to be set, since it reads the device id from it. The loading indicator is
     * dismissed before the result is checked, so it also closes on failure. Only a SUCCESS status
     * starts polling.
     */
    public final void formatTf() {
        showLoading();
        ApiClient2.getInstance().sendCommand("TFInfoActivity", tfBean.getDeviceId(),
            CommandBuilder.build("SET_FORMAT_TF"),
            apiResponse -> {
                dismissLoading();
                ApiClient2.getInstance().handleResponse(apiResponse, status -> {
                    if (status == ResultCodes.ResultStatus.SUCCESS) {
                        queryFormatStatus();
                    } else {
                        showToast(status.getMessage());
                    }
                });
            });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_tfinfo;
    }

    @Override
    public void initView() {
        navBar = viewFinder.getView(R.id.navBar);
        // LEFT_FIRST returns RESULT_OK to the caller. RIGHT_FIRST is the format icon that
        // showTfInfo places, and the format only starts if the user picks the dialog's right-hand
        // button.
        navBar.setOnNavBarClick(navBarItem -> {
            if (navBarItem == CommonNavBar.NavAction.LEFT_FIRST) {
                setResult(RESULT_OK);
                finish();
            } else if (navBarItem == CommonNavBar.NavAction.RIGHT_FIRST) {
                DialogHelper.getInstance().showConfirmDialog(this,
                    getString(R.string.dialog_format_text, getIntent().getStringExtra("intent_string")),
                    getString(R.string.setting_sign_out_cancel), getString(R.string.setting_sign_out_sure),
                    false, result->{
                        if(result== DialogHelper.DialogResult.RIGHT){
                            formatTf();
                        }
                    });
            }
        });
    }

    /**
     * Divides by 1024 in float, so 1536 gives "1.50" and 1000 gives "0.98".
     */
    public final String formatSizeMb(float sizeKb) {
        return formatDecimal(sizeKb / 1024);
    }

    /**
     * The null checks test the parameter, while every size is read from the tfBean field. Passing
     * null, as queryFormatStatus does after a format, therefore sets the used-size text, both
     * progress values and recordDay to 0, while the totals still come from the field. Sizes are
     * strings parsed with Integer.valueOf, which throws NumberFormatException on non-numeric text.
     */
    public final void showTfInfo(TfCardInfo tfBean) {
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, R.drawable.nav_icon_formatting_n, getString(R.string.tf_info_title));
        viewFinder.setVisible(R.id.cameraTFInfoWV, false);
        viewFinder.setVisible(R.id.tfInfo, true);
        // The ternary mixes an int and a String, so the null case shows "0" with no decimals.
        viewFinder.setText(R.id.tf_record_size,
            (tfBean == null ? 0 : formatSizeMb(Integer.valueOf(this.tfBean.getTfTotalSize())-Integer.valueOf(this.tfBean.getTfFreeSize())))+"");
        viewFinder.setText(R.id.tf_size,
            ""+formatSizeMb(Integer.valueOf(this.tfBean.getTfTotalSize())));

            viewFinder.setMax(R.id.tf_size_bar, Integer.valueOf(this.tfBean.getTfTotalSize()));
            viewFinder.setProgress(R.id.tf_size_bar,
                tfBean == null ? 0 : (Integer.valueOf(this.tfBean.getTfTotalSize())-Integer.valueOf(this.tfBean.getTfFreeSize())));


        // 按固定码率估算录像天数
        int allDay = Math.round(Integer.valueOf(this.tfBean.getTfTotalSize()) * 8L * 1024 / 700 / 3600 / 24);
        // With a total of 1,000,000: multiplying by 8 and 1024 gives 8,192,000,000, dividing by
        // 700 gives 11,702,857, by 3600 gives 3250 and by 24 gives 135. The long divisions
        // truncate at each step, so Math.round only turns the result into an int. allDay above
        // uses the same steps on the total alone.
        int recordDay =  tfBean == null
                ? 0 : Math.round((Integer.valueOf(this.tfBean.getTfTotalSize())
                -Integer.valueOf(this.tfBean.getTfFreeSize())) * 8L * 1024 / 700 / 3600 / 24);
        viewFinder.setText(R.id.tf_record_time,
            "" + recordDay);
        viewFinder.setText(R.id.tf_time,
            "" + allDay);


            // allDay is the bar's maximum, so the day bar fills in the same proportion as used
            // space over total, apart from truncation.
            viewFinder.setMax(R.id.tf_time_bar, allDay);
            viewFinder.setProgress(R.id.tf_time_bar, tfBean == null ? 0 : recordDay);

    }

    /**
     * Without a card, 0 is passed in place of the format icon, the info panel is hidden and the
     * web view loads ApiClient2's webUrl instead.
     */
    public void showTfContent(boolean hasTfCard) {
        if (!hasTfCard) {
            navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.tf_info_title));
            viewFinder.setVisible(R.id.cameraTFInfoWV, true);
            viewFinder.setVisible(R.id.tfInfo, false);

            CustomWebView customWebView = viewFinder.getView(R.id.cameraTFInfoWV);
            customWebView.setOnWebViewListener(this, null);
            customWebView.loadUrl(ApiClient2.getInstance().webUrl);
        } else {
            showTfInfo(tfBean);
        }
    }

    @Override
    public void initData() {
        // A missing extra leaves tfBean null, which takes the no-card path, so the size code is
        // not reached from here with a null field.
        tfBean = (TfCardInfo) getIntent().getSerializableExtra("intent_bean");
        if (tfBean ==
            null || "0".equals(tfBean.getTfStatus())) {
            showTfContent(false);
        } else {
            showTfContent(true);
        }
    }

    public final void queryFormatStatus() {
        ApiClient2.getInstance().queryCommand("TFInfoActivity", tfBean.getDeviceId(),
            CommandBuilder.build("GET_FORMAT_TF"),
            apiResponse -> ApiClient2.getInstance().handleResponse(apiResponse, status -> runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Runs on the UI thread because it shows toasts and updates views. A
                    // format_status of 1 keeps polling: the pool is started and this method is
                    // scheduled again after 1000. Values 0 and 3 stop the pool with a message, and
                    // 2 stops it and redraws the card figures. Any other value neither stops the
                    // pool nor schedules another query.
                    if (status == ResultCodes.ResultStatus.SUCCESS) {
                        String format_status = MapUtils.getValue(apiResponse.getResultMap(), "format_status");
                        if (Integer.valueOf(format_status) == 0) {
                            showToast(getString(R.string.tf_format_not_start));
                            ThreadPool.stop();
                        } else if (1 == Integer.valueOf(format_status)) {
                            showToast(getString(R.string.tf_start_format_ing));
                            ThreadPool.start();
                            ThreadPool.schedule(()->{queryFormatStatus();},1000);
                        } else if (3 == Integer.valueOf(format_status)) {
                            showToast(getString(R.string.tf_start_fail));
                            ThreadPool.stop();
                        } else if (2 == Integer.valueOf(format_status)) {
                            ThreadPool.stop();
                            showTfInfo(null);
                        }
                    } else {
                        showToast(status.getMessage());
                    }

                }
            })));
    }

}
