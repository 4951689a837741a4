/*
 * Collects a Wi-Fi name and password and passes them to a device, choosing the route by the device
 * model that DeviceBindChecker reports. onResume fills the fields in one of two ways: from the
 * phone's current 2.4 GHz network, or, for non-smart devices on any other network, from the last
 * entry in the WifiPwdDao store. The scan dialog or the system Wi-Fi settings let the user pick
 * another network. On send, onClick checks that the GBK bytes of the user id, SSID and password
 * fit in 70, then sends a SET_WIFI command through ApiClient2 for gateway and G3-series devices,
 * or saves the password and opens the smart-connect or sound-wave screen. The byte-length fields
 * and the saved list are state shared by onResume, the scan callback and onClick.
 */
package com.welnetra.common.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dzs.projectframe.base.ProjectContext;
import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;

import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.ActivityStack;
import app.frame.core.util.ClickGuard;
import app.frame.core.util.InputValidator;
import app.device.model.DeviceModel;
import app.device.api.AccountManager;
import app.device.api.ApiClient2;
import app.device.api.CommandBuilder;
import app.device.api.DeviceBindChecker;
import app.database.WifiPwdDao;
import app.dialog.WifiListDialog;
import app.device.util.AppInfo;
import app.device.util.DialogHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Map;

public class DeviceWifiSetActivity extends BaseActivity {

    public TextView wifiNameView;
    public EditText wifiPwdView;
    public String deviceId;
    public WifiPwdDao wifiHelper;
    /**
     * Rows from WifiPwdDao, keyed by "ssidName". The list is reloaded on every onResume and read
     * by startDeviceConnect to decide between an update and an insert.
     */
    public ArrayList<Map<String, Object>> savedWifiList;
    /**
     * Set only in onRequestPermissionsResult for request 4371. True when any permission was denied
     * or the result array is empty.
     */
    public boolean permissionDenied;
    public boolean isWifiNameExists;   //wifi是否已存在

    /**
     * Added to DEVICE_BYTE_LENGTH and the password byte count for the 70-byte check in onClick.
     */
    public int SSID_BYTE_LENGTH;   //wifi的byte长度
    /**
     * Only set in the 2.4 GHz branch of onResume and in the scan callback. Otherwise it keeps its
     * last value, which starts at 0.
     */
    public int DEVICE_BYTE_LENGTH; //用户ID的byte长度
    public CommonNavBar navBar;

    public DeviceModel deviceType;

    @Override
    public int getLayoutId() {
        return R.layout.activity_device_wifiset;
    }

    @Override
    public void initData() {
        if (deviceType != null) {
            navBar.setTitle(AppContext.getString(deviceType.isResultWifi() ? R.string.Text_DeviceWIFISet_ResetWIFI : R.string.Text_DeviceWIFISet_ConnectWIFI));
        }
    }

    @Override
    public void initView() {
        // Keeps the keyboard open so the user can type the password right away.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        wifiHelper = new WifiPwdDao(this);
        // Device id from the "intent_string" extra. It is used only as the target of the SET_WIFI
        // command in sendWifiConfig.
        deviceId = getIntent().getStringExtra("intent_string");
        // The fields are bound first, as onResume fills them whatever the device type.
        wifiNameView = viewFinder.getView(R.id.et_wifi_name);
        wifiPwdView = viewFinder.getView(R.id.et_wifi_pwd);
        deviceType = DeviceBindChecker.getInstance().getDeviceInfo();
        // With no device type, the nav bar and click listeners are never set up; initData checks
        // deviceType for this reason before it touches navBar.
        if (deviceType == null) {
            logMessage("设备类型为空");
            return;
        }
        navBar = viewFinder.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, R.drawable.select_btn_nav_icon_home, "");
        navBar.setOnNavBarClick(action -> {
            if (action == CommonNavBar.NavAction.LEFT_FIRST) {
                ClickGuard.hideSoftInput(this);
                finish();
            } else if (action == CommonNavBar.NavAction.RIGHT_FIRST) {
                ActivityStack.getInstance().backTo(LearningCenterActivity.class);
            }
        });
        if (DeviceModel.Q2P == deviceType) {
            // Replaces the prompt text before the color span below reads it, so the span also
            // covers the Q2P text.
            viewFinder.setText(R.id.tv_prompt, getString(R.string.q2pro_wifi_support));
        }


