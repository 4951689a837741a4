/*
 * Lists scenes by sub_name and ticks the row whose sub_id equals selectedSubId. When no DeviceBean
 * was given, a tap returns the scene's name and id to the caller and closes the screen. Otherwise
 * a tap opens DeviceStatusActivity with the bean and the chosen scene.
 */
package app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;

import com.welnetra.common.R;
import com.welnetra.common.ui.activity.DeviceStatusActivity;
import com.welnetra.common.ui.activity.SelectorBottonActivity;

import framework.adapter.ViewHelper;
import framework.adapter.base.BaseAdapter2;
import app.frame.core.util.MapUtils;
import app.device.model.DeviceBean;

import java.util.Map;

public class SceneSelectAdapter extends BaseAdapter2<Map<String, Object>> {

    public Activity activity;
    public String selectedSubId;
    public DeviceBean bean;

    public SceneSelectAdapter(Activity activity, String selectedSubId, DeviceBean bean) {
        super(activity, R.layout.item_select_scenes);
        this.activity = activity;
        this.selectedSubId = selectedSubId;
        this.bean = bean;
    }

    @Override
    public void convert(ViewHelper viewHolderHelper, final Map<String, Object> data, final int position) {

        String subName = MapUtils.getString(data,"sub_name");
        String subId =  MapUtils.getString(data, "sub_id");

        viewHolderHelper.setText(R.id.tv_scenes, subName);
        CheckBox checkBox = viewHolderHelper.getView(R.id.cb_iv);
        // A null or empty selectedSubId ticks no row. The else branch hides the tick so recycled
        // rows do not keep it.
        if (!TextUtils.isEmpty(selectedSubId) && selectedSubId.equals(subId)) {
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
        }
        viewHolderHelper.setOnClickListener(R.id.rl_scenes, view -> {
            openSelected(subName, subId, view);
        });
    }


    /**
     * 返回选中的场景，或跳转到设备状态页
     */
    private void openSelected(String subName, String subId, View view) {
        if (bean == null) {  //选择联动场景
            Intent intent = new Intent(activity, SelectorBottonActivity.class);
            intent.putExtra("sub_name",subName);
            intent.putExtra("sub_id",subId);
            // setResult hands the sub_name and sub_id extras to the activity that started this
            // one.
            activity.setResult(Activity.RESULT_OK,intent);
            activity.finish();
        }else {
            Intent intent = new Intent(activity, DeviceStatusActivity.class);
            // The bean travels as an intent extra, so DeviceBean has to fit one of putExtra's
            // Parcelable or Serializable overloads.
            intent.putExtra("intent_bean", bean);
            intent.putExtra("sub_name",subName);
            intent.putExtra("sub_id",subId);
            activity.startActivity(intent);
        }
    }
}
