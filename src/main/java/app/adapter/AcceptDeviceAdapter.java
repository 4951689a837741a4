/*
 * Binds one row per shared-device map: the device name, a line made from a localized template that
 * carries the sharer's nickname, and the user's icon loaded through ImageLoader.
 */
package app.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.welnetra.common.R;

import framework.adapter.ViewHelper;
import framework.adapter.base.BaseAdapter2;
import app.device.util.ImageLoader;

import java.util.Map;

public class AcceptDeviceAdapter extends BaseAdapter2<Map<String, Object>> {

    public Context context;


    public AcceptDeviceAdapter(Context context) {
        super(context, R.layout.rv_accept_device_item_view);
        this.context = context;
    }

    @Override
    public void convert(ViewHelper holder, Map<String, Object> item, int position) {
        // A null or empty map returns before any view of the row is set.
        if (item == null || item.size() == 0) return;
        holder.setText(R.id.device_name, (String) item.get("device_name"));
        // The template's {s} placeholder is replaced by the nickname; String.valueOf turns a
        // missing nickname into the text "null" instead of throwing.
        String name = context.getString(R.string.share_name_user).replace("{s}", String.valueOf(item.get("nickname")));
        holder.setText(R.id.device_num, name);
        ImageView imageView = holder.getView(R.id.iv_user_photo);
        ImageLoader.loadIcon(imageView, (String) item.get("icon"));
    }
}