        viewFinder.setOnClickListener(R.id.iv_wifi_list, this);
        viewFinder.setOnClickListener(R.id.tv_send_wifi, this);
        viewFinder.setOnCheckedChangeListener(R.id.chk_show_pwd, (buttonView, isChecked) -> {
            wifiPwdView.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
        });
        TextView prompt = viewFinder.getView(R.id.tv_prompt);
        SpannableString spannableString = new SpannableString(prompt.getText().toString());
        // Colors the prompt from character index 13 to the end of the text.
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.default_colorPrimary)), 13, spannableString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        prompt.setText(spannableString);

        String mSpecifiedTxt = getString(R.string.Text_DeviceWIFISet1_tips);
        SpannableString ss = new SpannableString(mSpecifiedTxt);
        ClickableLinkSpan linkSpan = new ClickableLinkSpan(v -> openBrowser());
        // Only the last four characters of the tip become the clickable link that opens the help
        // page; the next span gives them the primary color.
        ss.setSpan(linkSpan, mSpecifiedTxt.length() - 4, mSpecifiedTxt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.default_colorPrimary)), mSpecifiedTxt.length() - 4, mSpecifiedTxt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        viewFinder.setText(R.id.tv_help, ss);
        ((TextView) viewFinder.getView(R.id.tv_help)).setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 自动加链接跳转并自动修改颜色
     */
    public class ClickableLinkSpan extends ClickableSpan {

        public final View.OnClickListener clickListener;

        public ClickableLinkSpan(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onClick(View widget) {
            this.clickListener.onClick(widget);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Sets only the text color and does not call super, so the default underline and link
            // color of ClickableSpan are not applied.
            ds.setColor(getResources().getColor(R.color.second_text_color));
        }
    }

    public final void openBrowser() {
        Intent intent = new Intent(this, BrowserActivity.class);
        // Opens BrowserActivity at the helpUrl held by the ApiClient2 singleton, passed under the
        // same "intent_string" key this screen reads.
        intent.putExtra("intent_string", ApiClient2.getInstance().helpUrl);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Starts empty so that, if GBK encoding fails, the password adds 0 bytes to the length
        // check.
        byte[] bytes = new byte[0];
        if (id == R.id.iv_wifi_list) {
            if (!ClickGuard.isWifiConnected(this)) {
                showToast(getString(R.string.wifi_connect_fail));
                return;
            }
            // Request code 4371 is matched in onRequestPermissionsResult, which makes the same
            // smart-or-scan choice once the permissions are granted.
            if (!checkPermissions(4371, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
                return;
            }
            if (DeviceModel.isSmart(deviceType)) {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            } else {
                showScanDialog();
            }

        } else if (id == R.id.tv_send_wifi) {

            try {
                bytes = wifiPwdView.getText().toString().getBytes("GBK");
                if (InputValidator.containsChinese(wifiNameView.getText().toString())) {
                    // A name containing Chinese counts at twice its GBK length. For example, a
                    // name made of one Chinese character is 2 GBK bytes, counted as 4; "Home"
                    // counts as 4.
                    SSID_BYTE_LENGTH = wifiNameView.getText().toString().getBytes("GBK").length * 2;
                } else {
                    SSID_BYTE_LENGTH = wifiNameView.getText().toString().getBytes("GBK").length;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            if (InputValidator.isEmpty(wifiNameView.getText())) {
                showToastRes(R.string.wifi_name_empty);
                return;
            }

            // Example: user id "12345" (5 bytes), SSID "Home" (4) and a 60-byte password give 69
            // and pass; a 62-byte password gives 71 and is refused.
            if (DEVICE_BYTE_LENGTH + SSID_BYTE_LENGTH + bytes.length > 70) {
                showToastRes(R.string.wifi_name_pwd_too_long);
                return;
            }
            if (DeviceModel.isGateway(deviceType) || DeviceModel.isG3Series(deviceType)) {
                // Both values are trimmed here, while startDeviceConnect passes the field text as
                // typed.
                sendWifiConfig(wifiNameView.getText().toString().trim(), wifiPwdView.getText().toString().trim());
            } else if ("G3".equals(deviceType.getDeviceTAG())) {

            } else {
                startDeviceConnect();
            }
        }
    }

    public final void showWifi5GDialog() {
        String title = getResources().getString(R.string.wifi_5G_title);
        String content = getResources().getString(R.string.wifi_5G_tips);
        String dialogCancel = getResources().getString(R.string.setting_sign_out_cancel);
        String ensure = getResources().getString(R.string.reset_wifi);
        // Only the right button acts: it rechecks the 4371 permissions, and for smart devices
        // opens the system Wi-Fi settings so the user can switch to a 2.4 GHz network.
        DialogHelper.getInstance().showConfirmDialog(this, title, content,
                dialogCancel, ensure, false, result -> {
                    if (result == DialogHelper.DialogResult.RIGHT) {
                        if (checkPermissions(4371, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
                            if (DeviceModel.isSmart(deviceType)) {
                                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                            }
                        }
                    }
                });
    }

    /**
     * 获取必要的权限后扫描列表
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 4371) {
            // An empty result array, which Android returns when the request is cancelled, counts
            // as denied.
            permissionDenied = grantResults.length == 0;
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_DENIED) {
                    permissionDenied = true;
                    break;
                }
            }
            if (!permissionDenied) {
                if (DeviceModel.isSmart(deviceType)) {
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                } else {
                    showScanDialog();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        WifiInfo wifiInfo = ClickGuard.getWifiInfo(ProjectContext.appContext);
        savedWifiList = wifiHelper.getAllWifiPwds();
        // Smart devices get the 5 GHz dialog on every resume while off 2.4 GHz; other devices fall
        // back to the saved list.
        if (wifiInfo == null || !AppInfo.is24GHz(wifiInfo.getFrequency())) {
            if (DeviceModel.isSmart(deviceType)) {
                showWifi5GDialog();
            } else {
                if (savedWifiList.size() < 1) {
                    return;
                }
                // Takes the last entry of the list from getAllWifiPwds, not the network the phone
                // is on.
                String nowWifi = (String) savedWifiList.get(savedWifiList.size() - 1).get("ssidName");
                if (!InputValidator.isEmpty(nowWifi)) {
                    wifiNameView.setText(nowWifi);
                }
                String wifiPwd = wifiHelper.getWifiPwd(nowWifi);
                if (!InputValidator.isEmpty(wifiPwd)) wifiPwdView.setText(wifiPwd);
            }

        }else {
            String nowWifi = wifiInfo.getSSID();
            // When getSSID returns the name wrapped in double quotes, the first and last characters
            // are dropped. For example, "Home" in quotes becomes Home. Other values leave it empty.
            String ssid = nowWifi != null && nowWifi.length() >= 2 && nowWifi.startsWith("\"") && nowWifi.endsWith("\"") ? nowWifi.substring(1, nowWifi.length() - 1) : "";
            if (!InputValidator.isEmpty(ssid)) {
                viewFinder.setText(R.id.et_wifi_name, ssid);
            }
            try {
                // The user id as a string, e.g. id 12345 is 5 GBK bytes, is the fixed part of the
                // 70-byte budget.
                DEVICE_BYTE_LENGTH = (AccountManager.getInstance().getUserId() + "").getBytes("GBK").length;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Looks up the saved password by the unquoted SSID, which is the same name
            // startDeviceConnect stores under.
            String wifiPwd = wifiHelper.getWifiPwd(ssid);
            if (!InputValidator.isEmpty(wifiPwd)) viewFinder.setText(R.id.et_wifi_pwd, wifiPwd);
        }
    }

    private void handleSendResponse(ApiResponse response) {
        // handleResult turns the raw response into a ResultStatus and passes it to onSendResult,
        // which closes the loading view.
        ApiClient2.getInstance().handleResult(response, this::onSendResult);
    }

    /**
     * 配网中
     */
    public void sendWifiConfig(String wifiName, String wifiPwd) {
        showLoading();
        String fields[] = new String[]{"wifi_name", "wifi_pwd"};
        // Field names and values are paired by position, so the name must come before the
        // password.
        String command = CommandBuilder.buildCommand("SET_WIFI", fields, wifiName, wifiPwd);
        ApiClient2.getInstance().sendDeviceCommand("DeviceWifiSetActivity", deviceId, command, this::handleSendResponse);
    }

    private void onSendResult(ResultCodes.ResultStatus result) {
        dismissLoading();
        if (result == ResultCodes.ResultStatus.SUCCESS) {
            showToast(result.getMessage());
            // RESULT_OK tells the caller that the device accepted the configuration; on failure
            // the screen stays open.
            setResult(RESULT_OK);
            finish();
        } else {
            showToast(result.getMessage());
        }
    }

    public final void showScanDialog() {
        // Order matters: the dialog is shown and the list refreshed before the callback is set,
        // and the callback fills both fields with the chosen SSID and any saved password.
        WifiListDialog dialog = new WifiListDialog(this, deviceType);
        dialog.show();
        dialog.refreshList();
        dialog.setScanCallback(scanResult -> {
            wifiNameView.setText(scanResult.SSID);
            wifiPwdView.setText(wifiHelper.getWifiPwd(wifiNameView.getText().toString()));
            try {
                DEVICE_BYTE_LENGTH = (AccountManager.getInstance().getUserId() + "").getBytes("GBK").length;
                // Plain GBK length with no Chinese doubling; onClick recomputes SSID_BYTE_LENGTH
                // with the doubling when send is tapped.
                SSID_BYTE_LENGTH = wifiNameView.getText().toString().getBytes("GBK").length;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        });
    }

    public final void startDeviceConnect() {
        // Reset on each call so a match from an earlier send does not carry over.
        isWifiNameExists = false;
        if (savedWifiList != null) {
            for (int x = 0; x < savedWifiList.size(); x++) {
                if (wifiNameView.getText().toString().equals(savedWifiList.get(x).get("ssidName"))) {
                    isWifiNameExists = true;
                }
            }
        }
        if (isWifiNameExists) {
            //wifi已存在,更新密码
            wifiHelper.updateWifiPwd(wifiPwdView.getText().toString(), wifiNameView.getText().toString());
        } else {
            //不存在则新建
            wifiHelper.saveWifiPwd(wifiNameView.getText().toString(), wifiPwdView.getText().toString());
        }
        // The password is already saved at this point, even if the 2.4 GHz check below stops the
        // connection.
        if (DeviceModel.isSmart(deviceType)) {
            WifiInfo wifiInfo = ClickGuard.getWifiInfo(ProjectContext.appContext);
            // Smart connection needs the phone itself on a 2.4 GHz network, so this is checked
            // again at send time.
            if (wifiInfo == null || !AppInfo.is24GHz(wifiInfo.getFrequency())) {
                showToast(getString(R.string.device_on_supper));
                return;
            }
            Intent intent = new Intent(this, DeviceSmartConnectActivity.class);
            intent.putExtra("WIFI_NAME", wifiNameView.getText().toString());
            intent.putExtra("WIFI_PASSWORD", wifiPwdView.getText().toString());
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, DeviceSonicWaveSendActivity.class);
            intent.putExtra(DeviceSonicWaveSendActivity.EXTRA_SSID, wifiNameView.getText().toString());
            intent.putExtra(DeviceSonicWaveSendActivity.EXTRA_SSID_PWD, wifiPwdView.getText().toString());
            startActivity(intent);
        }
    }
}
