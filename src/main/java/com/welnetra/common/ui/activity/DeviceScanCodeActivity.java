/*
 * Scans a QR code, or takes a typed id, and sends it into one of several binding flows. In share
 * mode ("intent_string" equal to "SHARE"), the scanned text must carry a user name after an
 * underscore; the user confirms it in a dialog, and then the device given by "intent_device_Id" is
 * shared. Otherwise the text goes to openAfterScan. A gateway flag of 1 opens gateway naming.
 * I9P-series or gateway models are first checked for being online and unbound. Any other model
 * opens the scene screen directly. The camera runs between onResume and onPause, and a decode that
 * does not finish the screen resumes the preview after two seconds.
 */
package com.welnetra.common.ui.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.Result;
import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;

import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.MapUtils;
import app.frame.core.util.InputValidator;
import app.device.model.DeviceModel;
import app.device.api.ApiClient2;
import app.device.api.DeviceBindChecker;
import app.dialog.AddDeviceDialog;
import app.device.util.DialogHelper;

import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.core.ViewFinderView;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * 扫描配网
 */
public class DeviceScanCodeActivity extends BaseActivity implements ZXingScannerView.ResultHandler {

    public CommonNavBar navBar;

    public String deviceId;
    /**
     * Set from the intent in initIntentData. It changes the nav bar and makes handleResult parse a
     * share code.
     */
    public boolean shareMode = false;

    /**
     * Request code for the camera permission request, compared in onRequestPermissionsResult.
     */
    public int requestCode = 1;

    public ZXingScannerView scannerView;
    /**
     * The "gateway" int extra, defaulting to 0. A value of 1 selects gateway naming in
     * openAfterScan and dialog style 3.
     */
    public int gatewayFlag;
    /**
     * Model parsed from "device_type_str"; it stays null when that extra is empty, because
     * initData returns early.
     */
    public DeviceModel deviceType;

    @Override
    public int getLayoutId() {
        return R.layout.activity_device_scan_code;
    }

    @Override
    public void initIntentData() {
        super.initIntentData();

        deviceId = getIntent().getStringExtra("intent_device_Id");
        String intentString=getIntent().getStringExtra("intent_string");
        // Only the exact text "SHARE" turns share mode on.
        if(!InputValidator.isEmpty(intentString)&&"SHARE".equals(intentString)){
            shareMode=true;
        }

    }

    @Override
    public void initData() {
        String name = getIntent().getStringExtra("device_type_str");
        if (InputValidator.isEmpty(name)) return;
        deviceType = DeviceModel.getDeveiceType(name);
        // PIB models get the same bar as share mode, with an empty right icon argument instead of
        // the edit icon.
        if (DeviceModel.PIB == deviceType)
            navBar.setWhiteIcon(R.drawable.select_btn_nav_back, "",getString(R.string.camera_scan));
    }

