/*
 * Shows alert events as rows of icon, "time-type" label, duration and thumbnail; each event is a
 * map with type, id, create_time, duration and an image or video address. One row at a time is
 * highlighted. On a full bind, selectedId and lastPosition decide which one. A tap sends "change"
 * and "last" payloads, so only the two affected labels are recoloured and no thumbnail is
 * reloaded. checkedStates keeps a per-position check flag that a tap resets to just the tapped
 * row, and AlertMsgListener hears of each tap and each reset.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ImageView;

import com.welnetra.common.R;

import framework.adapter.ViewHelper;
import framework.adapter.base.BaseAdapter2;
import app.frame.core.util.DateUtils;
import app.frame.core.util.Logger;
import framework.util.ScreenUtils;
import app.device.util.ImageLoader;
import app.device.util.StringUtils;

import java.util.List;
import java.util.Map;

public class AlertMsgAdapter extends BaseAdapter2<Map<String, Object>> {

    public Context context;
    /**
     * Keyed by row position and filled only through setChecked and setAllChecked.
     */
    public SparseBooleanArray checkedStates = new SparseBooleanArray();
    public AlertMsgListener listener;
    public boolean selectable = false;
    public boolean allChecked = false;
    /**
     * Position of the highlighted row. It starts at 0, so while no selectedId is set the first row
     * is highlighted.
     */
    public int lastPosition = 0;
    public int itemWidth;
    /**
     * Event id of the highlighted row. 0 means none has been chosen yet, in which case
     * lastPosition decides.
     */
    public int selectedId;
    /**
     * Built with no looper argument, so it runs on the looper of the thread that creates the
     * adapter. Only what == 0 is handled here, by putting the bitmap on its view; other codes go
     * to the default handling.
     */
    public Handler imageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (message.what != 0) {
                super.handleMessage(message);
            } else {
                // bitmapAndTarget holds the bitmap at index 0 and the target ImageView at index 1
                List bitmapAndTarget = (List) message.obj;
                Bitmap bitmap = (Bitmap) bitmapAndTarget.get(0);
                ((ImageView) bitmapAndTarget.get(1)).setImageBitmap(bitmap);
            }
        }
    };

    public AlertMsgAdapter(Context context) {
        super(context,R.layout.adapter_alert_msg);
        this.context = context;
        // Starts with the first position checked, which matches lastPosition starting at 0.
        setChecked(0, true);
    }

    /**
     * Left empty: rows are bound in the overload below, which also receives payloads.
     */
    @Override
    public void convert(ViewHelper helper, Map<String, Object> item, int position) {

    }

    @Override
    public void convert(ViewHelper helper, Map<String, Object> item, int position, List<Object> payloads) {
        if (item != null && item.size() != 0){
            Logger.debug("AlertMsgAdapter", "position: " + position);
            itemWidth = ScreenUtils.getScreenWidth(context) / 9;

            // An unmatched type leaves the label text empty and sets no icon.
            Object msgType = item.get("type");
            String type = "";
            if ("MOVE".equals(msgType)){//移动侦测
                type = context.getString(R.string.move_detection);
                helper.setImageResource(R.id.iv_alert_type, R.drawable.event_icon_move);
            }else if("CRY".equals(msgType)){//婴儿哭泣
                type = context.getString(R.string.cry_detection);
                helper.setImageResource(R.id.iv_alert_type, R.drawable.event_icon_cry);
            }else if("VOICE".equals(msgType)){//声音侦测
                type = context.getString(R.string.voices_detection);
                helper.setImageResource(R.id.iv_alert_type, R.drawable.event_icon_voice);
            }else if("LINGER".equals(msgType)){//门锁逗留
                type = context.getString(R.string.lock_linger);
                helper.setImageResource(R.id.iv_alert_type, R.drawable.event_icon_stay);
            }else if("LONGLINGER".equals(msgType)){//门锁长时间逗留
                type = context.getString(R.string.lock_linger_long);
                helper.setImageResource(R.id.iv_alert_type, R.drawable.event_icon_stay_long);
            }else if("VIDEO_UPLOAD".equals(msgType)){
                type = context.getString(R.string.video_msg);
                helper.setImageResource(R.id.iv_alert_type, R.drawable.event_icon_video);
            }

            // A non-empty payload means a recolour requested by onEventClick. "change" marks the
            // newly tapped row and "last" the row it replaces; any other payload also gets the
            // plain colour.
            if(!payloads.isEmpty()){
                if("change".equals(payloads.get(0))){
                    helper.setTextColorRes(R.id.tv_time_type_name, R.color.default_theme_color);
                }else if("last".equals(payloads.get(0))){
                    helper.setTextColorRes(R.id.tv_time_type_name, R.color.main_text);
                }else {
                    helper.setTextColorRes(R.id.tv_time_type_name, R.color.main_text);
                }
            }else{
                // On a full bind the row is highlighted when nothing is selected yet and it sits
                // at lastPosition, or when its id equals selectedId. When the first test fails,
                // the id is unboxed from the map, so a missing id throws NullPointerException.
                if((lastPosition == position && selectedId == 0)|| selectedId == (int)item.get("id")){
                    lastPosition = position;
                    helper.setTextColorRes(R.id.tv_time_type_name, R.color.default_theme_color);
                }else {
                    helper.setTextColorRes(R.id.tv_time_type_name, R.color.main_text);
                }
            }
            String time = DateUtils.formatTime((String) item.get("create_time"), "HH:mm:ss");
            helper.setText(R.id.tv_time_type_name, time +"-" +type);
            helper.setText(R.id.tv_total_time, context.getString(R.string.total_time)+" "+item.get("duration"));
            // Thumbnails load only on full binds, so a payload recolour keeps the current image.
            // video_image is preferred, then a frame from video_url, then the default picture.
            if(payloads.isEmpty()){
                String imagePath;
                if(!TextUtils.isEmpty((String) item.get("video_image"))){
                    imagePath = (String) item.get("video_image");
                    // From Android 8.0 (API 26) an http: prefix is swapped for https:, and the
                    // rest of the address is kept as is.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O && !StringUtils.isEmpty(imagePath) && imagePath.startsWith("http:")){
                        imagePath = "https:" + imagePath.substring("http:".length());
                    }
                    ImageLoader.loadListPic((ImageView) helper.getView(R.id.iv_image), imagePath);
                }else if(!TextUtils.isEmpty((String) item.get("video_url"))){
                    String videoUrl = (String) item.get("video_url");
                    imagePath = videoUrl;
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O && !StringUtils.isEmpty(videoUrl) && videoUrl.startsWith("http:")){
                        imagePath = "https:" + videoUrl.substring("http:".length());
                    }
                    ImageLoader.loadRgb565((ImageView) helper.getView(R.id.iv_image), imagePath);
                }else {
                    helper.setImageResource(R.id.iv_image, R.drawable.news_pic_default);
                }
            }
            helper.setOnClickListener(R.id.event_list_item, v ->onEventClick(item, position, v));
        }
    }

    private void onEventClick(Map<String, Object> item, int position, View v) {
        if (listener != null){
            listener.onItemSelected(item);
        }
        // Both rows are notified before lastPosition is overwritten, so the old value still names
        // the row to un-highlight.
        notifyItemChanged(position,"change");
        notifyItemChanged(lastPosition,"last");
        lastPosition = position;
        selectedId = (int) item.get("id");
        // Clears every check and calls onSelectionChanged, then checks only the tapped row. The
        // listener therefore runs while all rows are still unchecked.
        setAllChecked(false);
        setChecked(position, true);
    }

    public void setChecked(int position, boolean isChecked){
        checkedStates.put(position, isChecked);
    }

    public void setListener(AlertMsgListener listener) {
        this.listener = listener;
    }

    /**
     * Only stores the id; rows show it after their next full bind.
     */
    public void setSelectedId(int id){
        this.selectedId = id;
    }

    /**
     * Writes the flag for positions 0 to size-1, then calls onSelectionChanged. With empty data
     * only the listener is called.
     */
    public void setAllChecked(boolean allChecked){
        this.allChecked = allChecked;

        for(int i = 0;i < getData().size();i++){
            if(allChecked){
                setChecked(i, true);
            }else {
                setChecked(i, false);
            }
        }
        if(listener!=null){
            listener.onSelectionChanged();
        }
    }

    public interface AlertMsgListener {
        void onItemSelected(Map<String, Object> item);
        void onSelectionChanged();
    }

}
