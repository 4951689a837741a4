/*
 * Shows a device's temporary passwords in a pull-to-refresh list and lets the user add, delete,
 * share or copy them. initViews resolves the id pair from the launching intent and creates the
 * adapter, the WeChat handle and the clipboard handle. onResume then reloads the list from the
 * server each time the screen comes back to the front. The nav bar's right text opens a popup
 * whose two entries route through onClick, either to the add screen or to a delete request whose
 * result refreshes the list. Row buttons call back into onItemAction, which builds a share message
 * from the row's map.
 */
package com.welnetra.common.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import app.adapter.TempPasswordAdapter;
import app.device.api.ApiClient2;
import app.device.util.DensityUtil;
import app.device.util.DialogHelper;
import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.ToastUtils;
import picker.model.PickerConfig;

import java.util.Map;

public class TemporaryAuthorizationPwdActivity extends BaseActivity implements TempPasswordAdapter.OnItemActionListener {
    public static final String CLASS_NAME = TemporaryAuthorizationPwdActivity.class.getName();
    public UniversalRVWithPullToRefresh recyclerView;
    /**
     * After initViews, holds the id used by the adapter, the delete request, the add screen's
     * extra and the list parameters.
     */
    public String intentBean;
    public String deviceId;

    /**
     * Replaced each time showPopupMenu runs. onClick dismisses it, and it is set there because the
     * two handled views exist only inside the popup.
     */
    public PopupWindow popupWindow;
    public TempPasswordAdapter passwordAdapter;
    private static final String appId = "YOUR_WECHAT_APP_ID" ;
    private static final String TAG_TEXT = "text";
    public IWXAPI wxApi;
    public ClipboardManager clipboardManager;

    @Override
    public int getLayoutId() { return R.layout.activity_temporary_authorization_password; }

    @Override
    public void initViews() {
        intentBean = getIntent().getStringExtra("intent_bean");
        deviceId = getIntent().getStringExtra("device_id");
        // when a device id is passed, the two extras swap roles
        if(deviceId != null){
            String temp = intentBean;
            intentBean = deviceId;
            deviceId = temp;
        }
        initNavBar();
        recyclerView = viewFinder.getView(R.id.recycler_view);
        passwordAdapter = new TempPasswordAdapter(this,intentBean);
        passwordAdapter.setListener(this);

        // Created once per activity; shareToWeChat sends through this handle.
        wxApi = WXAPIFactory.createWXAPI(this, appId);
        clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

    }

    @Override
    public void onAfterCreate() {

    }

    public final void initNavBar() {
        CommonNavBar commonNavBar = viewFinder.getView(R.id.CommonNavBar);
        commonNavBar.setWhiteIcon(R.drawable.select_btn_nav_back, getString(R.string.admin), getString(R.string.temporary_password));
        commonNavBar.setOnNavBarClick(this::onNavBarClick);
    }

