/*
 * Dialog listing nearby Wi-Fi networks from a system scan, sorted, and handing a tapped network to
 * a callback. refreshList runs when the refresh icon is tapped or when the caller invokes it. It
 * scans, sorts the results with signalComparator and passes them to the adapter. The item-click
 * handler reads from the same scanResults list, so a tapped position maps to the network shown
 * there. For the Q2P model any network can be picked; for other models only 2.4 GHz networks are
 * accepted.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.dzs.projectframe.base.ProjectContext;
import com.welnetra.common.R;

import app.adapter.WifiListAdapter;
import app.device.model.DeviceModel;
import app.device.util.AppInfo;
import app.device.util.DialogHelper;
import framework.adapter.ViewHelper;
import lib.framework.core.callback.ValueCallBack;
import framework.util.ScreenUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WifiListDialog extends Dialog {
    public Activity activity;
    public ViewHelper viewHolder;
    public WifiListAdapter listAdapter;
    public List<ScanResult> scanResults = new ArrayList<ScanResult>();
    public ValueCallBack<ScanResult> scanCallback;
    /**
     * Worked example: (2437, -60), (5180, -40), (2437, -45) sorts to (2437, -45), (2437, -60),
     * (5180, -40).
     */
    public Comparator<ScanResult> signalComparator = (o1, o2) -> {
        // 先按频率排序
        int frequencyComparison = Integer.compare(o1.frequency, o2.frequency);
        // 如果频率相同，再按信号强度排序（dBm值，负数值越大信号越强）
        if (frequencyComparison == 0) {
            return -Integer.compare(o1.level, o2.level); // 降序
        }
        // 如果频率不相同，按频率升序（小的在前）
        return frequencyComparison;
    };

    public WifiListDialog(Activity activity, DeviceModel deviceModel) {
        super(activity, R.style.BaseDialog);
        this.activity = activity;
        viewHolder = ViewHelper.create(activity, R.layout.dialog_wifi_list);
        this.setContentView(viewHolder.getRootView());
        this.setCanceledOnTouchOutside(false);
        // Full screen width as given by DialogHelper, with a fixed height of 400dp.
        DialogHelper.getInstance().setDialogSize(this, DialogHelper.getInstance().getScreenWidth(activity), ScreenUtils.dip2px(activity, 400f));
        ListView listView = viewHolder.getView(R.id.lv_camera);
        // Without a callback, taps do nothing; for non-Q2P models a tap on a non-2.4 GHz network
        // is ignored and the dialog stays open.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (scanCallback != null) {
                if (DeviceModel.Q2P == deviceModel) {
                    scanCallback.onReceiveValue(scanResults.get(position));
                    dismiss();
                } else if (AppInfo.is24GHz(scanResults.get(position).frequency)) {
                    scanCallback.onReceiveValue(scanResults.get(position));
                    dismiss();
                }
            }
        });
        viewHolder.setOnClickListener(R.id.iv_wifi_refresh, this::onRefreshClicked);
        viewHolder.setOnClickListener(R.id.tv_dialog_cancel, this::onCancelClicked);
        listAdapter = new WifiListAdapter(activity, deviceModel);
        listView.setAdapter(listAdapter);
    }

    private void onRefreshClicked(View v) {
        refreshList();
    }

    private void onCancelClicked(View v) {
        dismiss();
    }

    @SuppressLint({"MissingPermission"})
    public final List<ScanResult> scanWifi() {
        WifiManager mWifiManager = (WifiManager) ProjectContext.appContext.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        // startScan only requests a scan; getScanResults returns the latest results the system
        // holds, which may come from an earlier scan.
        mWifiManager.startScan();
        //扫描出的网络连接列表
        return mWifiManager.getScanResults();
    }

    /**
     * 刷新wifi列表
     */
    public void refreshList() {
        scanResults.clear();
        ImageView ivWifiRefresh = viewHolder.getView(R.id.iv_wifi_refresh);
        scanResults = scanWifi();
        // A null or empty scan is reported with the location-permission message, and the adapter
        // is not given new data.
        if (scanResults == null || scanResults.isEmpty()) {
            DialogHelper.getInstance().showMessage(activity, activity.getResources().getString(R.string.no_permission_loaction), null);
            return;
        }

        Collections.sort(scanResults, signalComparator);
        // Each successful refresh sets a fixed 270-degree rotation on the icon rather than
        // animating it.
        ivWifiRefresh.setRotation(270);
        if (scanResults != null && scanResults.size() > 0) {
            listAdapter.setData(scanResults);
        }
    }

    /**
     * The callback receives the ScanResult of the network the user tapped.
     */
    public void setScanCallback(ValueCallBack<ScanResult> scanCallback) {
        this.scanCallback = scanCallback;
    }
}
