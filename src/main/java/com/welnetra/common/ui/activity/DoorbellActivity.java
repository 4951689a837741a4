/*
 * Shows the user profile stored in preferences, the doorbell's reminder setting, and a
 * pull-to-refresh list filled by DoorbellNotifyAdapter. The reminder setting is fetched again on
 * every onResume, so a change made in RemindActivity shows on return without a result handler. The
 * list is loaded once from initData through a PickerConfig, and its load callback hides the
 * loading indicator. Both ways out report RESULT_OK to the caller.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.dzs.projectframe.base.ProjectContext;
import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.MapUtils;
import app.adapter.DoorbellNotifyAdapter;
import app.device.api.ApiClient2;
import app.device.model.DeviceBean;
import app.device.util.ImageLoader;
import app.device.util.StringUtils;
import picker.model.PickerConfig;

import java.util.Map;

public class DoorbellActivity extends BaseActivity {
    public CommonNavBar navBar;
    public UniversalRVWithPullToRefresh listView;            //留言列表
    public DoorbellNotifyAdapter listAdapter;                 //数据适配器
    public DeviceBean device;
    /**
     * Raw bell_push value from the last query, passed unchanged to RemindActivity; it is null
     * until the first reply.
     */
    public String bellPush;
    public PickerConfig listLoader;
    public String tag = DoorbellActivity.class.getName();

    @Override
    public int getLayoutId() {
        return R.layout.activity_doorbell;
    }

    @Override
    public void loadIntentData() {
        super.loadIntentData();
        // device must be set here before initData, which reads its camera id for the list.
        device = (DeviceBean) getIntent().getSerializableExtra("intent_bean");
    }

    @Override
    public void initData(){
        viewFinder.setText(R.id.tv_name, ProjectContext.preferences.getString("nickname"));
        viewFinder.setText(R.id.tv_mobile, ProjectContext.preferences.getString("mobile"));
        String avatar = ProjectContext.preferences.getString("profile");
        if(!StringUtils.isEmpty(avatar)) {
            ImageLoader.loadAvatar((ImageView)viewFinder.getView(R.id.iv_image), avatar);
        }
        initList();
    }

    @Override
    public void initView() {
        navBar = viewFinder.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, null, getString(R.string.doorbell_notify));
        navBar.setOnNavBarClick(this::onNavBarClick);
        viewFinder.setOnClickListener(R.id.rl_remind, this);
        viewFinder.setOnCheckedChangeListener(R.id.switch_view, (CompoundButton.OnCheckedChangeListener) (buttonView, isChecked) -> {

        });
    }

    public void loadBellPush() {
        ApiClient2.getInstance().queryBellPush(tag, device.getCameraId(), response -> {
            requestBellPush(response);
        });
    }

    private void requestBellPush(final ApiResponse response) {
        ApiClient2.getInstance().checkResult(response, status -> handleBellPushResult(response, status));
    }

    /**
     * The switch is on only for the value 1. The label shows not remind for "0", message reminder
     * for "1", and phone reminder for any other value; for example, "2" gives phone reminder with
     * the switch off.
     */
    private void handleBellPushResult(final ApiResponse response, ResultCodes.ResultStatus status) {
        dismissLoading();
        if(status == ResultCodes.ResultStatus.SUCCESS){
            Map map = response.getResultMap();
            bellPush = MapUtils.getString(map, "bell_push");
            viewFinder.setChecked(R.id.switch_view, 1 == Integer.valueOf(bellPush));
            if(bellPush.equals("0")){
                viewFinder.setText(R.id.tv_remind, getString(R.string.not_remind));
            } else if(bellPush.equals("1")){
                viewFinder.setText(R.id.tv_remind, getString(R.string.receive_message_reminder));
            }else {
                viewFinder.setText(R.id.tv_remind, getString(R.string.receive_phone_reminder));
            }
        }else {
            showToast(status.getMessage());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also runs on first show, so the query repeats each time the screen returns, for example
        // from RemindActivity.
        loadBellPush();
    }

    public final void initList() {
        // Dismissed by whichever of handleListLoaded or handleBellPushResult runs first.
        showLoading();
        listView = viewFinder.getView(R.id.recycle_list);
        listLoader = new PickerConfig();
        listLoader.setEmptyState(EmptyLayout.EmptyLayoutType.NO_LIST_DATA);
        listLoader.setSubtitle(ApiClient2.getInstance().listApiUrl);
        // The list parameters are built from the camera id, with null as the second argument.
        listLoader.setExtras(ApiClient2.getInstance().buildListParams(device.getCameraId(), null));
        listLoader.setDataKey("data");
        listAdapter = new DoorbellNotifyAdapter(this, device.getCameraId());
        listLoader.setText(tag);
        listLoader.setChecked(false);
        listLoader.setOnDataLoaded(this::handleListLoaded);
        listView.loadData(listLoader, listAdapter);

    }

    private void handleListLoaded(final ApiResponse response) {
        dismissLoading();
    }
    @Override
    public void onBackPressed() {
        // A back press reports RESULT_OK, the same as the nav bar's back icon.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.rl_remind){
            Intent intent = new Intent(this, RemindActivity.class);
            intent.putExtra("bell_push", bellPush);
            intent.putExtra("intent_bean", device.getCameraId());
            // No onActivityResult is handled here; the reload in onResume picks up any change.
            startActivityForResult(intent, 1000);
        }
    }

    private void onNavBarClick(CommonNavBar.NavAction action){
        if(action == CommonNavBar.NavAction.LEFT_FIRST) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
