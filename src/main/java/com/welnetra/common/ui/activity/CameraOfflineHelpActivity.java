/*
 * Shows offline-camera help as an HTML-formatted paragraph followed by a tappable reset link.
 * initData writes into helpText, which initView looks up, so initView must run first. Tapping the
 * link opens BrowserActivity with the camera id, a reset_wifi flag and a URL built from a base URL
 * plus the device type's tag. I9MAX devices use their own base URL.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;

import app.device.api.ApiClient2;
import app.device.model.DeviceBean;
import app.device.model.DeviceModel;

public class CameraOfflineHelpActivity extends BaseActivity {
    public CommonNavBar navBar;
    public TextView helpText;
    public DeviceBean bean;

    @Override
    public int getLayoutId() {
        return R.layout.activity_offline_help;
    }

    @Override
    public void initData() {
        // The bean is read here but only used when the link is tapped.
        bean = (DeviceBean)  getIntent().getSerializableExtra("intent_bean");
        String textReset = getString(R.string.camera_offline_help_2);
        ClickableSpan spanReset = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Without a camera id there is no device to send to the browser page, so the tap
                // does nothing.
                if(TextUtils.isEmpty(bean.getCameraId())) return;


                if(DeviceModel.isI9MAX(bean.getDeviceType())) {
                    Intent intent = new Intent(CameraOfflineHelpActivity.this, BrowserActivity.class);
                    intent.putExtra("intent_device_Id", bean.getCameraId());
                    intent.putExtra("reset_wifi", true);
                    // The device tag is appended straight onto the base URL; no separator is added
                    // here.
                    intent.putExtra("intent_string", ApiClient2.getInstance().i9maxResetUrl + bean.getDeviceType().getDeviceTAG());
                    startActivity(intent);
                    return;
                }

                Intent intent = new Intent(CameraOfflineHelpActivity.this, BrowserActivity.class);
                intent.putExtra("intent_device_Id", bean.getCameraId());
                intent.putExtra("reset_wifi", true);
                intent.putExtra("intent_string",ApiClient2.getInstance().resetWifiUrl+ bean.getDeviceType().getDeviceTAG());
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Overrides the default link look with the primary color while keeping the
                // underline.
                ds.setColor(getResources().getColor(R.color.default_colorPrimary));
                ds.setUnderlineText(true);
            }
        };

        SpannableString ssResetText = new SpannableString(textReset);
        // The span runs from 0 to the string's length, so the whole reset sentence is clickable.
        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the link.
        ssResetText.setSpan(spanReset, 0, textReset.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A transparent highlight stops a colored box from being drawn behind the link while it is
        // pressed.
        helpText.setHighlightColor(Color.TRANSPARENT);
        helpText.setText(Html.fromHtml(getResources().getString(R.string.camera_offline_help_1)));

        // append runs after setText, so the link follows the HTML paragraph; a second setText
        // would replace it.
        helpText.append(ssResetText);
        // Without a LinkMovementMethod the TextView does not pass taps to ClickableSpan.
        helpText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void initView() {
        navBar = ViewFinder.getView(R.id.navBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back,0, getString(R.string.camera_offline_help));
        navBar.setOnNavBarClick(this::onNavLeftClick);
        helpText = ViewFinder.getView(R.id.help_tv);
    }

    @Override
    public void onClick(View v) {

    }

    private void onNavLeftClick(CommonNavBar.NavAction action) {
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        }
    }
}
