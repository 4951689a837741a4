/*
 * Lists scene maps by their "brief" text. A tap on a row's root view is reported to an optional
 * OnSceneSwitchListener, together with the item and its bind-time position.
 */
package app.adapter;

import android.content.Context;
import android.view.View;

import com.welnetra.common.R;

import framework.adapter.ViewHelper;
import framework.adapter.base.BaseAdapter2;

import java.util.Map;

public class SceneSwitchAdapter extends BaseAdapter2<Map<String, Object>> {

    public OnSceneSwitchListener listener;



    public SceneSwitchAdapter(Context ctx) {
        super(ctx, R.layout.scene_switch_item_view);
    }

    public void setListener(OnSceneSwitchListener listener) {
        this.listener = listener;
    }

    @Override
    public void convert(ViewHelper helper, Map<String, Object> item, int position) {
        helper.setText(R.id.tv_name, (String) item.get("brief"));
        // The listener is set on the whole convert view, so a tap anywhere in the row counts.
        helper.getConvertView().setOnClickListener(view -> {
            dispatchItemClick(item,position,view);
        });
    }

    /**
     * Nothing happens when no listener is set.
     */
    private void dispatchItemClick(Map<String, Object> item, int position, View view) {
        if (listener != null) {
            listener.onItemClick(item, position);
        }
    }

    public interface OnSceneSwitchListener {
        void onItemClick(Map<String, Object> item, int position);
    }
}
