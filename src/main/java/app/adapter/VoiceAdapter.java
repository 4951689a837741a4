/*
 * Lists voice, video and text messages, each with an on/off switch, and keeps each row map in step
 * with the server. Binding fills the title, type icon, switch state and either a nickname or a
 * trigger time from the map. Tapping a row goes to the listener. A long press asks for
 * confirmation, then deletes the message on the server before removing the row. Toggling the
 * switch sends the new state, then either writes it back into the map or reverts the switch.
 */
package app.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.Switch;

import com.welnetra.common.R;

import app.frame.core.ResultCodes.ResultStatus;
import framework.adapter.ViewHelper;
import framework.adapter.base.BaseAdapter2;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.MapUtils;
import app.frame.core.util.ToastUtils;
import app.device.api.ApiClient2;
import app.device.model.DeviceModel;
import app.device.util.DialogHelper;
import app.device.util.DialogHelper.DialogResult;

import java.util.Map;

/*
 * 语音消息适配器类
 * */
public class VoiceAdapter extends BaseAdapter2<Map<String, Object>> {

    /**
     * 星期
     */
    public String[] weekDays;
    public String userId;
    public Activity activity;

    public DeviceModel device;

    public VoiceAdapter(Activity activity, String userId, DeviceModel device) {
        super(activity, R.layout.adapter_voice);
        this.activity = activity;
        this.userId = userId;
        this.device = device;
        weekDays = activity.getResources().getStringArray(R.array.week);
    }

    @Override
    public void convert(ViewHelper viewHelper, Map<String, Object> map, int position) {
        viewHelper.setText(R.id.voice_content, MapUtils.getString(map, "title"));//标题
        // msg_type must be numeric text, since Integer.valueOf throws NumberFormatException
        // otherwise; 1 picks the voice icon, 2 the video icon and anything else the text icon.
        if (1 == Integer.valueOf(MapUtils.getString(map, "msg_type"))) {//语音
            viewHelper.setImageResource(R.id.iv_type, R.drawable.mes_icon_voice);//icon
        } else if (2 == Integer.valueOf(MapUtils.getString(map, "msg_type"))) {//视频
            viewHelper.setImageResource(R.id.iv_type, R.drawable.mes_icon_video);//icon
        } else {
            viewHelper.setImageResource(R.id.iv_type, R.drawable.mes_icon_text);//icon
        }
        if ("1".equals(MapUtils.getString(map, "switch"))) {
            ((Switch) viewHelper.getView(R.id.switch_open)).setChecked(true);
        } else {
            ((Switch) viewHelper.getView(R.id.switch_open)).setChecked(false);
        }
        // For devices DeviceModel.isI9MAX accepts, the date view is hidden and the time field
        // shows the nickname instead.
        if (DeviceModel.isI9MAX(device)) {
            viewHelper.setVisible(R.id.voice_date, false);
            viewHelper.setText(R.id.voice_time, MapUtils.getString(map, "nickname"));
        } else {
            viewHelper.setVisible(R.id.voice_date, true);
            viewHelper.setText(R.id.voice_time, MapUtils.getString(map, "trigger_time"));  //时间
        }
        /*
         * 长按删除语音或者视频
         * */
        viewHelper.setOnLongClick(R.id.voiceLayout, v -> showDeleteDialog(map, v));
        /*
         * 条目点击回调
         * */
        viewHelper.getView(R.id.voiceLayout).setOnClickListener(v -> onVoiceClick(map, viewHelper, v));
        /*
         * 开关
         * */
        viewHelper.setOnClickListener(R.id.switch_open, v -> toggleSwitch(map, viewHelper, v));
    }

    private void toggleSwitch(Map<String, Object> map, ViewHelper viewHelper, View v) {
        // The switch has already flipped when the click arrives, so isChecked is the requested new
        // state.
        final boolean isChecked = ((Switch) v).isChecked();
        ApiClient2.getInstance().setVoiceSwitch("VoiceMessageActivity",
                Integer.valueOf(MapUtils.getString(map, "id")),
                userId,
                MapUtils.getString(map, "lock_user_id"),
                null,
                null,
                null,
                null,
                null,
                (isChecked ? 1 : 0),
                Integer.valueOf(MapUtils.getString(map, "msg_type")),
                null,
                "",
                "",
                apiResponse -> ApiClient2.getInstance().handleResult(apiResponse, result -> {
                    // Example: a switch that was off is tapped and 1 is sent; on failure
                    // setChecked(!true) turns it back off and the server's message is shown.
                    if (result != ResultStatus.SUCCESS) {
                        ((Switch) viewHelper.getView(R.id.switch_open)).setChecked(!((Switch) v).isChecked());
                        ToastUtils.showToast(result.getMessage());
                    } else {
                        // Writing the new state into the map stops later rebinds, which read
                        // "switch", from showing the old state.
                        map.put("switch", isChecked ? "1" : "0");
                    }
                }));
    }

    private void onVoiceClick(Map<String, Object> map, ViewHelper viewHelper, View v) {
        // The position is read at tap time, so it follows the row if items above it were added or
        // removed.
        if (listener != null) listener.onItemClick(map, viewHelper.getLayoutPosition());
    }

    private boolean showDeleteDialog(Map<String, Object> map, View v) {
        DialogHelper.getInstance().showDialog(activity, activity.getString(R.string.voice_delete),
                activity.getString(R.string.setting_sign_out_cancel),
                activity.getString(R.string.setting_sign_out_sure), false, dialogResult -> {
                    if (dialogResult == DialogResult.RIGHT) {
                        deleteVoice(map);
                    }
                });
        // Returning true consumes the long press, so the row's click handler does not also fire.
        return true;
    }

    public final void deleteVoice(Map<String, Object> map) {
        ApiClient2.getInstance()
                .deleteVoiceMessage("VoiceMessageActivity",
                        MapUtils.getString(map, "id"), userId,
                        apiResponse -> onSendResult(map, apiResponse));
    }

    private void onSendResult(Map<String, Object> map, ApiResponse apiResponse) {
        ApiClient2.getInstance().handleResult(apiResponse, result -> {
            if (result == ResultStatus.SUCCESS) {
                // The row leaves the list only after the server confirms the delete; on any other
                // result it stays and the message is shown.
                removeItem(map);
            } else {
                ToastUtils.showToast(result.getMessage());
            }
        });
    }

    public VoiceItemClickListener listener;

    public void setListener(VoiceItemClickListener listener) {
        this.listener = listener;
    }

    public interface VoiceItemClickListener {
        void onItemClick(Map<String, Object> map, int position);
    }
}
