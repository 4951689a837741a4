/*
 * Shows lock passwords of one device in two modes: mode 0 lists temporary passwords with a
 * validity date and time, any other mode lists cyclic passwords with a time and the weekdays they
 * apply to. Each row shows the password, prefixed by the username when there is one, and a lock
 * icon chosen by expire. A long press asks for confirmation and, on the RIGHT result, calls
 * deleteLockPassword; on SUCCESS the row's map is removed, otherwise the status message is
 * toasted. Share and copy taps both go to OnItemActionListener, and the tapped view is the only
 * thing that tells them apart.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.welnetra.common.R;

import framework.adapter.ViewHelper;
import framework.adapter.base.BaseAdapter2;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.MapUtils;
import app.frame.core.util.ToastUtils;
import app.frame.core.ResultCodes;
import app.device.api.ApiClient2;
import app.device.util.DialogHelper;
import app.device.util.StringUtils;

import java.util.Map;

public class PasswordAdapter extends BaseAdapter2<Map<String, Object>> {

    public Context context;
    public String deviceId;
    /**
     * 0 selects temporary passwords; any other value selects cyclic ones and loads weekNames in
     * the constructor.
     */
    public int mode;
    public OnItemActionListener listener;
    /**
     * Week names indexed by the weekday numbers in cycle; loaded only when mode is not 0, which is
     * the only branch that reads them.
     */
    public String[] weekNames;

    public PasswordAdapter(Context context, String deviceId, int mode) {
        super(context, R.layout.item_grouping_device);
        this.context = context;
        this.deviceId = deviceId;
        this.mode = mode;
        if (mode != 0) {
            weekNames = context.getResources().getStringArray(R.array.week);
        }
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
        // expire 1 picks the _n lock icon and any other value the _h icon; the comparison unboxes,
        // so the key must be present or a NullPointerException is thrown.
        expire = (Integer) item.get("expire");
        if (1 == expire) {
            holder.setImageResource(R.id.iv_expire_image, R.drawable.password_icon_lock_n);
        } else {
            holder.setImageResource(R.id.iv_expire_image, R.drawable.password_icon_lock_h);
        }
        if (mode != 0) {
            // In cyclic mode tv_expire_time carries the time text, with its text and background
            // colors set on every bind.
            holder.setText(R.id.tv_expire_time, (String) item.get("time"));
            holder.setTextColor(R.id.tv_expire_time, mContext.getResources().getColor(R.color.default_main_text));
            holder.setBackgroundColor(R.id.tv_expire_time, mContext.getResources().getColor(R.color.color_white));
            String cycle = MapUtils.getString(item, "cycle");
            // An empty cycle clears tv_valid_time in this branch.
            if (!cycle.isEmpty()) {
                // strip the surrounding brackets of the week index list
                String tempCycle = cycle.substring(1, cycle.length() - 1);
                // Substring checks on the digits: "[0,6]" becomes "0,6", which has 0 and 6 and
                // none of 1 to 5, so it shows as weekend; "[1,2,3,4,5]" shows as work days.
                if (tempCycle.contains("0") && tempCycle.contains("6")
                        && !tempCycle.contains("1") && !tempCycle.contains("2") && !tempCycle.contains("3")
                        && !tempCycle.contains("4") && !tempCycle.contains("5")) {
                    holder.setText(R.id.tv_valid_time, mContext.getString(R.string.valid_date_z, mContext.getString(R.string.weekend)));
                } else if (tempCycle.contains("1") && tempCycle.contains("2") && tempCycle.contains("3")
                        && tempCycle.contains("4") && tempCycle.contains("5")
                        && !tempCycle.contains("0") && !tempCycle.contains("6")) {
                    holder.setText(R.id.tv_valid_time, mContext.getString(R.string.valid_date_z, mContext.getString(R.string.work_day)));
                } else {
                    // Any other set is spelled out day by day; a two-character entry drops its
                    // first character, so "[1, 3]" splits into "1" and " 3" and gives weekNames[1]
                    // and weekNames[3], each followed by a space.
                    String[] cycleArray = tempCycle.split(",");
                    StringBuilder stringBuilder = new StringBuilder();
                    for (String weekNo : cycleArray) {
                        if (!StringUtils.isEmpty(weekNo)) {
                            if (weekNo.length() == 1) {
                                stringBuilder.append(weekNames[Integer.valueOf(weekNo)]).append(" ");
                            } else {
                                stringBuilder.append(weekNames[Integer.valueOf(weekNo.substring(1))]).append(" ");
                            }
                        }
                    }
                    holder.setText(R.id.tv_valid_time, mContext.getString(R.string.valid_date_z, stringBuilder.toString()));
                }
            } else {
                holder.setText(R.id.tv_valid_time, "");
            }
        } else {
            // Temporary mode puts date and time into valid_time_z and, besides the icon, shows
            // tv_expire_time only when expire is 1.
            holder.setText(R.id.tv_valid_time, context.getString(R.string.valid_time_z, item.get("date"), item.get("time")));
            expire = (Integer) item.get("expire");
            if (1 == expire) {
                holder.setImageResource(R.id.iv_expire_image, R.drawable.password_icon_lock_n);
                holder.setVisible(R.id.tv_expire_time, true);
            } else {
                holder.setVisible(R.id.tv_expire_time, false);
                holder.setImageResource(R.id.iv_expire_image, R.drawable.password_icon_lock_h);
            }

        }
        // Share and copy both hand the bound map and the tapped view to the same listener method.
        holder.setOnClickListener(R.id.tv_wechat_share, v -> onShareClick(item, v));
        holder.setOnClickListener(R.id.tv_copy_content, v -> onCopyClick(item, v));
        holder.setOnLongClickListener(R.id.rl_device, v -> showDeleteDialog(item, v));
    }

    /**
     * The message depends on mode; returning true consumes the long press.
     */
    private boolean showDeleteDialog(final Map<String, Object> data, View v) {
        DialogHelper.getInstance().showConfirmDialog((Activity) context, mode != 0 ? context.getString(R.string.cycle_password_del_tips) : context.getString(R.string.temp_password_del_tips),
                context.getString(R.string.setting_sign_out_cancel), context.getString(R.string.setting_sign_out_sure),
                false, result -> onDeleteConfirm(data, result));
        return true;
    }

    private void onDeleteConfirm(Map<String, Object> data, DialogHelper.DialogResult result) {
        // Only DialogResult.RIGHT deletes; any other result leaves the row in place.
        if (result == DialogHelper.DialogResult.RIGHT) {
            deletePassword(data);
        }
    }

    /**
     * Public, so callers can delete without the dialog; the loading dialog opened here is closed
     * only in onDeleteResult, after handleResponse reports a status.
     */
    public final void deletePassword(final Map<String, Object> data) {
        DialogHelper.getInstance().showLoading((Activity) context);
        ApiClient2.getInstance().deleteLockPassword("deleteLock", deviceId, String.valueOf(data.get("id")), response -> bindDeleteRequest(data, response));
    }

    private void bindDeleteRequest(final Map<String, Object> data, ApiResponse response) {
        ApiClient2.getInstance().handleResponse(response, status -> onDeleteResult(data, status));
    }

    /**
     * The loading dialog closes whatever the status; on SUCCESS the map captured at bind time is
     * removed from the adapter.
     */
    private void onDeleteResult(Map<String, Object> data, ResultCodes.ResultStatus status) {
        DialogHelper.getInstance().dismissLoading();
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

    public interface OnItemActionListener {
        void onItemAction(View v, Map<String, Object> data);
    }
}
