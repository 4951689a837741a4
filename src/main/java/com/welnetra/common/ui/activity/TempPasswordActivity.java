/*
 * Manages a lock's passwords in two tabs for the device id passed as the "intent_bean" string
 * extra; each tab is a message-list fragment inside a pager. The radio group and the pager keep
 * each other in step. Checking a tab moves the pager, and selecting a page checks the tab, pausing
 * one fragment and resuming the other. A drop-down menu from the admin text opens
 * AddTempPassActivity for one of two action types, or clears all passwords on the device, after
 * which both lists are refreshed. Row taps in the lists arrive in onItemAction to share or copy
 * the password text.
 */
package com.welnetra.common.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.viewpager.widget.ViewPager;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.welnetra.common.R;
import com.welnetra.common.widget.NoScrollViewPager;

import app.frame.core.ResultCodes;
import app.frame.core.util.ToastUtils;
import app.adapter.PageFragmentAdapter;
import app.adapter.PasswordAdapter;
import app.device.api.ApiClient2;
import app.device.util.DensityUtil;
import app.device.util.DialogHelper;
import app.home.fragment.BaseAlarmFragment;
import app.home.fragment.MessageFragment;
import app.home.fragment.MessageFragment2;

import java.util.ArrayList;
import java.util.Map;

public class TempPasswordActivity extends BaseActivity implements PasswordAdapter.OnItemActionListener {
    public String deviceId;
    public RadioGroup tabGroup;
    public RadioButton leftTab, rightTab;
    public NoScrollViewPager viewPager;
    public MessageFragment2 temporaryPasswordFragment;
    public MessageFragment cyclePasswordFragment;
    /**
     * Pager order: index 0 is temporaryPasswordFragment and index 1 is cyclePasswordFragment,
     * matching selectedIndex and the left and right tabs.
     */
    public ArrayList<BaseAlarmFragment> fragments = new ArrayList<>();
    public int selectedIndex = 0;
    public int initialTab = 1; // 1: 默认选中左侧tab
    /**
     * Rebuilt on each showMenuPopup call. The menu branches of onClick dismiss it, and those
     * branches can only fire once it has been shown, since their views live inside the popup.
     */
    public PopupWindow menuPopup;

    @Override
    public void onClick(View v) {
        // One handler serves the nav bar back button, the admin text and the three menu rows. The
        // two add rows differ only in the ACTION_TYPE they send, 0 or 2, and each closes the menu
        // after starting the screen.
        int vId = v.getId();
        if (vId == R.id.tv_admin) {
            showMenuPopup();
        } else if(v.getId() == R.id.NavBar_LeftFirst){
            this.finish();
        } else if (vId == R.id.tv_temp_password) {
            Intent mIntent = new Intent(this, AddTempPassActivity.class);
            mIntent.putExtra("intent_bean", deviceId);
            mIntent.putExtra("ACTION_TYPE", 0);
            startActivity(mIntent);
            menuPopup.dismiss();
        } else if (vId == R.id.tv_cycle_password) {
            Intent mIntent = new Intent(this, AddTempPassActivity.class);
            mIntent.putExtra("intent_bean", deviceId);
            mIntent.putExtra("ACTION_TYPE", 2);
            startActivity(mIntent);
            menuPopup.dismiss();
        } else if (vId == R.id.tv_del_password) {
            // The menu closes at once while the clear request is still running; its loading dialog
            // is closed later in onClearResult.
            clearTempPasswords();
            menuPopup.dismiss();
        }


    }

    /**
     * Share (WeChat) or copy of a password in either tab, as the authorisation list does: its lists hand their rows'
     * taps here.
     */
    @Override
    public void onItemAction(View view, Map<String, Object> entity) {
        // The same text, the password followed by its date and time, is used for both sharing and
        // copying.
        String message = getString(R.string.open_door_lock_password) + entity.get("password") + " ," + "有效时间: " + entity.get("date") + " " + entity.get("time");
        if (view.getId() == R.id.tv_wechat_share) {
            if (!ShareUtils.isInstall(this, SHARE_MEDIA.WEIXIN)) {
                ToastUtils.show(getResources().getString(R.string.uninstall_wechat));
                return;
            }
            WXMediaMessage wxMediaMessage = new WXMediaMessage(new WXTextObject(message));
            wxMediaMessage.description = message;
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // Appending the current time in milliseconds gives each request its own transaction
            // string.
            req.transaction = "text" + System.currentTimeMillis();
            req.message = wxMediaMessage;
            // WXSceneSession sends the text to a chat rather than to moments or favourites.
            req.scene = SendMessageToWX.Req.WXSceneSession;
            WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID").sendReq(req);
        } else if (view.getId() == R.id.tv_copy_content) {
            ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("text", message));
            ToastUtils.show("复制成功！");
        }
    }

    /**
     * Runs the clear for deviceId. The loading dialog shown here stays up until onClearResult
     * closes it, whatever the status.
     */
    public final void clearTempPasswords() {
        DialogHelper.getInstance().showLoadingDialog(this);
        ApiClient2.getInstance().clearPasswords("TempPasswordActivity", deviceId, null, apiResponse -> {
            ApiClient2.getInstance().handleResponse(apiResponse, status -> onClearResult(status));
        });
    }

