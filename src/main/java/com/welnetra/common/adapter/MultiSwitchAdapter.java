package com.welnetra.common.adapter;

import android.content.Context;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welnetra.common.R;

import java.util.Map;

/**
 * The keys of a multi-key switch, one cell each with its name ("sub_name"). A tap switches the
 * key, a long press renames it. While the switch is offline (status other than "1" online or
 * "2" asleep) the cells are dimmed and taps do nothing.
 */
public class MultiSwitchAdapter extends BaseQuickAdapter<Map<String, Object>, BaseViewHolder> {

    public Context context;
    public String deviceStatus;
    public SwitchItemListener listener;

    public MultiSwitchAdapter(Context context, String deviceStatus) {
        super(R.layout.scene_switch_item_view, null);
        this.context = context;
        this.deviceStatus = deviceStatus;
    }

    public void setListener(SwitchItemListener listener) {
        this.listener = listener;
    }

    private boolean isOnline() {
        return "1".equals(deviceStatus) || "2".equals(deviceStatus);
    }

    @Override
    protected void convert(BaseViewHolder helper, Map<String, Object> item) {
        Object name = item.get("sub_name");
        helper.setText(R.id.tv_name, name == null ? "" : String.valueOf(name));
        helper.itemView.setAlpha(isOnline() ? 1f : 0.4f);
        helper.itemView.setOnClickListener(v -> {
            if (listener != null && isOnline()) {
                listener.onSwitchClick(v, item);
            }
        });
        helper.itemView.setOnLongClickListener(v -> {
            if (listener != null) {
                listener.onEditClick(v, item, helper.getAdapterPosition());
            }
            return true;
        });
    }

    public interface SwitchItemListener {
        void onSwitchClick(View v, Map<String, Object> itemBean);

        void onEditClick(View v, Map<String, Object> itemBean, int position);
    }
}