    private void onNavBarClick(CommonNavBar.NavAction action) {
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            setResult(RESULT_OK);
            finish();
        } else if (action == CommonNavBar.NavAction.RIGHT_TEXT) {
            showPopupMenu();
        }
    }

    /**
     * Builds a fresh 160 by 116 dp popup on each call and dims the activity window to half opacity
     * while it shows. Outside touch and focus are enabled, so a tap outside closes it, and the
     * dismiss listener then restores full opacity.
     */
    public final void showPopupMenu(){
        View contentView = LayoutInflater.from(this).inflate( R.layout.door_lock_popup_view, null );
        popupWindow = new PopupWindow( this );
        popupWindow.setContentView( contentView );
        popupWindow.setWidth(DensityUtil.dpToPx( this, 160.0F ));
        popupWindow.setHeight( DensityUtil.dpToPx( this,116.0F ) );
        popupWindow.setBackgroundDrawable( new ColorDrawable(Color.TRANSPARENT) );
        popupWindow.setOutsideTouchable( true );
        popupWindow.setFocusable( true );

        // Both entries use the activity as their listener, so their clicks land in onClick.
        contentView.findViewById( R.id.tv_add_new_password ).setOnClickListener( this );
        contentView.findViewById( R.id.tv_del_password ).setOnClickListener( this );
        popupWindow.setOnDismissListener( this::resetWindowAlpha );
        setWindowAlpha(0.5f);
        // Gravity.RIGHT aligns the popup with the nav bar's right edge.
        // The -10dp x offset then moves it 10dp further left.
        popupWindow.showAsDropDown(viewFinder.getView( R.id.CommonNavBar ), DensityUtil.dpToPx( this,-10.0F ), 0, Gravity.RIGHT);
    }

    private void resetWindowAlpha() {
        setWindowAlpha( 1.0f);
    }

    /**
     * Sets the whole window's alpha through its layout attributes: 0.5 dims it and 1.0 restores
     * it.
     */
    public final void setWindowAlpha(float alphaValue) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alphaValue;
        getWindow().setAttributes( lp);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_add_new_password) {
            Intent intent = new Intent(this, AddTemporaryPasswordActivity.class);
            intent.putExtra("intent_bean", intentBean);
            startActivity(intent);
            // Dismissing here also fires resetWindowAlpha through the dismiss listener.
            popupWindow.dismiss();
        } else if (v.getId() == R.id.tv_del_password) {
            deletePassword();
            popupWindow.dismiss();
        }
    }

    /**
     * Shows a loading dialog that onDeleteResult closes once processResponse reports a status, on
     * success and on failure alike.
     */
    public final void deletePassword() {
        DialogHelper.getInstance().showLoading(this);
        ApiClient2.getInstance().deletePassword(CLASS_NAME, intentBean, null, response
                -> requestDelete(response));
    }


    private void requestDelete(ApiResponse response) {
        ApiClient2.getInstance().processResponse(response,status -> onDeleteResult(status));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume keeps the list current after returning from the add screen.
        loadPasswordList();
    }

    /**
     * Needs recyclerView and passwordAdapter from initViews. The request URL goes in through
     * setSubtitle and the parameters built from intentBean and deviceId through setExtras.
     * Failures reach onListLoadError, which hides the loading indicator shown just before
     * loadData.
     */
    public final void loadPasswordList() {
        PickerConfig pickerConfig = new PickerConfig();
        pickerConfig.setEmptyState(EmptyLayout.EmptyLayoutType.NO_LIST_DATA_PWD);
        pickerConfig.setSubtitle(ApiClient2.getInstance().passwordListUrl);
        pickerConfig.setExtras(ApiClient2.getInstance().buildParams(intentBean,deviceId));
        pickerConfig.setOptions("data");
        pickerConfig.setLeftText("page");
        pickerConfig.setText(CLASS_NAME);
        pickerConfig.setChecked(true);
        pickerConfig.setTags(this::onListLoadError);
        showLoading();
        recyclerView.loadData(pickerConfig, passwordAdapter);
    }


    @Override
    public void onItemAction(View view, Map<String, Object> entity) {
        int id=view.getId();
        // Each row arrives as a map. The password, date and time values are read by key and joined
        // into one message, which both the share and the copy actions use.
        String password = (String) entity.get("password");
        String message = getString(R.string.open_door_lock_password)
                +password+" ,"
                +"有效时间: "
                +entity.get("date")+" "+entity.get("time");

        if (id==R.id.tv_wechat_share){
            // When WeChat is not installed, a toast is shown and nothing is sent.
            if (!ShareUtils.isInstall(TemporaryAuthorizationPwdActivity.this, SHARE_MEDIA.WEIXIN)) {
                ToastUtils.show(getResources().getString(R.string.uninstall_wechat));
                return;
            }

            shareToWeChat(message);
        }else if (id==R.id.tv_copy_content){
            ClipData clip = ClipData.newPlainText("text", message);
            clipboardManager.setPrimaryClip(clip);
            ToastUtils.show("复制成功！");
        }
    }

    /**
     * Wraps the text in a WeChat text object, reuses it as the description and sends it to a chat
     * session through wxApi.
     */
    public final void shareToWeChat(String content) {
        WXTextObject wxTextObject = new WXTextObject();
        wxTextObject.text = content;

        WXMediaMessage wxMediaMessage = new WXMediaMessage();
        wxMediaMessage.mediaObject = wxTextObject;
        wxMediaMessage.description = content;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = generateTransaction(TAG_TEXT);
        req.message = wxMediaMessage;
        req.scene = SendMessageToWX.Req.WXSceneSession;

        wxApi.sendReq(req);
    }
    /**
     * Appends the current milliseconds to the tag so each send gets a distinct transaction id. For
     * tag text and a clock of 1234 ms the result is text1234; a null tag gives just 1234.
     */
    public final String generateTransaction(String tag) {
        if (tag == null) {
            return String.valueOf(System.currentTimeMillis());
        } else {
            return tag + System.currentTimeMillis();
        }
    }


    private void onListLoadError(ApiResponse response) { dismissLoading(); }

    /**
     * The loading dialog closes first. On success, setRefresh reloads the list; otherwise the
     * status message is shown as a toast.
     */
    private void onDeleteResult(ResultCodes.ResultStatus status) {
        DialogHelper.getInstance().dismiss();
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            recyclerView.setRefresh();
        } else ToastUtils.show(status.getMessage());
    }

}
