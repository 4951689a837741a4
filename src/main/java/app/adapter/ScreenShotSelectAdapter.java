/*
 * Shows screenshots in a two-column grid. In selection mode each tile shows a checkbox, and a mask
 * overlay marks chosen tiles. Checked state is kept per position in checkedStates, not in the data
 * maps. OnSelectionListener is told about every selection change and every tile tap.
 * getSelectedItems and getSelectedIds read the same positions back, so the data order must stay
 * the same while a selection is in progress.
 */
package app.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welnetra.common.R;

import app.device.util.AvatarHelper;

import framework.adapter.ViewHelper;
import framework.adapter.base.BaseAdapter2;
import app.frame.core.util.MapUtils;
import framework.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ScreenShotSelectAdapter extends BaseAdapter2<Map<String, Object>> {

    public Context context;
    public OnSelectionListener listener;

    // 添加选中状态的数据结构
    public SparseBooleanArray checkedStates = new SparseBooleanArray();
    public boolean selectable = false;
    public boolean allSelected=false;

    public ScreenShotSelectAdapter(Context context, OnSelectionListener listener) {
        super(context, R.layout.screen_shot_image_item);
        this.context = context;
        this.listener = listener;
    }


    private void onCheckClick(ViewHelper helper, ImageView maskV, View view) {
        if (isChecked(helper.getPosition())) {
            setChecked(helper.getPosition(), false);
            // Unchecking any tile clears allSelected, but checking the last unchecked tile does
            // not set it again.
            allSelected=false;
            maskV.setVisibility(View.GONE);
        } else {
            setChecked(helper.getPosition(), true);
            maskV.setVisibility(View.VISIBLE);
        }
        listener.onSelectionChanged();
    }


    private void onItemClick(Map<String, Object> data, int position, View view) {
        listener.onImageClick(data, position);
    }


    @Override
    public void convert(ViewHelper helper, Map<String, Object> data, int position) {
        // Tile width for two columns with three 10 dp gaps: on a 1080 px screen at 3x density,
        // (1080 - 30 * 3) / 2 = 495.
        int width = (ScreenUtils.getScreenWidth(context) - ScreenUtils.dp2px(10.0F) * 3) / 2 ;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The height uses integer division first, so 495 / 16 = 30, times 9 gives 270, slightly
        // under the exact 278.
        params.height = width / 16 * 9;
        ImageView iv = helper.getView(R.id.image);
        CheckBox checkBox = helper.getView(R.id.checkbox);
        ImageView maskView = helper.getView(R.id.view);
        iv.setLayoutParams(params);
        maskView.setLayoutParams(params);
        AvatarHelper.loadAvatarDefault(context, MapUtils.getString(data, "screen_shot"), iv);
        // The mask follows the checked state even when selection mode is off; only the checkbox
        // depends on selectable.
        checkBox.setVisibility(isSelectable() ? View.VISIBLE : View.GONE);
        maskView.setVisibility(isChecked(helper.getPosition()) ? View.VISIBLE : View.GONE);
        checkBox.setChecked(isChecked(helper.getPosition()));
        // The click reads helper.getPosition at tap time rather than using the position captured
        // at bind time.
        checkBox.setOnClickListener(v -> onCheckClick(helper, maskView, v));
        helper.getItemView().setOnClickListener(v -> onItemClick(data, position, v));
    }


    public List<Map<String, Object>> getSelectedItems() {
        List<Map<String, Object>>result=new ArrayList<>();
        for (int i = 0; i < getData().size(); i++) {
            if (isChecked(i))
                result.add(getData().get(i));
        }

        return result;

    }

    /**
     * 获取选中的id
     */
    public String getSelectedIds() {
        // Every id is followed by a comma, so two picks give "12,15," and no picks give an empty
        // string.
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < getData().size(); i++) {
            if (isChecked(i)) {
                stringBuffer.append(MapUtils.getString(getData().get(i), "shot_id"));
                stringBuffer.append(",");
            }
        }

        return stringBuffer.toString();
    }


    // 在Adapter中添加状态管理方法
    public final void setChecked(int position, boolean isChecked) {
        checkedStates.put(position, isChecked);
    }

    public final boolean isChecked(int position) {
        // Positions never set read as false, the SparseBooleanArray default.
        return checkedStates.get(position);
    }

    /**
     * This writes an entry for every current position and notifies the listener once; it does not
     * call notifyDataSetChanged itself.
     */
    public void setAllSelected(boolean isAllSelected) {
        this.allSelected=isAllSelected;
        for (int i = 0; i < getData().size(); i++) {
            if (isAllSelected) {
               setChecked(i,true);
            }else {
                setChecked(i,false);
            }

        }
        listener.onSelectionChanged();
    }

    public boolean isAllSelected(){
        return allSelected;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;

    }

    public final boolean isSelectable() {
        return selectable;
    }

    /**
     * Drops all checks without notifying the listener or resetting allSelected.
     */
    public void clearSelection() {
        checkedStates.clear();
    }

    public interface OnSelectionListener {
        void onSelectionChanged(); // 选中项变化回调

        void onImageClick(Map<String, Object> data, int position); // 图片点击回调
    }


}
