/*
 * Binds a message list with two row kinds chosen by ItemTypeHelper: type 2 rows show the message's
 * hour and minute from create_time plus its text, type 1 rows show a month-and-day header. The
 * base class gets a null layout and the ItemTypeProvider instead of one fixed layout.
 */
package app.adapter;

import android.content.Context;

import com.welnetra.common.R;

import framework.adapter.ViewHelper;
import framework.adapter.base.BaseAdapter2;
import framework.adapter.base.ItemTypeProvider;
import app.frame.core.util.DateUtils;

import java.util.Map;

public class MessageAdapter2 extends BaseAdapter2<Map<String, Object>> {

    public MessageAdapter2(Context context, ItemTypeProvider<Map<String, Object>> itemTypeProvider) {
        super(context, null, itemTypeProvider);
    }

    @Override
    public void convert(ViewHelper holder, Map<String, Object> item, int position) {
        if (ItemTypeHelper.getItemType(position, item) == 2) {
            holder.setText(R.id.tv_time, DateUtils.format((String) item.get("create_time"), "HH:mm"));
            holder.setText(R.id.tv_msg, (String) item.get("msg"));

        } else if (ItemTypeHelper.getItemType(position, item) == 1) {
            holder.setText(R.id.tv_head, DateUtils.format((String) item.get("create_time"), "MM月dd日"));

        }
    }
}
