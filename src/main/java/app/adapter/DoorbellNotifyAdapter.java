/*
 * Lists the members a device is shared with, each showing a name, a phone number, an avatar and a
 * switch for doorbell push. When a switch is turned, deleteInvite sends the member's share_uid and
 * the new 0/1 value for deviceId to the server while a loading dialog is shown.
 */
package app.adapter;

import android.app.Activity;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.welnetra.common.R;

import app.frame.core.ResultCodes;
import framework.adapter.ViewHelper;
import framework.adapter.base.BaseAdapter2;
import app.frame.core.util.MapUtils;
import app.frame.core.util.ToastUtils;
import app.device.api.ApiClient2;
import app.device.util.DialogHelper;
import app.device.util.ImageLoader;
import app.device.util.StringUtils;

import java.util.Map;

/**
 *  门铃提醒
 */
public class DoorbellNotifyAdapter extends BaseAdapter2<Map<String, Object>> {

    public Activity activity;
    public String deviceId;

    public DoorbellNotifyAdapter(Activity activity, String deviceId) {
        super(activity, R.layout.doorbell_notity_item);
        this.activity = activity;
        this.deviceId = deviceId;
    }

    @Override
    public void convert(ViewHelper viewHolderHelper, final Map<String, Object> data, final int position) {

        String name = MapUtils.getString(data, "share_nickname");
        String tel = MapUtils.getString(data, "tel");

        viewHolderHelper.setText(R.id.tv_name, name);
        viewHolderHelper.setText(R.id.tv_permission, tel);

        // bell_push must be an integer. A value of 1 turns the switch on, and any other value
        // leaves it off.
        int bellPush = (int) data.get("bell_push");

        // The listener is removed before setChecked so that restoring a recycled row's state does
        // not fire onSwitchChanged and send a request. A new listener is attached at the end of
        // the bind.
        viewHolderHelper.setOnCheckedChangeListener(R.id.switch_view, (CompoundButton.OnCheckedChangeListener) null);
        viewHolderHelper.setChecked(R.id.switch_view, 1 == bellPush);

        String profile = MapUtils.getString(data, "profile");
        ImageView avatarView = viewHolderHelper.getView(R.id.iv_image);
        // Clearing the drawable when there is no profile stops a recycled row from showing another
        // member's avatar.
        if (!StringUtils.isEmpty(profile)) {
            ImageLoader.loadAvatar(avatarView, profile);
        } else {
            avatarView.setImageDrawable(null);
        }

        viewHolderHelper.setOnCheckedChangeListener(R.id.switch_view, (compoundButton, checked) -> {
            onSwitchChanged(data, compoundButton, checked);
        });
    }

    private void onSwitchChanged(Map<String, Object> data, CompoundButton compoundButton, boolean checked) {
        // share_uid names the member on the server. A checked switch sends 1 and an unchecked
        // switch sends 0.
        int shareUid = (int) data.get("share_uid");
        int bellPush = checked ? 1 : 0;
        deleteInvite(compoundButton, shareUid, bellPush);
    }

    /**
     *  提交成员的门铃推送开关
     */
    public final void deleteInvite(CompoundButton compoundButton, int shareUid, int bellPush) {
        // The loading dialog is dismissed on every result. A saved value is kept in the row's data;
        // any other result shows its message as a toast and binds the rows again from their saved
        // values, which puts the switch back.
        DialogHelper.getInstance().showLoading(activity);
        // The request goes out with action "DelInvite", the device id, the member id and the push
        // value. The response passes through handleResult before this callback sees it.
        ApiClient2.getInstance().requestInvite("DelInvite", deviceId, shareUid, bellPush, (response) -> {
            ApiClient2.getInstance().handleResult(response, (result) -> {
                DialogHelper.getInstance().dismissLoading();
                if(result == ResultCodes.ResultStatus.SUCCESS){
                    // Every row whose share_uid matches is updated, not only the first. No rebind
                    // is needed, because the switch already shows the new state.
                    for (Map<String, Object> row : mData) if (shareUid == (int) row.get("share_uid")) row.put("bell_push", bellPush);
                } else {
                    ToastUtils.show(result.getMessage());
                    notifyDataSetChanged();
                }
            });
        });
    }

}
