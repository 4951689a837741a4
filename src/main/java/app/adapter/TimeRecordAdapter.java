/*
 * Binds a dated message log as a list with two row kinds chosen by ItemTypeHelper. Kind 2 rows
 * show a message with its hour and minute, and kind 1 rows are day headers that show month and day
 * from the same create_time field. Row layouts come from the provider given to the constructor.
 */
package app.adapter;

import android.content.Context;

import com.welnetra.common.R;

import framework.adapter.ViewHelper;
import framework.adapter.base.BaseAdapter2;
import framework.adapter.base.ItemTypeProvider;
import app.frame.core.util.DateUtils;

import java.util.Map;

public class TimeRecordAdapter extends BaseAdapter2<Map<String, Object>> {
    public Context context;
    public TimeRecordListener listener;

    public TimeRecordAdapter(Context context, ItemTypeProvider<Map<String, Object>> itemTypeProvider) {
        super(context, null, itemTypeProvider);
        this.context = context;
    }


    @Override
    public void convert(ViewHelper helper, Map<String, Object> data, int position) {
        // Rows of kinds other than 1 and 2 are left unbound.
        if (ItemTypeHelper.getItemType(position, data) == 2) {
            helper.setText(R.id.tv_time, DateUtils.format((String) data.get("create_time"), "HH:mm"));
            helper.setText(R.id.tv_msg, (String) data.get("msg"));
        } else if (ItemTypeHelper.getItemType(position, data) == 1) {
            // A header is formatted from its own create_time as month and day.
            helper.setText(R.id.tv_head, DateUtils.format((String) data.get("create_time"), "MM月dd日"));
        }
    }

    public void setListener(TimeRecordListener listener) {
        this.listener = listener;
    }


    public interface TimeRecordListener {

    }
}
