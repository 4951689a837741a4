/*
 * Shows one-click scenes with a name, device names and an icon, and offers run, edit and
 * long-press actions. "icon" is a decimal index into iconResIds. The go button runs the scene with
 * executeScene and shows the reply's message once the loading dialog closes. Tapping the row loads
 * the scene into the shared bundle and editMap and starts OneClickExecutionActivity with the
 * bundle as the "edit" extra. A long press forwards the view and current position to the listener.
 */
package app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.ui.activity.OneClickExecutionActivity;

import framework.adapter.ViewHelper;
import framework.adapter.base.BaseAdapter2;
import app.frame.core.util.MapUtils;
import app.frame.core.util.ToastUtils;
import app.device.api.ApiClient2;
import app.device.listener.RecyclerItemListener;
import app.device.model.LinkageData;
import app.device.util.DialogHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Entity :一键面板
 */

public class OneClickAdapter extends BaseAdapter2<Map<String, Object>> {

    public Activity activity;
    /**
     * One bundle and one LinkageData are reused for every edit; each tap overwrites their keys.
     */
    public Bundle bundle = new Bundle();
    public LinkageData editMap = new LinkageData();
    public RecyclerItemListener listener;
    public List<Integer> iconResIds;

    public OneClickAdapter(Activity activity, List<Integer> iconResIds) {
        super(activity, R.layout.add_execute_item);
        this.activity = activity;
        this.iconResIds = iconResIds;
    }

    @Override
    public void convert(ViewHelper helper, Map<String, Object> item, int position) {
        ArrayList list_direction = (ArrayList) item.get("directions");
        String id = MapUtils.getString(item, "id");
        String name_mode = MapUtils.getString(item, "name");
        String oneClickIcon = MapUtils.getString(item, "icon");
        String quickCode = MapUtils.getString(item, "quick");
        String device_names = MapUtils.getString(item, "device_names");
        // Example: icon "2" with three resource ids sets iconResIds.get(2); icon "5" or an empty
        // icon matches no index and leaves the image as it was.
        for (int i = 0; i < iconResIds.size(); i++) {
            if (!TextUtils.isEmpty(oneClickIcon) && oneClickIcon != null && oneClickIcon.equals(i + "")) {
                helper.setImageResource(R.id.iv_icon_go, iconResIds.get(i));
            }
        }
        helper.setText(R.id.tv_name_mode, name_mode);
        helper.setText(R.id.tv_device_name, device_names);
        helper.setOnClickListener(R.id.tv_go_home, v -> {
            goHome(id, v);
        });
        helper.setOnClickListener(R.id.onkey_item, v -> {
            openEdit(list_direction, id, name_mode, quickCode, oneClickIcon, v);
        });
        helper.setOnLongClickListener(R.id.onkey_item, view -> {
            return onItemLongClick(helper, view);
        });
    }

    //执行
    private void goHome(String id, View v) {
        DialogHelper.getInstance().showLoading(activity);
        ApiClient2.getInstance().executeScene("MyFragment", id, result -> {
            ApiClient2.getInstance().handleResult(result, status -> {
                DialogHelper.getInstance().dismiss();
                // The message is shown for success and failure alike.
                ToastUtils.show(status.getMessage());
            });
        });
    }

    //编辑
    private void openEdit( ArrayList directions, String id, String nameMode, String quickCode, String iconIndex, View v) {
        // The raw "directions" list from the item goes into the shared editMap.
        editMap.setList(directions);
        bundle.putBoolean("isEdit", true);
        bundle.putString("id", id);
        bundle.putString("name", nameMode);
        bundle.putString("quick", quickCode);
        // "icon" is stored as an integer; empty or non-numeric text leaves it unset.
        try {
            bundle.putInt("icon", Integer.parseInt(iconIndex));
        } catch (NumberFormatException e) {
            // Removing the key matters because the bundle is shared: without this, a previous
            // scene's icon would carry over.
            bundle.remove("icon");
        }
        bundle.putSerializable("editMap", editMap);
        Intent intent = new Intent(activity, OneClickExecutionActivity.class);
        intent.putExtra("edit", bundle);
        activity.startActivity(intent);
    }

    private boolean onItemLongClick(ViewHelper helper, View view) {
        // Returns false when no listener is set, so the long press is not consumed.
        if (listener != null) listener.onItemLongClick(view, helper.getPosition());
        return listener != null;
    }

    public void setListener(RecyclerItemListener listener) {
        this.listener = listener;
    }
}
