/*
 * Base for alarm fragments: listens to network state changes from resume until stop, and wraps
 * toasts and the shared dialog helper's setup and release. The ActionListener callbacks are empty.
 */
package app.home.fragment;

import com.welnetra.common.broadcast.NetStateChangeReceiver;

import app.frame.core.base.BaseFragment;
import app.frame.core.util.ToastUtils;
import app.device.listener.ActionListener;
import app.device.model.DeviceItem;
import app.device.util.DialogHelper;

public abstract class BaseAlarmFragment extends BaseFragment implements ActionListener {

    public void releaseResources() {
        DialogHelper.getInstance().release();
    }

    public void initLocalService() {
        DialogHelper.getInstance().init(getActivity());
    }

    public void showToast(String msg) {
        ToastUtils.show(msg);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Removed again in onStop, so network events arrive only between resume and stop.
        NetStateChangeReceiver.addListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        NetStateChangeReceiver.removeListener(this);
    }

    @Override
    public void onClose() {

    }

    @Override
    public void onSelected(DeviceItem selectable) {

    }
}
