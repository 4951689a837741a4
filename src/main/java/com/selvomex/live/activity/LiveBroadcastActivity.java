/*
 * Shows the live home screen: two fragments in a pager that cannot be swiped, switched only
 * through a two-button radio group. The radio group listener moves the pager, and the pager
 * listener re-checks the matching button and pauses or resumes the fragments by direct calls. Each
 * resume fetches the user's real-name status into authStatus and authReason, and the live button
 * routes on that status. Leaving through the nav-bar button or the back key logs out of the IM
 * session.
 */
package com.selvomex.live.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.viewpager.widget.ViewPager;

import com.dzs.projectframe.base.ProjectContext;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;
import com.welnetra.common.ui.activity.BaseActivity;
import com.welnetra.common.widget.NoScrollViewPager;
import com.selvomex.live.R;

import app.adapter.PageFragmentAdapter;
import app.device.api.ApiClient2;
import app.home.fragment.BaseAlarmFragment;
import app.device.util.DialogHelper;
import app.device.util.ImageLoader;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.MapUtils;
import app.fragment.AttentionFragment;
import app.fragment.LiveFragment;

import java.util.ArrayList;

/**
 * 直播,主页Tab切界面
 */
public class LiveBroadcastActivity extends BaseActivity {


    public static final String CLASS_NAME = LiveBroadcastActivity.class.getName();

    public NoScrollViewPager contentPager;
    public RadioGroup tabGroup;
    public RadioButton leftTab;
    public RadioButton rightTab;

    /**
     * Chosen start tab: 1 opens the left page (index 0); any other value, including this default
     * of 0, opens the right page (index 1).
     */
    public int initialTab = 0;
    /**
     * Pager index of the page on screen, kept equal to the checked radio button by both listeners.
     */
    public int currentTab = 1;
    /**
     * Backing list for the pager adapter, in page order: index 0 is firstFragment and index 1 is
     * secondFragment.
     */
    public ArrayList<BaseAlarmFragment> fragments = new ArrayList<>();

    public AttentionFragment firstFragment;
    public LiveFragment secondFragment;
    public ImageView mineImage;
    public View searchView;

    /**
     * Last auth code from the server; it stays null until the first status response arrives, so
     * the live button does nothing before then.
     */
    public String authStatus;
    public String authReason;


    @Override
    public int getLayoutId() {
        return R.layout.activity_live_broadcast;
    }

    @Override
    public void initValues() {
        // Uses mineImage, which initView assigns, so initView must run before this method.
        fetchUserSig(false);
        //设置用户的头像
        String userImage = ProjectContext.preferences.getString("profile");
        //加载用户头像
        ImageLoader.loadImage(mineImage, userImage);
    }

