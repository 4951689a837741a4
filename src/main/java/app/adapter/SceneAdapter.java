/*
 * A single-choice list of SceneBean chips whose selected flag lives on the beans themselves;
 * selectedPosition remembers the last tapped row. A tap clears the previous row's flag, toggles
 * the tapped one and rebinds every row. Each rebind restyles the chip from its flag.
 */
package app.adapter;

import android.content.Context;
import android.view.View;

import com.welnetra.common.R;

import framework.adapter.ViewHelper;
import framework.adapter.base.BaseAdapter2;
import app.device.model.SceneBean;

public class SceneAdapter extends BaseAdapter2<SceneBean> {

    /**
     * -1 until the first tap.
     */
    public int selectedPosition;

    public SceneAdapter(Context context) {
        super(context,R.layout.rv_scene_item_view);
        selectedPosition = -1;
    }

    private void onSceneClick(ViewHelper helper, SceneBean item, View v) {
        // Tapping the selected row again only toggles its own flag off, and selectedPosition keeps
        // pointing at it.
        if (-1 != selectedPosition && selectedPosition != helper.getLayoutPosition()){
            mData.get(selectedPosition).setSelected(false);
        }
        selectedPosition = helper.getLayoutPosition();
        item.setSelected(!item.isSelected());
        notifyDataSetChanged();
    }

    @Override
    public void convert(ViewHelper helper, final SceneBean bean, int position) {
        helper.setText(R.id.scene_name, bean.getSceneName());
        if (bean.isSelected()){
            helper.setBackgroundRes(R.id.scene_name, R.drawable.shape_rv_item_selected);
            helper.setTextColorRes(R.id.scene_name, R.color.activity_bg_color);
        }else {
            helper.setBackgroundRes(R.id.scene_name, R.drawable.shape_rv_item_normal);
            helper.setTextColorRes(R.id.scene_name, R.color.default_main_text);
        }
        if (bean.isAddItem()) {
            helper.setVisible(R.id.scene_name, false);
            helper.setVisible(R.id.et_input_name, true);
            // The flag is reset during binding, so the input field shows on this bind only. The
            // next full rebind shows the name again.
            bean.setAddItem(false);
        } else {
            helper.setVisible(R.id.scene_name, true);
            helper.setVisible(R.id.et_input_name, false);
        }
        helper.setOnClickListener(R.id.scene_name, v -> onSceneClick(helper, bean, v));
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }
}
