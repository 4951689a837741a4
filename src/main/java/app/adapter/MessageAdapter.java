/*
 * Binds device event messages, each showing a device name, a thumbnail, a new/seen badge, a label
 * for the event and a relative time. The thumbnail comes from video_image, or from video_url if
 * that is empty, or else from a bundled default picture. A tap on a row hands the message map to
 * the listener.
 */
package app.adapter;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.welnetra.common.R;

import app.frame.core.util.DateUtils;
import framework.adapter.ViewHelper;
import framework.adapter.base.BaseAdapter2;
import app.device.util.ImageLoader;
import app.device.util.StringUtils;

import java.util.Map;

/**
 * 消息列表
 */
public class MessageAdapter extends BaseAdapter2<Map<String, Object>> {

    public Context context;
    public OnMessageClickListener listener;

    public interface OnMessageClickListener {
        void onMessageClick(Map<String, Object> message);
    }

    public MessageAdapter(Context context) {
        super(context, R.layout.msg_rv_item_view);
        this.context = context;
    }

    @Override
    public void convert(ViewHelper viewHolderHelper, final Map<String, Object> data, final int position) {
        viewHolderHelper.setText(R.id.tv_device_name, (String)data.get("device_name"));

        // video_image takes priority over video_url. The default picture is used only when both
        // are empty, so a recycled row always gets one of the three images.
        if(!TextUtils.isEmpty((String)data.get("video_image"))){
            String imageUrl = (String) data.get("video_image");
            //android 8.0 及以上改用 https
            if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                if(!StringUtils.isEmpty(imageUrl)){
                    if(imageUrl.startsWith("http:")){
                        imageUrl = imageUrl.replaceFirst("http", "https");
                    }
                }
            }
            ImageView iv_device = viewHolderHelper.getView(R.id.iv_device);
            ImageLoader.loadWithDefault(iv_device, imageUrl);
        } else if (!TextUtils.isEmpty((String)data.get("video_url"))) {
            String imageUrl = (String) data.get("video_url");
            //android 8.0 及以上改用 https
            if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                if(!StringUtils.isEmpty(imageUrl)){
                    if(imageUrl.startsWith("http:")){
                        imageUrl = imageUrl.replaceFirst("http", "https");
                    }
                }
            }
            ImageView iv_device = viewHolderHelper.getView(R.id.iv_device);
            ImageLoader.loadWithDefault(iv_device, imageUrl);
        }else {
            viewHolderHelper.setImageResource(R.id.iv_device, R.drawable.news_pic_default);
        }

        // status 0 is shown as new, and any other value is shown as seen. The cast requires status
        // to be an integer.
        if((int)data.get("status") == 0){ // 新消息
            viewHolderHelper.setText(R.id.tv_status, context.getString(R.string.status_new_msg));
            viewHolderHelper.setTextColorRes(R.id.tv_status, R.color.color_white);
            viewHolderHelper.setBackgroundRes(R.id.tv_status, R.drawable.shape_msg_news);
        }else {
            viewHolderHelper.setText(R.id.tv_status, context.getString(R.string.status_msg_look));
            viewHolderHelper.setTextColorRes(R.id.tv_status, R.color.home_tab_text_color);
            viewHolderHelper.setBackgroundRes(R.id.tv_status, R.drawable.shape_msg_look);
        }

        //消息类型的提示
        String type = (String) data.get("type");
        // Each known type sets a fixed label. An unknown type sets nothing here.
        if("CRY".equals(type)){ //哭声
            viewHolderHelper.setText(R.id.tv_content, context.getString(R.string.cry_detect));
        }else if("MOVE".equals(type)){ //移动侦测
            viewHolderHelper.setText(R.id.tv_content, context.getString(R.string.move_detection));
        }else if("VOICE".equals(type)){ //语音
            viewHolderHelper.setText(R.id.tv_content, context.getString(R.string.voices_detection));
        }else if("LINGER".equals(type)){ //短时徘徊
            viewHolderHelper.setText(R.id.tv_content, context.getString(R.string.lock_linger));
        }else if("LONGLINGER".equals(type)){ //长时徘徊
            viewHolderHelper.setText(R.id.tv_content, context.getString(R.string.lock_linger_long));
        }else if("VIDEO_UPLOAD".equals(type)){ //上传视频
            viewHolderHelper.setText(R.id.tv_content, context.getString(R.string.video_msg));
        }
        //获取的消息内容的提示
        String msg = (String) data.get("msg");
        // A non-empty msg replaces whichever type label was set above.
        if (!StringUtils.isEmpty(msg)) {
            viewHolderHelper.setText(R.id.tv_content, msg);
        }

        //时间的显示
        String time = (String) data.get("create_time");

        // 0 days shows only HH:mm, and 1 or 2 days put the yesterday or day-before label in front
        // of it. Any other result, such as 3 or a negative value, shows the full yyyy-MM-dd HH:mm.
        if(0 == DateUtils.daysBefore(time)){
            viewHolderHelper.setText(R.id.tv_data, DateUtils.format(time,"HH:mm"));
        }else if(1 == DateUtils.daysBefore(time)){
            viewHolderHelper.setText(R.id.tv_data, context.getString(R.string.yesterday) + DateUtils.format(time,"HH:mm"));
        }else if(2 == DateUtils.daysBefore(time)){
            viewHolderHelper.setText(R.id.tv_data, context.getString(R.string.before_yesterday) + DateUtils.format(time,"HH:mm"));
        }else {
            viewHolderHelper.setText(R.id.tv_data, DateUtils.format(time,"yyyy-MM-dd HH:mm"));
        }

        //最后一条没有线
        if((getItemCount() -1 ) == position){
            // Only the last row hides the divider. The else branch shows it again, because a
            // recycled row may have been the last one before.
            viewHolderHelper.setVisible(R.id.line, false);
        }else {
            viewHolderHelper.setVisible(R.id.line, true);
        }


        viewHolderHelper.setOnClickListener(R.id.rl_item_layout, v -> {
            onItemClick(data, v);
        });
    }

    private void onItemClick(Map<String, Object> data, View view) {
        if(null != listener){
            listener.onMessageClick(data);
        }
    }

    public void setListener(OnMessageClickListener listener) {
        this.listener = listener;
    }
}