    @Override
    public void initView() {
        // The search bar lives in a ViewStub, so it is inflated here before its tv_search click
        // target is wired.
        searchView = ((ViewStub) viewHelper.getView(R.id.vs_serach)).inflate();
        viewHelper.setOnClickListener(R.id.navbar_leftfirst, this);
        viewHelper.setOnClickListener(R.id.iv_mine_image, this);
        viewHelper.setOnClickListener(R.id.tv_search, this);
        viewHelper.setOnClickListener(R.id.live, this);
        contentPager = viewHelper.getView(R.id.cotentView);
        mineImage = viewHelper.getView(R.id.iv_mine_image);
        contentPager.setScroll(false);
        tabGroup = viewHelper.getView(R.id.fragment_rg);
        leftTab = viewHelper.getView(R.id.rb_left);
        rightTab = viewHelper.getView(R.id.rb_right);
        // Buttons are checked before the change listener is attached, so the listener does not run
        // for this initial choice. Only the right branch enlarges its text to 18.
        if (initialTab == 1) {
            leftTab.setChecked(true);
            currentTab = 0;
        } else {
            rightTab.setChecked(true);
            rightTab.setTextSize(18);
            currentTab = 1;
        }
        // Sets the page and swaps text sizes: 18 for the chosen tab and 16 for the other. Moving
        // the pager fires onPageSelected, which checks the same button again. Re-checking a button
        // that is already checked does not notify the group, so the loop ends there.
        tabGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rb_left) {
                currentTab = 0;
                leftTab.setTextSize(18);
                rightTab.setTextSize(16);
            } else if (checkedId == R.id.rb_right) {
                currentTab = 1;
                rightTab.setTextSize(18);
                leftTab.setTextSize(16);
            }
            contentPager.setCurrentItem(currentTab);
        });

        firstFragment = new AttentionFragment();
        secondFragment = new LiveFragment();
        fragments.add(firstFragment);
        fragments.add(secondFragment);
        PageFragmentAdapter pageFragmentAdapter = new PageFragmentAdapter(getSupportFragmentManager(), fragments);
        contentPager.setAdapter(pageFragmentAdapter);
        // Runs before the page listener is attached, so onPageSelected does not fire for the first
        // page and no fragment gets the manual onResume call.
        contentPager.setCurrentItem(currentTab);
        contentPager.addOnPageChangeListener(new PageChangeListener());

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.navbar_leftfirst) {
            // The IM logout runs after finish() has been requested, so both the screen close and
            // the session end happen on this one tap.
            finish();
            logout2();
        } else if (id == R.id.iv_mine_image) {
            viewHelper.startActivity(this, HomepageActivity.class);
        } else if (id == R.id.live) {
            // An empty or not-yet-loaded status ignores the tap. Codes other than 0 to 3 also fall
            // through with no action.
            if (TextUtils.isEmpty(authStatus)) {
                return;
            }
            // Routes by code: 0 opens verification, 1 shows an "under review" toast, 3 offers
            // re-verification with the server's reason, and 2 opens the start-live screen.
            if (authStatus.equals("0")) {
                gotoVerified();
            } else if (authStatus.equals("1")) {
                showToast("实名认证审核中，请耐心等待审核通过!");
            } else if (authStatus.equals("3")) {
                showRecertifyDialog();
            } else if (authStatus.equals("2")) {
                //直播画数跳转
                viewHelper.startActivity(this, StartLiveActivity.class);
            }
        } else if (id == R.id.tv_search) {
            viewHelper.startActivity(this, SearchUserActivity.class);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Logs out first, then lets the base handling process the same key event.
            logout2();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 退出登录
     */
    public final void logout2() {
        // Asynchronous; the activity does not wait for the result. Only failures are logged, with
        // the IM error code and description.
        TIMManager.getInstance().logout(new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                Log.e("LiveRoomActivity", "code =" + code + "| desc =" + desc);
            }

            @Override
            public void onSuccess() {

            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the verification screens refreshes the status
        // the live button depends on.
        loadAuthStatus();
    }

    public final void loadAuthStatus() {
        ApiClient2.getInstance().requestAuthStatus(CLASS_NAME, "", this::queryAuthStatus);
    }

    private void queryAuthStatus(ApiResponse response) {
        // Only SUCCESS updates both fields. FAIL shows the server message and keeps the old
        // values. Any other status is ignored.
        ApiClient2.getInstance().checkResult(response, status -> {
            switch (status) {
                case SUCCESS:
                    authStatus = MapUtils.getString(response.getResultMap(), "auth");
                    authReason = MapUtils.getString(response.getResultMap(), "reason");
                    break;
                case FAIL:
                    showToast(status.getMessage());
                    break;
            }
        });
    }

    //弹框提示重新认证
    public final void showRecertifyDialog() {
        // The dialog message is the server's rejection reason from the last status call. Only the
        // right-hand (re-verify) button acts; dismissing or the left button does nothing.
        DialogHelper.getInstance().showConfirmDialog(this, authReason, getResources().getString(R.string.setting_sign_out_cancel),
                getResources().getString(R.string.recertification), false, result -> {
                    if (result == DialogHelper.DialogResult.RIGHT) {
                        gotoVerified();
                    }
                });
    }

    //去完善实名认证界面
    public final void gotoVerified() {
        Intent intent = new Intent(this, VerifiedActivity.class);
        // Tells the verification flow it was not started from the home entry;
        // PersonalInformationActivity forwards this flag under the same key.
        intent.putExtra("IS_HOME", false);
        startActivity(intent);
    }


    /**
     * Keeps the radio buttons and fragments in step with the visible page. The page leaving view
     * gets onPause() and the page entering gets onResume(); these are plain method calls on the
     * fragment objects, made alongside the fragment manager's own lifecycle handling.
     */
    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, final int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int pos) {
            switch (pos) {
                case 0:
                    leftTab.setChecked(true);
                    if (secondFragment != null) {
                        secondFragment.onPause();
                    }
                    if (firstFragment != null) {
                        firstFragment.onResume();
                    }
                    break;
                case 1:
                    rightTab.setChecked(true);
                    if (firstFragment != null) {
                        firstFragment.onPause();
                    }
                    if (secondFragment != null) {
                        secondFragment.onResume();
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

}
