/*
 * Lists temporary lock passwords of one device, the same rows PasswordAdapter shows in mode 0: the
 * password with a username prefix when present, its validity date and time, and a lock icon and
 * expire label that depend on expire. A long press asks for confirmation and deletes through
 * deleteLockPassword, removing the row's map on SUCCESS or toasting the status message otherwise.
 * Share and copy taps both go to OnItemActionListener with the tapped view.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.welnetra.common.R;

import framework.adapter.ViewHelper;
import framework.adapter.base.BaseAdapter2;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.ToastUtils;
import app.frame.core.ResultCodes;
import app.device.api.ApiClient2;
import app.device.util.DialogHelper;
import app.device.util.StringUtils;

import java.util.Map;

public class TempPasswordAdapter extends BaseAdapter2<Map<String, Object>> {

    public Context context;
    public String deviceId;
    public OnItemActionListener listener;

    public TempPasswordAdapter(Context context, String deviceId) {
        super(context, R.layout.item_grouping_device);
        this.context = context;
        this.deviceId = deviceId;
        notifyDataSetChanged();
    }

    @Override
    public void convert(ViewHelper holder, Map<String, Object> item, int position) {
        Integer expire;
        String username = (String) item.get("username");
        // Without a username the password fills the temporary_password_z template; otherwise it
        // shows as username:password.
        if (StringUtils.isEmpty(username))
            holder.setText(R.id.tv_temp_password, context.getString(R.string.temporary_password_z, item.get("password")));
        else
            holder.setText(R.id.tv_temp_password, username + ":" + item.get("password"));

        // valid_time_z receives the date and time as two separate format arguments.
        holder.setText(R.id.tv_valid_time, context.getString(R.string.valid_time_z, item.get("date"), item.get("time")));
        // expire 1 shows the _n icon and the expire label; any other value hides the label and
        // shows the _h icon. The unboxing needs the key to be present.
        expire = (Integer) item.get("expire");
        if (1 == expire) {
            holder.setImageResource(R.id.iv_expire_image, R.drawable.password_icon_lock_n);
            holder.setVisible(R.id.tv_expire_time, true);
        } else {
            holder.setVisible(R.id.tv_expire_time, false);
            holder.setImageResource(R.id.iv_expire_image, R.drawable.password_icon_lock_h);
        }
        // Share and copy both hand the bound map and the tapped view to the same listener method.
        holder.setOnClickListener(R.id.tv_wechat_share, v -> onShareClick(item, v));
        holder.setOnClickListener(R.id.tv_copy_content, v -> onCopyClick(item, v));
        holder.setOnLongClickListener(R.id.rl_device, v -> showDeleteDialog(item, v));
    }

    /**
     * The confirm and cancel buttons reuse the sign-out strings; returning true consumes the long
     * press.
     */
    private boolean showDeleteDialog(final Map<String, Object> data, View v) {
        DialogHelper.getInstance().showConfirmDialog((Activity) context, context.getString(R.string.temp_password_del_tips),
                context.getString(R.string.setting_sign_out_cancel), context.getString(R.string.setting_sign_out_sure),
                false, result -> onDeleteConfirm(data, result));
        return true;
    }

    private void onDeleteConfirm(Map<String, Object> data, DialogHelper.DialogResult result) {
        // Only DialogResult.RIGHT deletes; any other result keeps the row.
        if (result == DialogHelper.DialogResult.RIGHT) {
            deletePassword(data);
        }
    }

    /**
     * The loading dialog opened here closes in onDeleteResult after handleResponse reports,
     * whatever the status; the id is sent through String.valueOf, so numeric ids work as well.
     */
    public final void deletePassword(final Map<String, Object> data) {
        DialogHelper.getInstance().showLoading((Activity) context);
        ApiClient2.getInstance().deleteLockPassword("deleteLock", deviceId, String.valueOf(data.get("id")), response -> bindDeleteRequest(data, response));
    }

    private void bindDeleteRequest(final Map<String, Object> data, ApiResponse response) {
        ApiClient2.getInstance().handleResponse(response, status -> onDeleteResult(data, status));
    }

    private void onDeleteResult(Map<String, Object> data, ResultCodes.ResultStatus status) {
        DialogHelper.getInstance().dismissLoading();
        // remove receives the map captured when the row was bound; on failure the row stays and
        // only a toast is shown.
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            remove(data);
        } else {
            ToastUtils.show(status.getMessage());
        }
    }

    /**
     * With no listener set, share and copy taps do nothing.
     */
    private void onShareClick(Map<String, Object> data, View v) {
        if (listener != null) {
            listener.onItemAction(v, data);
        }
    }

    private void onCopyClick(Map<String, Object> data, View v) {
        if (listener != null) {
            listener.onItemAction(v, data);
        }
    }

    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    public interface OnItemActionListener {
        void onItemAction(View v, Map<String, Object> data);
    }
}
