/*
 * Both actions follow the same path: a confirm dialog, then, on the right-hand button, a loading
 * indicator and a delete request through ApiClient2. handleResponse turns the reply into a status,
 * which is passed to onDeleted. onDeleted hides the loading indicator and either tells the
 * listener or shows the status message as a toast.
 */
package app.deviceinfo.presenter;

import android.app.Activity;

import com.welnetra.common.R;

import app.device.api.ApiClient2;
import app.device.util.DialogHelper;
import app.frame.core.ResultCodes;
import app.frame.core.util.ToastUtils;

/**
 * Deleting a room (group) or a device after the user confirms it; the listener hears of each
 * deletion that the server accepted.
 */
public class GroupPresenter {

    /**
     * Both callbacks default to doing nothing, so a listener overrides only the one it needs.
     */
    public interface GroupActionListener {
        default void onGroupDeleted(String groupId) {
        }

        default void onDeviceDeleted(String deviceId) {
        }
    }

    public GroupActionListener listener;

    public GroupPresenter(GroupActionListener listener) {
        this.listener = listener;
    }

    /** Asks whether to delete the room, then deletes it. */
    public void showGroupOptions(Activity activity, String groupId) {
        DialogHelper.getInstance().showConfirmDialog(activity, activity.getString(R.string.del_room_tips),
                activity.getString(R.string.setting_sign_out_cancel), activity.getString(R.string.setting_sign_out_sure), false,
                result -> {
                    // Only the right-hand button, which carries the confirm text, goes on to the
                    // request; any other result does nothing here.
                    if (result == DialogHelper.DialogResult.RIGHT) {
                        DialogHelper.getInstance().showLoading(activity);
                        // The listener call is wrapped in a Runnable so that onDeleted can run it
                        // only on success.
                        ApiClient2.getInstance().deleteRoom("GroupPresenter", groupId, response ->
                                ApiClient2.getInstance().handleResponse(response, status -> onDeleted(status, () -> listener.onGroupDeleted(groupId))));
                    }
                });
    }

    /** Asks whether to delete the device, then deletes it. */
    public void deleteDevice(Activity activity, String deviceId) {
        DialogHelper.getInstance().showConfirmDialog(activity, activity.getString(R.string.camera_delete_text),
                activity.getString(R.string.setting_sign_out_cancel), activity.getString(R.string.setting_sign_out_sure), false,
                result -> {
                    if (result == DialogHelper.DialogResult.RIGHT) {
                        DialogHelper.getInstance().showLoading(activity);
                        ApiClient2.getInstance().deleteDevice("GroupPresenter", deviceId, false, response ->
                                ApiClient2.getInstance().handleResponse(response, status -> onDeleted(status, () -> listener.onDeviceDeleted(deviceId))));
                    }
                });
    }

    /**
     * Dismisses the loading indicator shown before the request, on a failure as well as on a
     * success.
     */
    private void onDeleted(ResultCodes.ResultStatus status, Runnable report) {
        DialogHelper.getInstance().dismissLoading();
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            report.run();
        } else {
            ToastUtils.show(status.getMessage());
        }
    }
}
