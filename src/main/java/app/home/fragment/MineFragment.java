/*
 * Runs the account page: it shows the avatar, nickname and the account's device count, and turns
 * taps on rows and nav items into navigation to other screens or browser pages. The device count
 * is fetched on lazy load and each time the fragment is shown again, then parsed through
 * ApiClient2 into showDeviceNum. The avatar is loaded in loadData. It is loaded again, together
 * with the username, when the personal-center screen started with request code 1 returns
 * RESULT_OK. Browser pages open by passing a URL in the "intent_string" extra to BrowserActivity;
 * some of those URLs are an ApiClient2 base with a stored mobile number appended.
 */
package app.home.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;

import com.dzs.projectframe.base.ProjectContext;
import com.welnetra.common.R;
import com.welnetra.common.ui.activity.AboutActivity;
import com.welnetra.common.ui.activity.BrowserActivity;
import com.welnetra.common.ui.activity.HomeActivity;
import com.welnetra.common.ui.activity.MyQrCodeActivity;
import com.welnetra.common.ui.activity.PersonalCenterActivity;
import com.welnetra.common.ui.activity.ProfileActivity;
import com.welnetra.common.ui.activity.ShareActivity;
import com.welnetra.common.widget.NavView;

import app.frame.core.ResultCodes.ResultStatus;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.ClickGuard;
import app.frame.core.util.MapUtils;
import app.device.api.AccountManager;
import app.device.api.ApiClient2;
import app.device.util.ImageLoader;
import app.device.util.StringUtils;

public class MineFragment extends BaseAlarmFragment implements View.OnClickListener, NavView.CheckedChangeListener {

    public NavView navView;
    public FragmentManager fragmentManager;

    /**
     * The text changes only on SUCCESS with a non-empty "device_num"; otherwise it keeps what it
     * showed before.
     */
    private void showDeviceNum(ApiResponse response, ResultStatus resultStatus) {
        if (resultStatus == ResultStatus.SUCCESS) {
            String deviceNum = MapUtils.getString(response.getResultMap(), "device_num");
            if (!StringUtils.isEmpty(deviceNum)) {
                // The count is formatted into the device_num_tips string resource.
                viewHelper.setText(R.id.tv_device_num, getString(R.string.device_num_tips, deviceNum));
            }
        }
    }

    private void onDeviceInfoResult(ApiResponse response) {
        ApiClient2.getInstance().parseResult(response, resultStatus -> showDeviceNum(response, resultStatus));
    }

    @Override
    public int getLayoutId() {
        return R.layout.mine_fargment;
    }

    /**
     * 获取账户下所有设备信息
     */
    public final void loadDeviceInfo() {
        // Called from onLazyLoad and each time the fragment becomes visible; the result arrives in
        // onDeviceInfoResult.
        ApiClient2.getInstance().getDeviceNum("MineFragment", response -> onDeviceInfoResult(response));
    }