private void onClearResult(ResultCodes.ResultStatus status){
    DialogHelper.getInstance().dismissLoadingDialog();
    // On success both tabs reload so the removed passwords disappear from each. On failure the
    // status message is shown and the lists are left as they were.
    if (status == ResultCodes.ResultStatus.SUCCESS) {
        if(temporaryPasswordFragment!=null){
            temporaryPasswordFragment.refreshList();
        }
        if(cyclePasswordFragment!=null){
            cyclePasswordFragment.refreshList();
        }
    } else {
        ToastUtils.show(status.getMessage());
    }
}
    /**
     * A new popup is built on every open. The transparent background and outside touch let a tap
     * outside dismiss it, and the dismiss listener restores the window dimmed to 0.5. It is
     * aligned with Gravity.RIGHT and a -10 dp x offset.
     */
    public final void showMenuPopup() {
        // Inflated with no parent, so the popup's own width and height below, 160 dp each, set its
        // size.
        View popupView = LayoutInflater.from(this).inflate(R.layout.lock_temp_pass_view, null);
        menuPopup = new PopupWindow(this);

        menuPopup.setContentView(popupView);
        menuPopup.setWidth(DensityUtil.dipToPx(this, 160));
        menuPopup.setHeight(DensityUtil.dipToPx(this, 160));
        menuPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        menuPopup.setOutsideTouchable(true);
        // Being focusable lets the popup take touches and back presses ahead of the activity while
        // it is open.
        menuPopup.setFocusable(true);

        popupView.findViewById(R.id.tv_temp_password).setOnClickListener(this);
        popupView.findViewById(R.id.tv_cycle_password).setOnClickListener(this);
        popupView.findViewById(R.id.tv_del_password).setOnClickListener(this);
        menuPopup.setOnDismissListener(this::resetWindowAlpha);
        setWindowAlpha(0.5f);
        menuPopup.showAsDropDown(viewFinder.getView(R.id.NavBar), DensityUtil.dipToPx(this, -10), 0, Gravity.RIGHT);
    }

    private void resetWindowAlpha() {
        setWindowAlpha(1.0f);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_temp_password;
    }

    @Override
    public void parseIntent() {
        super.parseIntent();
        // A missing extra leaves deviceId null, and it is then passed on as it is to
        // AddTempPassActivity and clearPasswords.
        deviceId = getIntent().getStringExtra("intent_bean");
    }

    @Override
    public void initView() {
        viewPager = viewFinder.getView(R.id.contentView);
        viewPager.setScroll(false);
        // 初始化RadioGroup和按钮
        tabGroup = viewFinder.getView(R.id.fragment_rg);
        leftTab = viewFinder.getView(R.id.fragment_rb_left);
        rightTab = viewFinder.getView(R.id.fragment_rb_right);
        viewFinder.setOnClickListener(R.id.tv_admin, this);

        // 设置默认显示的tab
        if (initialTab == 1) {
            leftTab.setChecked(true);
            selectedIndex = 0;
        } else {
            rightTab.setChecked(true);
            selectedIndex = 1;
        }

        // 设置RadioGroup的选择监听器
        tabGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.fragment_rb_left) {
                selectedIndex = 0;
            } else if (checkedId == R.id.fragment_rb_right) {
                selectedIndex = 1;
            }
            viewPager.setCurrentItem(selectedIndex);
        });

        // 初始化两个Fragment
        temporaryPasswordFragment = new MessageFragment2();
        cyclePasswordFragment = new MessageFragment();

        // 配置ViewPager
        fragments.add(temporaryPasswordFragment);
        fragments.add(cyclePasswordFragment);
        // PageFragmentAdapter receives the list with both fragments already added, in pager order.
        viewPager.setAdapter(new PageFragmentAdapter(getSupportFragmentManager(), fragments));
        viewPager.addOnPageChangeListener(new PageChangeListener());
        viewPager.setCurrentItem(selectedIndex); // 显示默认选中的tab
    }

    @Override
    public void initData() {

    }

    // 设置窗口透明度
    public final void setWindowAlpha(float alpha) {
        // Changes the alpha of the whole activity window, which is how the open menu dims the
        // screen behind it.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }

    // ViewPager页面切换监听
    public class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Calls onPause and onResume on the fragments directly, outside the framework's
            // lifecycle. The fragment on the shown page gets onResume from here, and the other
            // gets onPause.
            switch (position) {
                case 0:
                    leftTab.setChecked(true);
                    // 切换时暂停右侧Fragment数据更新
                    if (cyclePasswordFragment != null) {
                        cyclePasswordFragment.onPause();
                    }
                    if (temporaryPasswordFragment != null) {
                        temporaryPasswordFragment.onResume();
                    }
                    break;
                case 1:
                    rightTab.setChecked(true);
                    // 切换时暂停左侧Fragment数据更新
                    if (temporaryPasswordFragment != null) {
                        temporaryPasswordFragment.onPause();
                    }
                    if (cyclePasswordFragment != null) {
                        cyclePasswordFragment.onResume();
                    }
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
