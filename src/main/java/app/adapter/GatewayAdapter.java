/*
 * Lists gateways with their icon and device name and hands the whole row map to an
 * OnGatewayClickListener when a row is tapped.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.welnetra.common.R;

import framework.adapter.ViewHelper;
import framework.adapter.base.BaseAdapter2;
import app.device.util.ImageLoader;

import java.util.Map;

public class GatewayAdapter extends BaseAdapter2<Map<String, Object>> {

    public OnGatewayClickListener listener;

    public GatewayAdapter(Context context) {
        super(context, R.layout.gateway_item_view);
    }

    @Override
    public void convert(ViewHelper holder, final Map<String, Object> item, int position) {
        ImageLoader.loadIcon((ImageView) holder.getView(R.id.iv_device_image), (String) item.get("icon"));
        holder.setText(R.id.tv_device_name, (String) item.get("device_name"));
        // The click is set on the whole item view and passes the map captured at bind time; with
        // no listener set, a tap does nothing.
        holder.getConvertView().setOnClickListener(view -> onGatewayItemClick(item, view));
    }

    private void onGatewayItemClick(Map<String, Object> data, View view) {
        if (listener != null) {
            listener.onGatewayClick(data);
        }
    }

    public void setListener(OnGatewayClickListener listener) {
        this.listener = listener;
    }

    public interface OnGatewayClickListener {
        void onGatewayClick(Map<String, Object> data);
    }
}