    @Override
    public void onCheckedChanged(int position, boolean isChecked) {
        // position is a NavView item index, 0 to 3. Any other value does nothing.
        if (position == 0) {
            viewHelper.startActivity(getActivity(), ProfileActivity.class);
        } else if (1 == position) {
            // The live-broadcast screen is looked up by class name at run time. If that class is
            // not on the classpath, the ClassNotFoundException is only printed and nothing opens.
            try {
                Class<?> infoClass = Class.forName("com.selvomex.live.activity.LiveBroadcastActivity");
                startActivity(new Intent(getActivity(), infoClass));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } else if (2 == position) {
            // The session's "mobile" value is appended directly to phoneNotifyUrl with no
            // separator, so the base must end where the number belongs.
            String url = ApiClient2.getInstance().phoneNotifyUrl
                    + AccountManager.getInstance().getSessionValue("mobile");
            Intent intent = new Intent(getActivity(), BrowserActivity.class);
            intent.putExtra("intent_string", url);
            startActivity(intent);
        } else if (3 == position) {
            // Position 3 opens a fixed page address instead of one taken from ApiClient2.
            Intent intent = new Intent(getActivity(), BrowserActivity.class);
            intent.putExtra("intent_string", "https://ncov.echodata.cn/page/index.html");
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, including a cancelled screen, leaves the header
        // unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Code 1 is the one onClick uses for PersonalCenterActivity. Avatar and username are
            // re-read from preferences so that values saved there show up.
            case 1:
                ImageView imageView = viewHelper.getView(R.id.iv_mine_image);
                ImageLoader.loadAvatar(imageView, ProjectContext.preferences.getString("profile"));
                String userName = ProjectContext.preferences.getString("username");
                if (!TextUtils.isEmpty(userName)) {
                    viewHelper.setText(R.id.tv_user_name, userName);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Taps arriving too soon after the previous one are dropped by ClickGuard.
        if (ClickGuard.isFastClick()) {
            return;
        }
        int viewId = view.getId();
        Intent intent;
        String url;
        // Only the avatar tap uses startActivityForResult, and its code 1 is matched in
        // onActivityResult.
        if (viewId == R.id.iv_mine_image) {
            intent = new Intent(getActivity(), PersonalCenterActivity.class);
            startActivityForResult(intent, 1);
        } else if (viewId == R.id.iv_qrcode) {
            viewHelper.startActivity(getActivity(), MyQrCodeActivity.class);
        } else if (viewId == R.id.tv_about) {
            viewHelper.startActivity(getActivity(), AboutActivity.class);
        } else if (viewId == R.id.ev_device_share) {
            viewHelper.startActivity(getActivity(), ShareActivity.class);
        } else if (viewId == R.id.ev_order) {
            url = ApiClient2.getInstance().deviceOrderUrl;
            intent = new Intent(getActivity(), BrowserActivity.class);
            intent.putExtra("intent_string", url);
            startActivity(intent);
        } else if (viewId == R.id.tv_address) {
            url = ApiClient2.getInstance().addressUrl;
            intent = new Intent(getActivity(), BrowserActivity.class);
            intent.putExtra("intent_string", url);
            startActivity(intent);
        } else if (viewId == R.id.tv_us) {
            url = ApiClient2.getInstance().aboutUsUrl;
            intent = new Intent(getActivity(), BrowserActivity.class);
            intent.putExtra("intent_string", url);
            startActivity(intent);
        } else if (viewId == R.id.tv_order) {
            // This mobile number comes from preferences, while nav position 2 reads it from the
            // AccountManager session. ev_device_phone_notify opens phoneNotifyUrl with no number
            // appended.
            url = ApiClient2.getInstance().orderUrl
                    + ProjectContext.preferences.getString("mobile");
            intent = new Intent(getActivity(), BrowserActivity.class);
            intent.putExtra("intent_string", url);
            startActivity(intent);
        } else if (viewId == R.id.ev_device_phone_notify) {
            url = ApiClient2.getInstance().phoneNotifyUrl;
            intent = new Intent(getActivity(), BrowserActivity.class);
            intent.putExtra("intent_string", url);
            startActivity(intent);
        } else if (viewId == R.id.camera_photo) {
            viewHelper.startActivity(getActivity(), ProfileActivity.class);
        } else if (viewId == R.id.live_broadcast) {
            try {
                Class<?> infoClass = Class.forName("com.selvomex.live.activity.LiveBroadcastActivity");
                startActivity(new Intent(getActivity(), infoClass));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // The status-bar style is set only while attached, and the cast requires the host to
            // be a HomeActivity.
            if (getActivity() != null) {
                ((HomeActivity) getActivity()).setStatusBarStyle(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            loadDeviceInfo();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the "nickname" key, whereas onActivityResult reads "username"; an empty value
        // leaves the current text.
        String name = ProjectContext.preferences.getString("nickname");
        if (!TextUtils.isEmpty(name)) {
            viewHelper.setText(R.id.tv_user_name, name);
        }
    }

    @Override
    public void onLazyLoad() {
        super.onLazyLoad();
        loadDeviceInfo();
    }


    @Override
    public void loadData() {
        ImageView imageView = viewHelper.getView(R.id.iv_mine_image);
        ImageLoader.loadAvatar(imageView, ProjectContext.preferences.getString("profile"));
    }

    @Override
    public void initView() {
        // Each id registered here has a matching branch in onClick.
        viewHelper.setOnClickListener(R.id.iv_mine_image, this);
        viewHelper.setOnClickListener(R.id.tv_about, this);
        viewHelper.setOnClickListener(R.id.ev_device_share, this);
        viewHelper.setOnClickListener(R.id.ev_order, this);
        viewHelper.setOnClickListener(R.id.tv_address, this);
        viewHelper.setOnClickListener(R.id.tv_us, this);
        viewHelper.setOnClickListener(R.id.tv_order, this);
        viewHelper.setOnClickListener(R.id.iv_qrcode, this);
        viewHelper.setOnClickListener(R.id.ev_device_phone_notify, this);
        viewHelper.setOnClickListener(R.id.camera_photo, this);
        viewHelper.setOnClickListener(R.id.live_broadcast, this);
        navView = viewHelper.getView(R.id.nav_view);
        navView.setOnCheckedChangeListener(this);
        fragmentManager = getFragmentManager();
    }
}
