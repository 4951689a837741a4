/*
 * Renders linkage rules as rows showing a name, the device names and an on/off switch. Tapping a
 * row packs the rule's fields into a Bundle and opens IntelligentLinkageActivity for editing.
 * Tapping the switch sends the new state through ApiClient2 while a loading dialog is shown, and a
 * long press goes to an optional listener. The extras Bundle, linkageData and groups map are
 * fields shared by every row, so each edit tap overwrites what the previous one stored.
 */
package app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Switch;

import com.welnetra.common.R;
import com.welnetra.common.ui.activity.IntelligentLinkageActivity;

import app.device.model.LinkageData;
import app.frame.core.ResultCodes;
import app.device.api.ApiClient2;
import app.device.listener.RecyclerItemListener;
import app.device.util.DialogHelper;

import framework.adapter.ViewHelper;
import framework.adapter.base.BaseAdapter2;
import app.frame.core.util.MapUtils;
import app.frame.core.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LinkageAdapter extends BaseAdapter2<Map<String, Object>> {
    /**
     * The same set of keys is written on every edit tap, so values from an earlier row are always
     * replaced.
     */
    public Bundle extras=new Bundle();
    public Activity activity;
    public LinkageData linkageData=new LinkageData();
    /**
     * Holds the "directions" and "conditions" lists of the last row tapped and is handed to
     * linkageData as its map.
     */
    public Map<String, ArrayList<Map<String, Object>>> groups = new HashMap<>();
    public RecyclerItemListener longClickListener;

    public LinkageAdapter(Activity ctx) {
        super(ctx, R.layout.add_link_item);
        this.activity=ctx;
    }


    public void setLongClickListener(RecyclerItemListener listener) {
        this.longClickListener = listener;
    }

    @Override
    public void convert(ViewHelper helper, Map<String, Object> item, int position) {

        // Both lists are read with unchecked casts and passed on unchanged. A missing key gives
        // null.
        ArrayList<Map<String, Object>> directions = (ArrayList<Map<String, Object>>) item.get("directions");
        ArrayList<Map<String, Object>> conditions = (ArrayList<Map<String, Object>>) item.get("conditions");

        String id= MapUtils.getString(item,"id");
        String name=MapUtils.getString(item,"name");
        String device_names=MapUtils.getString(item,"device_names");
        String cycle=MapUtils.getString(item,"cycle");
        String repeat=MapUtils.getString(item,"repeat");
        String whole=MapUtils.getString(item,"whole");
        String pBegin_time=MapUtils.getString(item,"begin_time");
        String pEnd_time=MapUtils.getString(item,"end_time");
        String fulfill=MapUtils.getString(item,"fulfill");
        String notifi_status=MapUtils.getString(item,"switch");
        // Only the exact string "0" shows the switch off; any other value shows it on.
        if(notifi_status.equals("0")){
            ((Switch)helper.getView(R.id.notifi_switch)).setChecked(false);
        }else {
            ((Switch)helper.getView(R.id.notifi_switch)).setChecked(true);
        }
        helper.setText(R.id.tv_name_mode, name);
        helper.setText(R.id.tv_device_name,device_names);
        // The values are captured at bind time, so a tap edits the data this row was bound with.
        helper.setOnClickListener(R.id.execute_item,v -> editItem(directions, conditions, name, id, repeat, whole,cycle,pBegin_time,pEnd_time,fulfill,v));
        helper.setOnClickListener(R.id.notifi_switch,v -> updateLinkage(helper,id, v));
        helper.setOnLongClickListener(R.id.execute_item,v -> dispatchLongClick(helper,v));
    }

    /**
     * Takes the position from helper.getPosition() at press time rather than the bind-time
     * position.
     */
    private boolean dispatchLongClick(ViewHelper helper, View v) {
        if (longClickListener != null) {
            longClickListener.onItemLongClick(v, helper.getPosition());
            return true;
        }
        // Without a listener the long press is reported as not consumed.
        return false;
    }

    /**
     * The switch is read after Android has toggled it, so isChecked is the requested state. The
     * loading dialog is dismissed inside the result handler, so it stays up until the response is
     * handled. The message is toasted on success as well as on failure, and a failure flips the
     * switch back.
     */
    private void updateLinkage(ViewHelper helper, String ruleId, View v) {
         boolean isChecked = ((Switch) helper.getView(R.id.notifi_switch)).isChecked();
         DialogHelper.getInstance().showLoading(activity);
         ApiClient2.getInstance().setLinkageSwitch("MyFragment", (isChecked ? "1" : "0"), ruleId, pRet -> {
             ApiClient2.getInstance().handleResult(pRet, result -> {
                 DialogHelper.getInstance().dismissLoading();
                 if (result != ResultCodes.ResultStatus.SUCCESS) {
                     ((Switch) helper.getView(R.id.notifi_switch)).setChecked(!isChecked);
                 }
                 ToastUtils.show(result.getMessage());
             });
         });
     }


    /**
     * Copies the row's values into the shared fields and starts IntelligentLinkageActivity with
     * the extras under the "edit" key. isEdit is always true here. The lists travel inside
     * linkageData as "editMap" rather than as separate extras.
     */
    private void editItem(ArrayList<Map<String, Object>> directions, ArrayList<Map<String, Object>> conditions,
                         String name, String id, String repeat, String whole, String cycle,
                         String begin_time,String end_time,String fulfill,View v){
        groups.put("directions",directions);
        groups.put("conditions",conditions);
        linkageData.setMap(groups);
        extras.putBoolean("isEdit",true);
        extras.putString("name",name);
        extras.putString("id",id);
        extras.putString("repeat",repeat);
        extras.putString("whole",whole);
        extras.putString("cycle",cycle);
        extras.putString("begin_time",begin_time);
        extras.putString("end_time",end_time);
        extras.putString("fulfill",fulfill);
        extras.putSerializable("editMap",linkageData);
        Intent intent=new Intent(activity, IntelligentLinkageActivity.class);
        intent.putExtra("edit",extras);
        activity.startActivity(intent);


    }
}