    @Override
    public void initView() {
        gatewayFlag = getIntent().getIntExtra("gateway",0);
        navBar = ViewFinder.getView(R.id.CommonNavBar);
        if(shareMode){
            navBar.setWhiteIcon(R.drawable.select_btn_nav_back, "",getString(R.string.camera_scan));
            // Share mode drops the right icon and shows the share tips. Normal mode keeps a right
            // icon, whose tap (RIGHT_FIRST) opens manual id entry.
            ViewFinder.setVisible(R.id.tv_share_tips,true);;
        }else navBar.setWhiteIcon(R.drawable.select_btn_nav_back, R.drawable.select_btn_nav_edit,getString(R.string.camera_scan));
        navBar.setOnNavBarClick(this::onNavBarAction);
        // camera permission is needed to camera preview
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if(!hasCameraPermission()) {
                //申请CAMERA权限
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CAMERA},
                    requestCode);//自定义的code
            }
        }
        RelativeLayout mQR_code = ViewFinder.getView(R.id.QRCode_FL);
        // The anonymous subclass replaces the library's default overlay with CustomViewFinderView.
        scannerView = new ZXingScannerView(this) {
            @Override
            public IViewFinder createViewFinderView(Context context) {
                return new CustomViewFinderView(context);
            }
        };
        scannerView.setAutoFocus(true);
        scannerView.setLaserEnabled(true);
        // The scanner is only attached to the layout here; the camera starts in onResume.
        mQR_code.addView(scannerView);
    }

    public boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Overlay with a square frame whose border and laser both use the primary color.
     */
    public class CustomViewFinderView extends ViewFinderView {

        public CustomViewFinderView(Context context) {
            super(context);
            init();
        }

        public CustomViewFinderView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        private void init() {
            this.setBorderColor(getActivityResources(DeviceScanCodeActivity.this).getColor(R.color.default_colorPrimary));
            this.setLaserColor(getActivityResourcesCopy(DeviceScanCodeActivity.this).getColor(R.color.default_colorPrimary));
            this.setSquareViewFinder(true);
        }
    }

    /**
     * Both helpers return the same activity resources; one supplies the border color and the other
     * the laser color.
     */
    public static Resources getActivityResources(DeviceScanCodeActivity activity){
        return activity.getResources();
    }

    public static Resources getActivityResourcesCopy(DeviceScanCodeActivity activity){
        return activity.getResources();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the camera whenever the screen leaves the foreground; onResume starts it again.
        scannerView.stopCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == this.requestCode) {
            if (grantResults.length > 0) {
                int result = grantResults[0];
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The result handler is set before the camera starts, so decodes reach handleResult.
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }

    public final void scheduleResume() {
        // A new Handler on each call; the preview resumes two seconds later.
        new Handler().postDelayed(this::resumeScan, 2000);
    }

    private void resumeScan() {
        // Passing this activity again as the handler is what routes the next decode to
        // handleResult.
        scannerView.resumeCameraPreview(this);
    }

    private void onNavBarAction( CommonNavBar.NavAction action) {
        if(action== CommonNavBar.NavAction.RIGHT_FIRST){
            showInputDialog();
        }else if(action== CommonNavBar.NavAction.LEFT_FIRST){
            finish();
        }
    }
    public final void showInputDialog() {
        // Dialog style 1 normally, 3 when the gateway flag is 1.
        int style=1;
        if(gatewayFlag==1) style=3;

        new AddDeviceDialog(this,style,false, this::onInputIdConfirmed);
    }
    private void onInputIdConfirmed(Dialog dialog, String id) {
        // An invalid id only shows a toast and leaves the dialog open for another try.
        if (DeviceBindChecker.getInstance().isValidUuid(id)) {
            openAfterScan(id);
            dialog.dismiss();
            // When a status query has started, the screen stays open so its callback can navigate
            // or resume scanning.
            if (!isStatusQueried()) finish();
        }else showToast(getString(R.string.input_ID));
    }

    @Override
    public void handleResult(Result rawResult) {
        // Empty decode text is ignored, and scanning resumes after the delay.
        if(InputValidator.isEmpty(rawResult.getText())) {
            scheduleResume();
            return;
        }
        if (shareMode) {
            // Split on "_" after trimming. "abc_bob" gives the name "bob". "abc" and "abc_" give
            // one part, because trailing empties are dropped, and fail. "a__b" gives an empty
            // second part and also fails.
            String[] deviceSets = rawResult.getText().trim().split("_");
            if (deviceSets.length < 2) {
                showToast(getString(R.string.scan_error_tips));
                finish();
            } else {
                String shareUser= deviceSets[1];
                if(InputValidator.isEmpty(shareUser)){
                    showToast(getString(R.string.scan_error_tips));
                    finish();
                }else showShareDialog(shareUser);
            }
        } else {
            // Same finish rule as manual entry: the screen closes unless a status query is
            // pending.
            openAfterScan(rawResult.getText().trim());
            if (!isStatusQueried()) finish();
        }
    }

    private boolean isStatusQueried() {
        // Mirrors the middle branch of openAfterScan, so it is true exactly when that branch calls
        // queryDeviceStatus.
        return gatewayFlag != 1 && (DeviceModel.isI9PSeries(deviceType) || DeviceModel.isGateway(deviceType));
    }

    public final void openAfterScan(String scanData) {
        // A gateway flag of 1 wins over the model check; the scanned text is sent as "mac_id".
        if(gatewayFlag==1){
            Intent intent= new Intent(this,SettingGatewayNameActivity.class);
            intent.putExtra("mac_id",scanData);
            startActivity(intent);
        }else if(DeviceModel.isI9PSeries(deviceType)|| DeviceModel.isGateway(deviceType)) queryDeviceStatus(scanData);
        else{
            // Other models skip the status check and pass the text on as intent_string.
            Intent intent= new Intent(this, SelectedSceneActivity.class);
            intent.putExtra("intent_string",scanData);
            intent.putExtra("IS_BIND",true);
            startActivity(intent);
        }

    }

    public void queryDeviceStatus(String id){
        showLoading();
        // The id is captured in the lambda so the result handler can forward it to the next
        // screen.
        ApiClient2.getInstance().getDeviceStatus("DeviceScanCodeActivity", id, response -> onDeviceStatusResult(id, response));
    }

    private void onDeviceStatusResult(String id, ApiResponse response) {
        ApiClient2.getInstance().handleResponse(response,status -> onBindCheckResult(response, id, status));
    }

    private void onBindCheckResult(ApiResponse response, String id, ResultCodes.ResultStatus status) {
        dismissLoading();
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            //判断是否上线
            String online = MapUtils.getString(response.getResultMap(), "online");
            String bind = MapUtils.getString(response.getResultMap(), "bind");
            // Only online "1" with bind "0" continues. Any other online value, including a missing
            // one, opens the failure page.
            if ("1".equals(online)) {
                if ("0".equals(bind)) {
                    // Gateways go straight to the scene screen. The I9P-series models that reach
                    // here go through network configuration with their type tag.
                    if(DeviceModel.isGateway(deviceType)){
                        DeviceBindChecker.getInstance().setDeviceInfo(deviceType);
                        Intent intent=new Intent(this, SelectedSceneActivity.class);
                        intent.putExtra("intent_string",id);
                        intent.putExtra("IS_BIND",true);
                        startActivity(intent);
                    }
                    else {
                        Intent intent=new Intent(this, DeviceNetCfgActivity.class);
                        intent.putExtra("intent_string",id);
                        intent.putExtra("device_type_str",deviceType.getDeviceTAG());
                        startActivity(intent);
                    }
                    finish();
                    //跳转到下个界面
                } else {
                    // Already bound: "1" and "2" pick specific messages, any other value gets the
                    // generic one, and scanning resumes.
                    int stringId=R.string.bind_fail;
                    if("1".equals(bind)) stringId=R.string.bind_fail_tips_1;
                    else if("2".equals(bind)) stringId=R.string.bind_fail_tips_2;
                    showToast(getString(stringId));
                    scheduleResume();
                }
            } else {
                openBindFailPage();
            }
        } else {
            // A failed request keeps the screen open and resumes scanning.
            showToast(status.getMessage());
            scheduleResume();
        }
    }

    public final void openBindFailPage() {
        Intent intent = new Intent(this, BindFailActivity.class);
        // The type tag is added only when a model is known.
        if(deviceType!=null) intent.putExtra("device_type_str",deviceType.getDeviceTAG());
        startActivity(intent);
        finish();
    }
    /**
     * 分享设备
     */
    public final void showShareDialog(String shareId) {
        // The dialog text embeds the scanned name, and the choice is handed to
        // onShareDialogChoice.
        DialogHelper.getInstance().showConfirmDialog(this, getResources().getString(R.string.share_content_tips, shareId), getResources().getString(R.string.setting_sign_out_cancel), getResources().getString(R.string.setting_sign_out_sure), Boolean.FALSE,action-> onShareDialogChoice(shareId, action));
    }
    private void onShareDialogChoice(String shareId, DialogHelper.DialogResult action) {
        // Only the RIGHT result shares; any other result closes the screen.
        if (action == DialogHelper.DialogResult.RIGHT) shareDevice(shareId);
        else {
            dismissLoading();
            finish();
        }
    }
    public final void shareDevice(String nickName) {
        showLoading();
        // Shares the device from the intent with the scanned name.
        ApiClient2.getInstance().shareDevice("DeviceScanCodeActivity", deviceId, nickName, null, 0, this::queryShareBind);
    }
    private void queryShareBind(ApiResponse response) {
        ApiClient2.getInstance().handleResponse(response,this::onShareBindResult);
    }

    private void onShareBindResult(ResultCodes.ResultStatus status) {
        dismissLoading();
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            // On success it shows the returned message and closes; on failure it only shows the
            // message and keeps the screen.
            showToast(status.getMessage());
            finish();
        } else showToast(status.getMessage());
    }
}
