/*
 * Binds a timeline as day headers (kind 1) and event rows (kind 2), with the kind chosen by
 * ItemTypeHelper. Event rows whose type is 8, 10 or 11 get a button background on their message.
 * Tapping that message sends the event's date, video_url and video_id to OnVideoClickListener.
 */
package app.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.welnetra.common.R;

import framework.adapter.ViewHelper;
import framework.adapter.base.BaseAdapter2;
import framework.adapter.base.ItemTypeProvider;
import app.frame.core.util.DateUtils;

import java.util.Map;

public class TimelineAdapter extends BaseAdapter2<Map<String, Object>> {
    public Context context;
    public TimelineAdapter.OnVideoClickListener listener;

    public TimelineAdapter(Context context, ItemTypeProvider<Map<String, Object>> itemTypeProvider) {
        super(context, null, itemTypeProvider);
        this.context = context;
    }

    private void onVideoItemClick(Map<String, Object> data, View view) {
        // Taps are ignored until setListener has been called.
        if (listener != null) {
            // The date is reformatted as year-month-day before being passed on; video_id must be
            // stored as an Integer, because the cast unboxes it.
            listener.onVideoClick(DateUtils.format((String) data.get("create_time"), "yyyy-MM-dd"),
                    (String) data.get("video_url"),
                    (int) data.get("video_id"));
        }
    }


    @Override
    public void convert(ViewHelper helper, Map<String, Object> data, int position) {
        if (ItemTypeHelper.getItemType(position, data) == 2) {
            helper.setText(R.id.tv_time, DateUtils.format((String) data.get("create_time"), "HH:mm"));
            helper.setText(R.id.tv_msg, (String) data.get("msg"));
            // type must be stored as an Integer, because each comparison unboxes it through the
            // cast.
            if (8 == (int) data.get("type") || 10 == (int) data.get("type") || 11 == (int) data.get("type")) {//视频 8 10 11
                helper.setBackground(R.id.tv_msg, context.getDrawable(R.drawable.right_btn));
                helper.setOnClickListener(R.id.tv_msg, v -> onVideoItemClick(data, v));
            } else {
                // For other types both the background and the listener are cleared, so a recycled
                // row that showed a video event does not stay clickable.
                helper.setBackground(R.id.tv_msg, (Drawable) null);
                helper.setOnClickListener(R.id.tv_msg, null);
            }
        } else if (ItemTypeHelper.getItemType(position, data) == 1) {
            helper.setText(R.id.tv_head, DateUtils.format((String) data.get("create_time"), "MM月dd日"));
        }
    }

    public void setListener(TimelineAdapter.OnVideoClickListener listener) {
        this.listener = listener;
    }

    public interface OnVideoClickListener {
        void onVideoClick(String date, String url, int videoId);
    }
}
