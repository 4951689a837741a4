/*
 * Lists users with a check mark for one duress flag and lets a tap flip that flag on the server.
 * The map values force_finger and force_password are Integers where 1 means on. After a successful
 * request the local flag is flipped and only that row is redrawn.
 */
package app.adapter;

import android.app.Activity;
import android.view.View;

import com.welnetra.common.R;

import app.device.api.ApiClient2;
import app.device.util.DialogHelper;
import app.frame.core.ResultCodes;
import framework.adapter.ViewHelper;
import framework.adapter.base.BaseAdapter2;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.MapUtils;
import app.frame.core.util.ToastUtils;

import java.util.Map;

public class StressItemAdapter extends BaseAdapter2<Map<String,Object>> {
    public Activity activity;
    // 1 toggles "force_password", any other value toggles "force_finger"
    public int mode;

    public StressItemAdapter(Activity activity,int mode) {
        super(activity, R.layout.rv_stress_item_view);
        this.activity = activity;

        this.mode = mode;
    }

    @Override
    public void convert(ViewHelper holder, Map<String,Object> item, int position) {
        holder.setText(R.id.user_name, MapUtils.getString(item, "nickname"));
        // Display picks the flag by mode, 0 for force_finger and any other mode for
        // force_password; the flag must be a non-null Integer.
        if(mode == 0 ) {
            if (1 == (Integer)  item.get("force_finger")) {
                holder.setImageResource(R.id.iv_isCheck, R.drawable.equipment_icon_select);
            } else {
                holder.setImageResource(R.id.iv_isCheck, R.drawable.equipment_icon_gray);
            }
        }else {
            if (1 == (Integer)  item.get("force_password")) {
                holder.setImageResource(R.id.iv_isCheck, R.drawable.equipment_icon_select);
            } else {
                holder.setImageResource(R.id.iv_isCheck, R.drawable.equipment_icon_gray);
            }
        }
        holder.setOnClickListener(R.id.voiceLayout, v -> onToggleClick(item, position, v));
    }

    private void onToggleClick(Map<String,Object> item, int position, View v) {
        // Only the flag for the current mode is computed and sent; the other stays 0 and unused.
        // Example: mode 1 with force_password 1 sends 0.
        int open_finger = 0;
        int open_pwd = 0;
        if(1 == mode){
            open_pwd = (Integer)item.get("force_password") == 1 ? 0 : 1;
        }else {
            open_finger = (Integer)item.get("force_finger") == 1 ? 0 : 1;
        }

        DialogHelper.getInstance().showLoading(activity);
        // Sends the user id, the mode, the new value and type_id; id must be stored as an Integer
        // for the int cast.
        ApiClient2.getInstance().updateStressSetting("StressActivity",(int)item.get("id"),mode, mode == 1 ? open_pwd : open_finger, (String)item.get("type_id"), (response -> requestToggle(item, position, response)));

    }

    private void requestToggle(Map<String, Object> item, int position, ApiResponse response) {
        ApiClient2.getInstance().handleResult(response, status -> onToggleResult(item, position, status));
    }

    private void onToggleResult(Map<String, Object> item, int position, ResultCodes.ResultStatus status) {
        // The loading dialog is closed inside the result callback, on success and failure alike.
        DialogHelper.getInstance().dismissLoading();
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            if(1 == mode){
                item.put("force_password" ,(Integer)item.get("force_password") != 1 ? 1 : 0);
            }else{
                item.put("force_finger" ,(Integer)item.get("force_finger") != 1 ? 1 : 0);
            }
            // Redraws just this row, using the position captured when it was bound.
            notifyItemChanged(position);
        } else {
            ToastUtils.show(status.getMessage());
        }
    }
}
