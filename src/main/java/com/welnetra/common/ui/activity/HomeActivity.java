/*
 * Hosts the app's bottom navigation and swaps the matching fragment in R.id.container. Each swap
 * hides the known fragments and then adds or shows one, all in a single transaction. onTabSelected
 * turns nav positions 0, 1 and 2 into tab indices 1, 2 and 4. onStart picks the tab from the nav
 * view's checked item, and the "intent_start_mall" extra can force the mall tab. Login state
 * decides whether initConfig binds the notify service and whether onResume enables the nav view.
 * The activity receives notify callbacks between onResume and onPause.
 */
package com.welnetra.common.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.service.NotifyService;
import com.welnetra.common.widget.BottomNavView;

import app.frame.core.util.DeviceBindHelper;
import app.frame.core.util.Logger;
import app.device.api.AccountManager;
import app.home.fragment.HomeFragment2;
import app.home.fragment.MallFragment;
import app.home.fragment.MineFragment;
import app.home.fragment.SmartFragment;

/**
 * 主界面
 */
public class HomeActivity extends BaseActivity implements BottomNavView.OnTabSelectedListener, NotifyService.NotifyListener {
    /**
     * Assigned in initView. onResume null-checks it, but onStart uses it directly.
     */
    public BottomNavView navView;
    /**
     * Fragment fields can be null while the fragment manager still holds a fragment under the tag.
     * showTab handles that by looking the fragment up by tag and reusing it.
     */
    public HomeFragment2 homeFragment;
    public MallFragment mallFragment;
    public SmartFragment smartFragment;
    public MineFragment mineFragment;
    public long exitTime = 0L;


    @Override
    public int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    public void initConfig() {
        setStatusBarColor(R.color.transparent);
        // Without a login, neither the notify service binding nor the startup hook runs.
        if (AccountManager.getInstance().isLoggedIn()) {
            BaseContext.instance.bindNotifyService();
            BaseContext.instance.onStartup();
        }
    }

    /**
     * Nav position maps to a tab index, e.g. position 2 calls showTab(4), which shows
     * MineFragment. Positions above 2 do nothing.
     */
    @Override
    public void onTabSelected(int position) {
        if (position == 0) {
            showTab(1);
        } else if (1 == position) {
            showTab(2);
        } else if (2 == position) {
            showTab(4);
        }
    }

    /**
     * Only fragments that were created and are still found under their tag are passed to ft.hide.
     * Null fields are skipped.
     */
    public final void hideFragments(FragmentManager manager, FragmentTransaction ft) {
        if (homeFragment != null && manager.findFragmentByTag("HomeFragment") != null) {
            ft.hide(homeFragment);
        }
        if (mallFragment != null && manager.findFragmentByTag("MallFragment") != null) {
            ft.hide(mallFragment);
        }
        if (smartFragment != null && manager.findFragmentByTag("SmartFragment") != null) {
            ft.hide(smartFragment);
        }
        if (mineFragment != null && manager.findFragmentByTag("MineFragment") != null) {
            ft.hide(mineFragment);
        }

    }

    /**
     * One transaction per call. hideFragments runs first, then the chosen tab is either created
     * and added with its tag or passed to ft.show. Indices other than 1, 2 and 4 only run
     * hideFragments.
     */
    public final void showTab(int index) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        hideFragments(manager, ft);

        switch (index) {
            case 1:
                // A new fragment is created only when both the field and the tagged lookup are
                // empty. Otherwise the existing instance is shown, so repeated taps never add a
                // second copy.
                if (homeFragment == null && manager.findFragmentByTag("HomeFragment") == null) {
                    homeFragment = new HomeFragment2();
                    ft.add(R.id.container, homeFragment, "HomeFragment");
                } else {
                    // Puts the tagged fragment back into the empty field so later hideFragments
                    // calls can hide it.
                    if (homeFragment == null) homeFragment = (HomeFragment2) manager.findFragmentByTag("HomeFragment");
                    ft.show(homeFragment);
                }
                break;
            case 2:

                if (mallFragment == null && manager.findFragmentByTag("MallFragment") == null) {
                    mallFragment = new MallFragment();
                    ft.add(R.id.container, mallFragment, "MallFragment");
                } else {
                    if (mallFragment == null) mallFragment = (MallFragment) manager.findFragmentByTag("MallFragment");
                    // The extras are only read when an existing mall fragment is shown again, not
                    // when it is first added. The bundle replaces its arguments and carries
                    // "intent_string" only when that extra is non-empty.
                    String intentStartMall = getIntent().getStringExtra("intent_start_mall");
                    if ("intent_start_mall".equals(intentStartMall)) {
                        Bundle bundle = new Bundle();
                        if (!TextUtils.isEmpty(getIntent().getStringExtra("intent_string")))
                            bundle.putString("intent_string", getIntent().getStringExtra("intent_string"));
                        mallFragment.setArguments(bundle);
                    }
                    ft.show(mallFragment);
                }
                break;
            case 4:

                if (mineFragment == null && manager.findFragmentByTag("MineFragment") == null) {
                    mineFragment = new MineFragment();
                    ft.add(R.id.container, mineFragment, "MineFragment");
                } else {
                    if (mineFragment == null) mineFragment = (MineFragment) manager.findFragmentByTag("MineFragment");
                    ft.show(mineFragment);
                }
                break;

        }
        // Commits even after the state has been saved. Such a transaction may be lost if the
        // activity is restored later.
        ft.commitAllowingStateLoss();
    }


    /**
     * 接收到通知的回调
     */
    @Override
    public void onDeviceNotify(String msg) {
        Logger.i("HomeActivity", "msg: " + msg);
    }

    @Override
    public void initView() {
        navView = viewFinder.getView(R.id.bottom_nav_view);
        navView.setVisDot(false);
        navView.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != navView) {
            // Checked again on every resume, so a login made on another screen enables the nav
            // view.
            navView.isEnable(AccountManager.getInstance().isLoggedIn());
        }
        // Paired with unregisterListener in onPause, so onDeviceNotify only fires while this
        // screen is in the foreground.
        BaseContext.instance.registerListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BaseContext.instance.unregisterListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Started for the mall (JsBridge's MALL_HOME), the mall item is checked first.
        if ("intent_start_mall".equals(getIntent().getStringExtra("intent_start_mall"))) navView.setItemTabCheck(1);
        // Priority is mine, then mall, then home. Nav positions 0, 1 and 2 correspond to tab
        // indices 1, 2 and 4, which is why each setItemTabCheck call uses the matching position.
        if (navView.isMineCheck()) {
            showTab(4);
            navView.setItemTabCheck(2);
        } else {
            if (navView.isMallCheck()) {
                showTab(2);
                navView.setItemTabCheck(1);
                // The extra is cleared only after showTab(2) has read it. A later onStart
                // therefore no longer forces the mall tab or resets the mall arguments.
                getIntent().putExtra("intent_start_mall", "");
            } else {
                showTab(1);
                navView.setItemTabCheck(0);
            }
        }
    }

    @Override
    public void initData() {
        // Writes false to "START_FIRST" every time data is initialised.
        DeviceBindHelper.getInstance(this).putBoolean("START_FIRST", false);
    }
}
