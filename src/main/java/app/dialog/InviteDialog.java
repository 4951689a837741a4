/*
 * Shows itself as a non-cancelable two-button prompt for a device invitation, with the given name
 * as the message. Both buttons go through respondInvite, which sends the answer, closes the dialog
 * at once and handles the server reply afterwards. When an acceptance succeeds, an otherwise empty
 * ApiResponse with task id "accessInvite" is dispatched through BaseContext.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;

import app.device.api.ApiClient2;
import app.frame.core.ResultCodes;
import framework.adapter.ViewHelper;
import app.frame.core.net.ApiResponse;
import app.base.core.util.DisplayUtils;
import app.frame.core.util.ToastUtils;

public class InviteDialog extends Dialog {
    public ViewHelper viewHolder;
    public Activity activity;

    public InviteDialog(Context context, String deviceId, String name) {
        super(context, R.style.BaseDialog);
        activity = (Activity) context;
        viewHolder = ViewHelper.create(context, R.layout.dialog_message);
        setContentView(viewHolder.getRootView());

        getWindow().setGravity(Gravity.CENTER);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        getWindow().getAttributes().width = DisplayUtils.dpToPx(context, 297);

        viewHolder.setText(R.id.MessageDialog_Content, name);
        viewHolder.setText(R.id.MessageDialog_LeftBtn, activity.getString(R.string.intive_no));
        viewHolder.setText(R.id.MessageDialog_RightBtn, activity.getString(R.string.intive_true));

        viewHolder.setOnClickListener(R.id.MessageDialog_LeftBtn, (View v)->onRejectClick(deviceId, v));
        viewHolder.setOnClickListener(R.id.MessageDialog_RightBtn, (View v)->onAcceptClick(deviceId, v));
        show();
    }

    private void onRejectClick(String deviceId, View v) {
        // "2" is sent as the refusal, and "1" below as the acceptance.
        respondInvite(deviceId, "2");
    }

    private void onAcceptClick(String deviceId, View v) {
        respondInvite(deviceId, "1");
    }

    public final void respondInvite(String deviceId, String accept) {
        // The request is asynchronous, so the dismiss below runs before the response arrives; the
        // handler uses only app-level objects.
        ApiClient2.getInstance().request("accessInvite", deviceId, accept, (ApiResponse response)->{
            ApiClient2.getInstance().handleResponse(response, (ResultCodes.ResultStatus status) -> {
                if (status == ResultCodes.ResultStatus.SUCCESS) {
                    // success
                    if ("1".equals(accept)) {
                        // Only the task id is set, so receivers of this dispatched result get no
                        // data beyond it.
                        ApiResponse refreshDeviceList = new ApiResponse<>();
                        refreshDeviceList.setTaskId("accessInvite");
                        BaseContext.instance.dispatchResult(refreshDeviceList);
                    }
                } else {
                    // Any non-success status is shown as a toast with its message, whether the
                    // user accepted or rejected.
                    ToastUtils.show(status.getMessage());
                }
            });
        });
        dismiss();
    }
}
