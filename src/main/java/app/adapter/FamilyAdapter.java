/*
 * Lists the family members a device is shared with, showing nickname, avatar and a permission
 * label, and lets the user open permission settings or remove a share. A tap goes to
 * openPermission, which starts UsePermissionActivity only for certain device models. A long press
 * asks for confirmation. Confirming sends removeInvite, its response goes through handleResult,
 * and on success the item is removed from the adapter; otherwise the status message is shown.
 * deviceId and deviceType are fixed at construction and used by all of these steps.
 */
package app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.welnetra.common.R;
import com.welnetra.common.ui.activity.UsePermissionActivity;

import app.frame.core.ResultCodes;
import framework.adapter.ViewHelper;
import framework.adapter.base.BaseAdapter2;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.MapUtils;
import app.frame.core.util.ToastUtils;
import app.device.api.ApiClient2;
import app.device.model.DeviceModel;
import app.device.util.DialogHelper;
import app.device.util.ImageLoader;
import app.device.util.StringUtils;

import java.util.Map;

public class FamilyAdapter extends BaseAdapter2<Map<String, Object>> {

    public Activity activity;
    public String userId;
    public String deviceId;
    public DeviceModel deviceType;

    public FamilyAdapter(Activity activity, String deviceId, DeviceModel deviceType) {
        super(activity, R.layout.list_family_item);
        this.activity = activity;
        this.deviceId = deviceId;
        this.deviceType = deviceType;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public void convert(ViewHelper helper, Map<String, Object> item, int position) {

        helper.setText(R.id.item_family_name, MapUtils.getString(item, "nickname"));
        // An empty value is treated like "0" (view-only); any other number means managing rights.
        // Non-numeric text makes Integer.valueOf throw NumberFormatException in both this method
        // and openPermission.
        final String permissionsType = MapUtils.getString(item, "permission");
        if (StringUtils.isEmpty(permissionsType)) {
            // Locks, socket-series and lamp-series devices get a blank label; every other model
            // reads only_see.
            helper.setText(R.id.tv_permission, DeviceModel.isLock(deviceType) || DeviceModel.isSocketSeries(deviceType)
                    || DeviceModel.isLampSeries(deviceType) ? ""
                    : activity.getString(R.string.only_see));
            helper.setVisible(R.id.tv_permission, !(DeviceModel.isLock(deviceType)
                    || DeviceModel.isSocketSeries(deviceType) || DeviceModel.isLampSeries(deviceType)));
        } else {
            // Trace: "0" on a camera gives only_see, "1" gives manage_devices, and on a lock "0"
            // gives a blank label.
            helper.setText(R.id.tv_permission, Integer.valueOf(permissionsType) == 0
                    ? DeviceModel.isLock(deviceType) || DeviceModel.isSocketSeries(deviceType)
                    || DeviceModel.isLampSeries(deviceType) ? ""
                    : activity.getString(R.string.only_see)
                    : activity.getString(R.string.manage_devices));
            // Visibility depends only on the device model, so on a lock even the manage_devices
            // text stays hidden.
            helper.setVisible(R.id.tv_permission, !(DeviceModel.isLock(deviceType)
                    || DeviceModel.isSocketSeries(deviceType) || DeviceModel.isLampSeries(deviceType)));
        }
        final String userIcon = MapUtils.getString(item, "profile");
        // Without a profile url no image is loaded, and the view is cleared.
        if (!StringUtils.isEmpty(userIcon)) {
            ImageLoader.loadAvatar((ImageView) helper.getView(R.id.iv_image), userIcon);
        } else {
            ((ImageView) helper.getView(R.id.iv_image)).setImageDrawable(null);
        }
        // permissionsType is captured at bind time, so the tap uses the same value the label was
        // built from.
        helper.setOnClickListener(R.id.rl_item_layout, v -> openPermission(item, permissionsType, v));
        helper.setOnLongClickListener(R.id.rl_item_layout, view -> onItemLongClick(item, view));
    }

    private void openPermission(Map<String, Object> item, String permissionsType, View v) {
        // For any model outside this list, a tap does nothing.
        if (DeviceModel.isQT2(deviceType) || DeviceModel.isA5Series(deviceType)
                || DeviceModel.isG3Series(deviceType) || DeviceModel.OD == deviceType
                || DeviceModel.isQ1ProSeries(deviceType) || DeviceModel.isCH1MPSeries(deviceType)) {
            Intent secondCfgIntent = new Intent(activity, UsePermissionActivity.class);
            secondCfgIntent.putExtra("intent_device_Id", deviceId);
            // The cast needs "share_uid" stored as an Integer; another boxed type throws
            // ClassCastException, and a missing key throws NullPointerException on unboxing.
            secondCfgIntent.putExtra("share_uid", (int) item.get("share_uid"));
            secondCfgIntent.putExtra("USE_FUNCTION_INDEX", 0);
            // True for empty or "0", the same view-only rule that the label uses.
            secondCfgIntent.putExtra("USE_PERMISSION_INDEX", StringUtils.isEmpty(permissionsType)
                    || Integer.valueOf(permissionsType) == 0);
            activity.startActivity(secondCfgIntent);
        }

    }

    private boolean onItemLongClick(Map<String, Object> item, View view) {
        DialogHelper.getInstance().showConfirmDialog(activity, activity.getString(R.string.family_delete), activity.getString(R.string.setting_sign_out_cancel),
                activity.getString(R.string.setting_sign_out_sure), false, r -> onDeleteConfirm(item, r));
        // Returning true consumes the long press.
        return true;
    }

    private void onDeleteConfirm(Map<String, Object> item, DialogHelper.DialogResult result) {
        // Only the RIGHT result leads to deletion; any other result does nothing.
        if (result == DialogHelper.DialogResult.RIGHT) {
            deleteInvite(item);
        }
    }

    /**
     * The share uid is sent as text read through MapUtils here, unlike the integer cast used in
     * openPermission.
     */
    public final void deleteInvite(Map<String, Object> item) {
        ApiClient2.getInstance().removeInvite("DelInvite", MapUtils.getString(item, "share_uid"), deviceId, r -> requestDelete(item, r));
    }

    private void requestDelete(Map<String, Object> item, ApiResponse result) {
        ApiClient2.getInstance().handleResult(result, status -> onDeleteResult(item, status));
    }

    private void onDeleteResult(Map<String, Object> item, ResultCodes.ResultStatus result) {
        if (result == ResultCodes.ResultStatus.SUCCESS) {
            remove(item);
        }else {
            ToastUtils.show(result.getMessage());
        }
    }
}
