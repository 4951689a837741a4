/*
 * Lists one pet's feed plans with time, weight and an on/off switch, and sends switch changes and
 * deletions to the server. The interactive flag picks the endpoint set for both actions and the
 * delete prompt text. A tap on the plan goes to PlanClickListener with its current layout
 * position. Toggling the switch shows a loading dialog and puts the switch back if the server
 * refuses. A long press asks for confirmation, then on a successful delete removes the row's map
 * and notifies PlanDeleteListener.
 */
package app.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.Switch;

import com.welnetra.common.R;

import app.device.api.ApiClient2;
import app.device.util.DialogHelper;
import app.frame.core.ResultCodes;
import framework.adapter.ViewHelper;
import framework.adapter.base.BaseAdapter2;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.MapUtils;
import app.frame.core.util.ToastUtils;

import java.util.Map;

public class PetFeedPlanAdapter extends BaseAdapter2<Map<String,Object>> {
    /**
     * True routes toggles and deletes to the interactive-plan calls with an int state; false uses
     * the feed-plan calls with a string state and the item's play_url.
     */
    public final boolean interactive;
    public Activity activity;
    public PlanClickListener planListener;
    public PlanDeleteListener deleteListener;
    /**
     * Sent with every switch update and with feed-plan deletes; interactive deletes send only the
     * plan id.
     */
    public String petId;

    public PetFeedPlanAdapter(Activity activity, String petId, boolean interactive) {
        super(activity, R.layout.pet_feed_plan_item_view);
        this.activity = activity;
        this.petId = petId;
        this.interactive = interactive;
    }

    @Override
    public void convert(ViewHelper holder, Map<String,Object> item, int position) {
        // Only the string "1" checks the switch; anything else, a missing key included, unchecks
        // it, and both states are set so a reused view takes the item's state.
        if ("1".equals(MapUtils.getString(item, "switch"))) {
            ((Switch) holder.getView(R.id.switch_open)).setChecked(true);
        } else {
            ((Switch) holder.getView(R.id.switch_open)).setChecked(false);
        }

        holder.setText(R.id.feed_time, MapUtils.getString(item, "trigger_time"));
        holder.setText(R.id.feed_sum, MapUtils.getString(item, "weight") + activity.getString(R.string.num_unit));
        // getLayoutPosition is read when tapped, so the position stays current after rows above
        // were removed.
        holder.getView(R.id.feedPlanLayout).setOnClickListener(v -> onPlanClick(item, holder, v));
        // A Switch flips its checked state before its click listener runs, so isChecked in the
        // handler is the state the user asked for.
        holder.setOnClickListener(R.id.switch_open, v -> onSwitchToggle(holder, item, v));
        holder.setOnLongClickListener(R.id.feedPlanLayout, v -> onDeleteClick(item, v));
    }

    private boolean onDeleteClick(Map<String,Object> item, View v) {
        DialogHelper.getInstance().showConfirmDialog(activity, activity.getString(
                        interactive ? R.string.feed_interactive_delete : R.string.feed_plan_delete),
                activity.getString(R.string.setting_sign_out_cancel),
                activity.getString(R.string.setting_sign_out_sure),
                Boolean.FALSE, result -> onDeleteConfirmed(item, result));
        // Returns true, so the long press is reported as consumed and the normal click does not
        // follow on release.
        return true;
    }

    private void onSwitchToggle(ViewHelper holder, Map<String,Object> item, View v) {

        if (interactive) {
            Switch toggleView = (Switch) v;
            // Example: turning an unchecked switch on reaches here with isChecked true and sends
            // 1, or "1" on the other path.
            updateFeedPlanSwitch(holder, toggleView, toggleView.isChecked() ? 1 : 0, item);
        } else {
            Switch toggleView = (Switch) v;
            updatePlaySwitch(holder, toggleView, toggleView.isChecked() ? "1" : "0", item);
        }

    }

    private void onPlanClick(Map<String,Object> item, ViewHelper holder, View v) {
        if (planListener != null) {
            planListener.onPlanSelected(item, holder.getLayoutPosition());
        }
    }

