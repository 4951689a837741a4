/*
 * Binds "go home" plan rows, each showing a nickname, a "begin-end" time span, an on/off switch
 * and a repeat-day label built from "cycle". A long press asks for confirmation and then calls
 * deletePlan. The row is removed only when handleResponse reports SUCCESS; other results show a
 * toast. Tapping the row passes its map and current layout position to ItemClickListener. Tapping
 * the switch sends the new state with setPlanSwitch and reverts the switch on failure.
 */
package app.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.Switch;

import com.welnetra.common.R;

import app.frame.core.ResultCodes;
import framework.adapter.ViewHelper;
import framework.adapter.base.BaseAdapter2;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.MapUtils;
import app.frame.core.util.ToastUtils;
import app.device.api.ApiClient2;
import app.device.util.DialogHelper;
import app.device.util.StringUtils;

import java.util.Map;

public class GoHomePlanAdapter extends BaseAdapter2<Map<String, Object>> {
    public ItemClickListener itemClickListener;
    public Activity activity;
    public String[] weekNames;

    public GoHomePlanAdapter(Activity activity) {
        super(activity, R.layout.rv_go_home_plan_item_view);
        this.activity = activity;
        // Indexed by day digit, so the week array needs an entry for every index that appears in
        // "cycle".
        weekNames = activity.getResources().getStringArray(R.array.week);

    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void convert(ViewHelper holder, final Map<String, Object> map, final int position) {
        holder.setText(R.id.user_name, MapUtils.getString(map, "nickname"));
        holder.setImageResource(R.id.iv_type, R.drawable.mes_icon_voice);
        holder.setText(R.id.voice_time, MapUtils.getString(map, "begin") + "-" + MapUtils.getString(map, "end"));
        // The value must be a boxed Integer: a null value throws NullPointerException, and a
        // String throws ClassCastException.
        int switch_ = (int) map.get("switch");
        if (1 == switch_) {
            holder.setChecked(R.id.switch_open, true);
        } else {
            holder.setChecked(R.id.switch_open, false);
        }
        String cycle = MapUtils.getString(map, "cycle");
        // Cleared first so a recycled view does not keep the previous row's days; it stays blank
        // when cycle is empty.
        holder.setText(R.id.voice_date, "");
        if (!cycle.isEmpty()) {
            // Drops the first and last characters, for example "[1,3,5]" becomes "1,3,5". A cycle
            // of exactly one character makes substring throw.
            String days = cycle.substring(1, cycle.length() - 1);
            // These are character checks, so "0,6" gives the weekend label and "1,2,3,4,5" gives
            // the work-day label; any other mix falls through to the name list.
            if (days.contains("0") && days.contains("6") && !days.contains("1") && !days.contains("2") && !days.contains("3")
                    && !days.contains("4") && !days.contains("5")) {
                holder.setText(R.id.voice_date, mContext.getString(R.string.weekend));
            } else if (days.contains("1") && days.contains("2") && days.contains("3") && days.contains("4") && days.contains("5")
                    && !days.contains("0") && !days.contains("6")) {
                holder.setText(R.id.voice_date, mContext.getString(R.string.work_day));
            } else {
                // Tokens longer than one character lose their first character, so "1, 3" splits
                // into "1" and " 3" and gives weekNames[1] and weekNames[3], each followed by a
                // space.
                String[] dayIndexes = days.split(",");

                StringBuilder builder = new StringBuilder();
                for (String s : dayIndexes) {
                    if (!StringUtils.isEmpty(s)) {
                        if (s.length() == 1) {
                            builder.append(weekNames[Integer.valueOf(s)]);
                            builder.append(" ");
                        } else {
                            builder.append(weekNames[Integer.valueOf(s.substring(1))]);
                            builder.append(" ");
                        }
                    }
                }
                holder.setText(R.id.voice_date, builder.toString());
            }
        }
        holder.setOnLongClickListener(R.id.voiceLayout, new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Only DialogResult.RIGHT triggers the delete; any other result leaves the plan
                // untouched.
                DialogHelper.getInstance().showDialog(activity, activity.getString(R.string.go_home_item_plan), activity.getString(R.string.setting_sign_out_cancel), activity.getString(R.string.setting_sign_out_sure), false, action -> {
                    if (action == DialogHelper.DialogResult.RIGHT) {
                        deleteTask(map);
                    }
                });
                return true;
            }
        });

        holder.getView(R.id.voiceLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // The layout position is read at click time because the int bound in convert
                    // can be stale once rows are removed.
                    itemClickListener.onItemClick(map, holder.getLayoutPosition());
                }
            }
        });


        holder.setOnClickListener(R.id.switch_open, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A Switch has already toggled when its click listener runs, so isChecked() is the
                // state being requested.
                ApiClient2.getInstance().setPlanSwitch("VoiceMessageActivity", MapUtils.getString(map, "id"), ((Switch) v).isChecked() ? 1 : 0, response -> ApiClient2.getInstance().handleResponse(response, resultStatus -> {
                    if (resultStatus != ResultCodes.ResultStatus.SUCCESS) {
                        ((Switch) holder.getView(R.id.switch_open)).setChecked(!((Switch) v).isChecked());
                        // On failure the switch has just been set back to the opposite of the
                        // requested state, and the server's message is shown.
                        ToastUtils.show(resultStatus.getMessage());
                    }
                }));
            }
        });

    }



    /**
     * Starts the delete chain: the response goes to requestSwitch, which hands the parsed status
     * to onSwitchResult.
     */
    public final void deleteTask(final Map<String, Object> map) {
        ApiClient2.getInstance().deletePlan("GoHomePlanActivity", MapUtils.getString(map, "id"), response -> requestSwitch(map, response));

    }
    private void requestSwitch(final Map<String, Object> map, ApiResponse response) {
        ApiClient2.getInstance().handleResponse(response, resultStatus -> onSwitchResult(map, resultStatus));
    }
    private void onSwitchResult(Map<String, Object> map, ResultCodes.ResultStatus resultStatus) {
        if (resultStatus == ResultCodes.ResultStatus.SUCCESS) {
            // The row leaves the adapter only after the server confirms the delete.
            removeItem(map);
        } else {
            ToastUtils.show(resultStatus.getMessage());
        }
    }

    public interface ItemClickListener {
        void onItemClick(Map<String, Object> map, int position);
    }
}
