/*
 * Lists unlock methods grouped by their "type" value and adds a divider and a 10dp top gap where a
 * new type group begins. A tap on a row that has a type_id passes its map to the listener, and
 * rows without one have no click handler.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.welnetra.common.R;

import app.device.util.DensityUtil;
import framework.adapter.ViewHelper;
import framework.adapter.base.BaseAdapter2;

import java.util.Map;

public class OpenLockAdapter extends BaseAdapter2<Map<String, Object>> {

    public OnOpenLockListener listener;
    public String lastType;

    public interface OnOpenLockListener {
        void onOpenLock(Map<String, Object> data);
    }

    public OpenLockAdapter(Context context) {
        super(context, R.layout.member_open_lock_item);
    }

    @Override
    public void convert(ViewHelper viewHolderHelper, final Map<String, Object> data, final int position) {
        viewHolderHelper.setText(R.id.tv_open_style, (String) data.get("name"));

        // lastType is the type of the row above this one, read from the data, so rows may bind in any order.
        if (0 != position) {
            lastType = (String) getData().get(position - 1).get("type");
        }
        // 类型变化时加上边距
        if (0 != position && !lastType.equals((String) data.get("type"))) {
            applyTopMargin(viewHolderHelper);
            viewHolderHelper.setVisible(R.id.v_line, true);
        } else if (0 == position) {
            clearTopMargin(viewHolderHelper);
            viewHolderHelper.setVisible(R.id.v_line, true);
        } else {
            clearTopMargin(viewHolderHelper);
            viewHolderHelper.setVisible(R.id.v_line, false);
        }

        // An empty or missing type_id makes the row inert. Its click listener is cleared so a
        // recycled row drops any earlier handler.
        if (!TextUtils.isEmpty((String) data.get("type_id"))) {
            viewHolderHelper.setOnClickListener(R.id.rl_layout, v -> {
                onRowClick(data, v);
            });
        } else {
            viewHolderHelper.getView(R.id.rl_layout).setOnClickListener(null);
        }
    }

    /**
     * rl_layout must carry RecyclerView.LayoutParams for the cast to succeed.
     */
    public final void applyTopMargin(ViewHelper helper) {
        RelativeLayout layout = helper.getView(R.id.rl_layout);
        RecyclerView.LayoutParams layoutParam = (RecyclerView.LayoutParams) layout.getLayoutParams();
        // dp2px turns 10dp into pixels for the current screen density.
        layoutParam.topMargin = DensityUtil.dp2px(mContext, 10);
        layout.setLayoutParams(layoutParam);

    }

    private void clearTopMargin(ViewHelper helper) {
        RelativeLayout layout = helper.getView(R.id.rl_layout);
        RecyclerView.LayoutParams layoutParam = (RecyclerView.LayoutParams) layout.getLayoutParams();
        layoutParam.topMargin = 0;
        layout.setLayoutParams(layoutParam);
    }

    private void onRowClick(Map<String, Object> data, View view) {
        if (null != listener) {
            listener.onOpenLock(data);
        }
    }

    public void setListener(OnOpenLockListener listener) {
        this.listener = listener;
    }
}
