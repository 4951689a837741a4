/*
 * Lists groups by group_name and ticks the one whose id equals selectedId. A tap moves selectedId
 * to that group and binds every row again so that only it is ticked. Callers read the choice
 * through getSelectedId.
 */
package app.adapter;

import android.content.Context;
import android.view.View;

import com.welnetra.common.R;

import java.util.Map;

import framework.adapter.ViewHelper;
import framework.adapter.base.BaseAdapter2;

/**
 * 压力群组
 */
public class StressGroupAdapter extends BaseAdapter2<Map<String, Object>> {

    public int selectedId;
    public Context context;
    public StressGroupAdapter.OnGroupSelectListener listener;

    public StressGroupAdapter(Context context, int selectedId) {
        super(context, R.layout.rv_stress_item_view);
        this.context = context;
        this.selectedId = selectedId;
    }

    @Override
    public void convert(ViewHelper viewHolderHelper, final Map<String, Object> data, final int position) {
        viewHolderHelper.setText(R.id.user_name, (String)data.get("group_name"));
        // id must be an integer. If ids are unique, at most one row is ticked.
        viewHolderHelper.setVisible(R.id.iv_isCheck, selectedId ==((int) data.get("id")));

        viewHolderHelper.getConvertView().setOnClickListener(view -> {
            onGroupClick(data, view);
        });
    }

    private void onGroupClick(Map<String, Object> data, View view) {
        selectedId = (int) data.get("id");
        // Rebinding every row moves the tick from the previous group to this one.
        notifyDataSetChanged();
    }

    public int getSelectedId(){
        return selectedId;
    }

    public void setListener(StressGroupAdapter.OnGroupSelectListener listener) {
        this.listener = listener;
    }

    public interface OnGroupSelectListener {

    }
}