    private void onDeleteConfirmed(Map<String,Object> item, DialogHelper.DialogResult result) {
        // Only a RIGHT result deletes; any other result leaves the plan in place.
        if (result == DialogHelper.DialogResult.RIGHT) {
            if (interactive) {
                deleteInteractivePlan(item);
            } else {
                deleteFeedPlan(item);
            }
        }
    }

    public final void deleteFeedPlan(Map<String,Object> item) {
        // The plan id must be stored as an Integer for this cast.
        ApiClient2.getInstance().deleteFeedPlan("PetFeedPlanActivity",petId, (Integer) item.get("id"), response -> requestDelete(item, response));
    }

    private void requestDelete(Map<String,Object> item, ApiResponse response) {
        ApiClient2.getInstance().handleResult(response, status -> onDeleteResult(item, status));
    }

    /**
     * On success the map is removed from the adapter's data before the delete listener runs; a
     * failure keeps the row and shows the status message.
     */
    private void onDeleteResult(Map<String,Object> item, ResultCodes.ResultStatus status) {
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            removeItem(item);
            if (deleteListener != null) {
                deleteListener.onDeleted();
            }
        } else {
            ToastUtils.show(status.getMessage());
        }
    }

    public final void deleteInteractivePlan(Map<String,Object> item) {
        ApiClient2.getInstance().deleteInteractivePlan("PetFeedPlanActivity",(Integer) item.get("id"), response -> requestPlanDelete(item, response));
    }

    private void requestPlanDelete(Map<String,Object> item, ApiResponse response) {
        ApiClient2.getInstance().handleResult(response, status -> onPlanDeleteResult(item, status));
    }

    /**
     * Same handling as the feed-plan delete result.
     */
    private void onPlanDeleteResult(Map<String,Object> item, ResultCodes.ResultStatus status) {
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            removeItem(item);
            if (deleteListener != null) {
                deleteListener.onDeleted();
            }
        } else {
            ToastUtils.show(status.getMessage());
        }
    }

    /**
     * The loading dialog is dismissed when the response arrives, before the result is handled. On
     * failure the switch is set to the opposite of its current state, undoing the user's flip:
     * turned on and refused, it ends unchecked. On success the switch keeps the new state.
     */
    public final void updateFeedPlanSwitch(ViewHelper holder, Switch toggleView, int state, Map<String,Object> item) {
        DialogHelper.getInstance().showLoading(activity);
        // weight goes through String.valueOf, so a numeric value is sent as text and a missing one
        // as "null".
        ApiClient2.getInstance().setInteractiveSwitch("PetFeedPlanActivity",(Integer) item.get("id"), petId, (String) item.get("trigger_time"), String.valueOf(item.get("weight")), state, response -> {
            DialogHelper.getInstance().dismissLoading();
            ApiClient2.getInstance().handleResult(response, status -> {
                if (status != ResultCodes.ResultStatus.SUCCESS) {
                    ((Switch) holder.getView(R.id.switch_open)).setChecked(!toggleView.isChecked());
                    ToastUtils.show(status.getMessage());
                }
            });
        });
    }

    /**
     * Same flow as updateFeedPlanSwitch, but the state is "1" or "0" and the item's play_url is
     * sent along.
     */
    public final void updatePlaySwitch(ViewHelper holder, Switch toggleView, String state, Map<String,Object> item) {
        DialogHelper.getInstance().showLoading(activity);
        ApiClient2.getInstance().setFeedPlanSwitch("PetFeedPlanActivity",(Integer) item.get("id"), petId, (String) item.get("trigger_time"), String.valueOf(item.get("weight")), state, (String) item.get("play_url"), response -> {
            DialogHelper.getInstance().dismissLoading();
            ApiClient2.getInstance().handleResult(response, status -> {
                if (status != ResultCodes.ResultStatus.SUCCESS) {
                    ((Switch) holder.getView(R.id.switch_open)).setChecked(!toggleView.isChecked());
                    ToastUtils.show(status.getMessage());
                }
            });
        });
    }

    public void setPlanListener(PlanClickListener listener) {
        planListener = listener;
    }

    public void setDeleteListener(PlanDeleteListener listener) {
        deleteListener = listener;
    }

    public interface PlanClickListener {
        void onPlanSelected(Map<String,Object> item, int position);
    }

    public interface PlanDeleteListener {
        void onDeleted();
    }
}
