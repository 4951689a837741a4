/*
 * Binds Wi-Fi scan results into list rows that show the SSID and a signal icon. The name is greyed
 * out for networks outside 2.4 GHz unless the mode is Q2P, and the icon picks one of four strength
 * steps from either a locked set or an open set.
 */
package app.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;

import com.welnetra.common.R;

import framework.adapter.ViewHelper;
import app.frame.ui.adapter.list.BaseListAdapter;
import app.frame.core.util.InputValidator;
import app.device.model.DeviceModel;

public class WifiListAdapter extends BaseListAdapter<ScanResult> {

    public DeviceModel mode;
    public WifiListAdapter(Context context, DeviceModel mode) {
        super(context, R.layout.adapter_dialog_wifi_list);
        this.mode=mode;
    }

    @Override
    public void convert(ViewHelper viewHelper, ScanResult item) {
        viewHelper.setText(R.id.tv_wifi_name, item.SSID);
        if(DeviceModel.Q2P==mode){
            viewHelper.setTextColorRes(R.id.tv_wifi_name, R.color.default_TextColor);
        }else {
            // is24GHz takes the frequency in MHz, so a 2412 network keeps normal text and a 5180
            // one is greyed.
            viewHelper.setTextColorRes(R.id.tv_wifi_name, is24GHz(item.frequency) ? R.color.default_TextColor : R.color.default_UnClick1);
        }
        int level = item.level;
        // 加密网络显示带锁图标
        if (!InputValidator.isEmpty(item.capabilities) && !"[ESS]".equals(item.capabilities)){
            // Level is in dBm. Below -100 is step one, -100 up to -71 is step two, -70 up to -41
            // is step three, and -40 or above is step four; for example, -85 gives step two and
            // -30 gives step four.
            if (level < -100) {
                viewHelper.setImageResource(R.id.iv_wifi_status, R.drawable.icon_wifi_lock_one);
            } else if (-100 <= level && level < -70) {
                viewHelper.setImageResource(R.id.iv_wifi_status, R.drawable.icon_wifi_lock_two);
            } else if (-70 <= level && level < -40) {
                viewHelper.setImageResource(R.id.iv_wifi_status, R.drawable.icon_wifi_lock_three);
            } else {
                viewHelper.setImageResource(R.id.iv_wifi_status, R.drawable.icon_wifi_lock_four);
            }
        }else{
            if (level < -100) {
                viewHelper.setImageResource(R.id.iv_wifi_status, R.drawable.icon_wifi_no_one);
            } else if (-100 <= level && level < -70) {
                viewHelper.setImageResource(R.id.iv_wifi_status, R.drawable.icon_wifi_no_two);
            } else if (-70 <= level && level < -40) {
                viewHelper.setImageResource(R.id.iv_wifi_status, R.drawable.icon_wifi_no_three);
            } else {
                viewHelper.setImageResource(R.id.iv_wifi_status, R.drawable.icon_wifi_no_four);
            }
        }
    }

    /**
     * Both bounds are exclusive, so exactly 2400 and exactly 2500 fail.
     */
    public final boolean is24GHz(int freq) {
        return freq > 2400 && freq < 2500;
    }
}
