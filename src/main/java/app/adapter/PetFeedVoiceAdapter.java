/*
 * Lists voice clips for a pet feeder, where position 0 is a fixed default entry. Tapping a row's
 * icon sends the chosen clip to the device, an empty value for the default, and on success records
 * it in selectedPosition. While that is -1, each item's own selected flag decides which row is
 * marked. Other rows also pass taps to PetVoiceClickListener and can be deleted by long press
 * after confirmation, with selectedPosition shifted to follow the removal.
 */
package app.adapter;

import android.content.Context;
import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.ui.activity.BaseActivity;

import app.device.api.ApiClient2;
import app.device.api.CommandBuilder;
import app.device.util.DialogHelper;
import app.frame.core.ResultCodes;
import framework.adapter.ViewHelper;
import framework.adapter.base.BaseAdapter2;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.ToastUtils;

import java.util.Map;

public class PetFeedVoiceAdapter extends BaseAdapter2<Map<String,Object>> {

    /**
     * -1 means no choice made through this adapter yet; otherwise the index of the chosen row.
     */
    public int selectedPosition = -1;
    public BaseActivity activity;
    public PetVoiceClickListener listener;

    public PetFeedVoiceAdapter(Context context) {
        super(context, R.layout.pet_feed_voice);

        // The context must be a BaseActivity; the cast throws otherwise, and its loading and toast
        // methods are used later.
        activity = (BaseActivity) context;
    }

    @Override
    public void convert(ViewHelper holder, Map<String,Object> data, int position) {
        holder.setText(R.id.tv_name, (String) data.get("name"));

        // Selected when the first item was chosen, when nothing was chosen yet and the item is marked 'selected',
        // or when this item (other than the first) was chosen
        if ((selectedPosition == 0 && position == 0) ||
                (-1 == selectedPosition && 1 == (Integer) data.get("selected")) ||
                (selectedPosition == position && position != 0)) {
            // For example, with selectedPosition 2 only row 2 is marked; with -1, rows whose
            // selected is 1 are marked, so that field must be a non-null Integer while nothing is
            // chosen.
            holder.setImageResource(R.id.iv_is_selected, R.drawable.equipment_icon_select);
        } else {
            holder.setImageResource(R.id.iv_is_selected, R.drawable.equipment_icon_gray);
        }

        // The icon tap is bound on every row, the default one included.
        holder.setOnClickListener(R.id.iv_is_selected, v -> onPlayClick(position, data, v));

        // Row 0 gets no row tap or long press, so the default entry can't be opened or deleted.
        if(position != 0){
            holder.setOnClickListener(R.id.rl_item, v -> onItemClick(data, position, v));
        }

        if (position != 0) {
            holder.setOnLongClickListener(R.id.rl_item, v -> {
                DialogHelper.getInstance().showConfirmDialog(activity, activity.getString(R.string.voice_tips_sure), activity.getString(R.string.setting_sign_out_cancel),
                        activity.getString(R.string.setting_sign_out_sure), Boolean.FALSE, result -> {
                            if (result == DialogHelper.DialogResult.RIGHT) {
                                deleteVoice((Integer)data.get("id"), position);
                            }
                        });
                return true;
            });
        }
    }

    private void onItemClick(Map<String, Object> data, int position, View v) {
        if(listener != null){
            listener.onVoiceClick(data, position);
        }
    }

    public final void deleteVoice(int id, int position) {
        activity.showLoading();

        ApiClient2.getInstance().deleteVoice("PetFeedVoiceActivity",id, (response ->sendVoiceDelete(position,response)));
    }

    private void sendVoiceDelete(int position,ApiResponse response) {
        activity.dismissLoading();
        ApiClient2.getInstance().handleResult(response,status -> onVoiceRemoved(position, status));
    }

    /**
     * After a removal the selection stays on the same clip: with 4 selected, deleting row 2 moves
     * it to 3, and deleting row 4 resets it to -1 so the stored flags decide again. The full
     * redraw also rebinds the positions captured by the click handlers.
     */
    private void onVoiceRemoved(int position, ResultCodes.ResultStatus status) {
        if (status == ResultCodes.ResultStatus.SUCCESS){
            remove(position);
            if (position < selectedPosition) {
                selectedPosition--;
            } else if (position == selectedPosition) {
                selectedPosition = -1;
            }
            notifyDataSetChanged();
        } else {
            activity.showToast(status.getMessage());
        }
    }

    private void onPlayClick(int position, Map<String, Object> data, View v) {
        setVoice(position,(String)data.get("device_id"), (String)data.get("url"),data);
    }

    public final void setVoice(int position,String device_id,String url,Map<String,Object> data) {
        activity.showLoading();
        //选默认
        if(0 == position){
            // Row 0 ignores its own url and sends the command built from an empty value; the built
            // string replaces the url parameter in both cases.
            url = CommandBuilder.build("voice_url", "");
        }else {
            url = CommandBuilder.build("voice_url", url);
        }

        ApiClient2.getInstance().setVoice("PetFeedVoiceActivity",device_id, url, (response ->requestSelect(position,data,response)));
    }

    private void requestSelect(int position,Map<String,Object> data,ApiResponse response) {
        activity.dismissLoading();
        ApiClient2.getInstance().handleResult(response,status -> onSelectResult(position, data, status));
    }

    /**
     * Only the default row's map gets selected set to 1; other rows are marked through
     * selectedPosition alone.
     */
    private void onSelectResult(int position,Map<String,Object> data, ResultCodes.ResultStatus status) {
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            selectedPosition = position;
            if(position==0){
                data.put("selected",1);
            }
            notifyDataSetChanged();
        } else {
            ToastUtils.show(status.getMessage());
        }
    }

    public void setOnItemClickListener(PetFeedVoiceAdapter.PetVoiceClickListener listener) {
        this.listener = listener;
    }

    public interface PetVoiceClickListener {
        void onVoiceClick(Map<String,Object> item, int position);
    }
}
