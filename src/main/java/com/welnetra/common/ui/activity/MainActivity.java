/*
 * Hosts the main screen: a left drawer menu, and a content frame that swaps between HomeFragment
 * and AboutFragment by hiding one and showing the other. The show methods and reattachFragments
 * share one FragmentTransaction field, so hide operations are added to the transaction currently
 * being built. On start it offers an update dialog when the last cached server result carries a
 * newer version. Back closes the drawer first, then returns to home, then exits only on a second
 * press within two seconds.
 */
package com.welnetra.common.ui.activity;

import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.frame.core.util.ActivityStack;
import app.frame.core.util.MapUtils;
import framework.util.ScreenUtils;
import app.frame.core.util.ToastUtils;
import app.device.api.AccountManager;
import app.dialog.UpdateDialog2;
import app.home.fragment.AboutFragment;
import app.home.fragment.GroupFragment;
import app.home.fragment.HomeFragment;
import app.device.core.update.UpdateChecker;
import app.view.compat.ViewPropertyCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Time of the last back press that showed the exit toast; zero means none yet.
     */
    public long back_time = 0L;
    public DrawerLayout drawerLayout;
    public ListView menuListView;
    public RelativeLayout userLayout;
    public ImageView avatarView;
    public TextView userNameView;
    public View menuView;


    public HomeFragment homeFragment = null;

    public GroupFragment pendingFragment = null;
    public AboutFragment aboutFragment = null;

    /**
     * Set by the two show methods; onBackPressed uses it to pick returning home or exiting.
     */
    public boolean isHomeShowing;

    public FragmentManager fragmentManager;
    /**
     * Assigned by each show method's beginTransaction and read by reattachFragments, so it must be
     * a transaction that has not been committed yet.
     */
    public FragmentTransaction transaction;

    /**
     * Handler message DONE means the download finished. Any other what value is taken as progress
     * for the dialog.
     */
    private void downloadUpdate(final UpdateDialog2 dialog) {
        // Downloads from the same cached result map that checkUpdate compared, then installs
        // through the same checker once DONE arrives.
        final UpdateChecker checker = new UpdateChecker(MainActivity.this);
        // The no-argument Handler is bound to the calling thread's looper, so messages are handled
        // on the thread that started the download.
        checker.startDownload(BaseContext.instance.getLastResult().getResultMap(), new Handler() {

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == UpdateChecker.DONE) {
                    ToastUtils.show(getString(R.string.The_download_is_complete));
                    dialog.dismiss();
                    checker.install();
                } else {
                    dialog.updateProgress(msg.what);
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initWindow() {
        setStatusBarColor(R.color.alpha);
    }


    /**
     * Example: a press at 10000 ms shows the toast and records the time. Another at 11500 ms is
     * within 2000 ms and exits, while one at 12500 ms shows the toast again and restarts the
     * window.
     */
    public void handleBackExit() {
        if (drawerLayout.isDrawerOpen(menuView)) {
            drawerLayout.closeDrawers();
        }
        if (System.currentTimeMillis() - back_time > 2000L) {
            showToastRes(R.string.press_one_more_to_exit);
            back_time = System.currentTimeMillis();
        } else {
            ToastUtils.cancel();
            // Cancels the pending toast and waits 300 ms before finishing every activity on the
            // stack.
            new Handler().postDelayed(() -> ActivityStack.getInstance().finishAll(), 300);

        }
    }


    /**
     * No cached result means no check. Otherwise the "version_number" string decides whether the
     * update dialog is shown.
     */
    public void checkUpdate() {
        if (null == BaseContext.instance.getLastResult()) {
            return;
        }
        String remoteVersionCode = MapUtils.getString(BaseContext.instance.getLastResult().getResultMap(), "version_number");
        if (UpdateChecker.hasNewVersion(remoteVersionCode)) {
            final UpdateDialog2 dialog = new UpdateDialog2(MainActivity.this, BaseContext.instance.getLastResult().getResultMap());
            dialog.show();
            // The download begins only when the dialog reports that the user chose to update.
            dialog.setUpdateListener(() -> downloadUpdate(dialog));
        }
    }

    /**
     * Adds hide operations for both known fragments to the open transaction without committing.
     * Callers must begin the transaction first and show their target afterwards, so the target
     * ends up visible.
     */
    public void reattachFragments() {

        if (transaction == null) {
            return;
        }
        if (fragmentManager.findFragmentByTag("HomeFragment") != null) {
            transaction.hide(fragmentManager.findFragmentByTag("HomeFragment"));
        }
        if (fragmentManager.findFragmentByTag(AboutFragment.TAG) != null) {
            transaction.hide(fragmentManager.findFragmentByTag(AboutFragment.TAG));
        }
    }

    public final void setupDrawerListener() {
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {


            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                View mContent = drawerLayout.getChildAt(0);
                // Example: at slideOffset 0.5, scale is 0.6, the menu alpha is 0.76 and the
                // content shifts by 0.4 of the menu width. When fully open it shifts by 0.8 of the
                // width with alpha 0.92.
                float scale = 1 - slideOffset * 0.8f;

                ViewPropertyCompat.setAlpha(drawerView, 0.6f + 0.4f * (1 - scale));
                ViewPropertyCompat.setTranslationX(mContent, drawerView.getMeasuredWidth() * (1 - scale));
                // Pivot at the left edge and vertical middle of the content view.
                ViewPropertyCompat.setPivotX(mContent, 0);
                ViewPropertyCompat.setPivotY(mContent, mContent.getMeasuredHeight() / 2);
                mContent.invalidate();
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
    }

    /**
     * Builds two rows, one per title, whose order sets the positions onItemClick handles: 0 for
     * home and 1 for about.
     */
    public final void initMenuList() {
        //创建ListView的数据源
        List<Map<String, Object>> dataList = new ArrayList<>();
        String[] titles;
        titles = new String[]{getResources().getString(R.string.title_cameras), getResources().getString(R.string.title_about)};
        //创建添加到数据源中的每一个item的数据
        int[] titleImage;
        titleImage = new int[]{R.drawable.menu_icon_about_n, R.drawable.menu_icon_about_n};

        Map<String, Object> itemData;
        // The count of 2 must match the length of both the titles and titleImage arrays.
        for (int i = 0; i < 2; i++) {
            itemData = new HashMap<>();
            itemData.put("titleImg", titleImage[i]);
            itemData.put("title", titles[i]);
            dataList.add(itemData);
        }

        //创建ListView的Adapter
        SimpleAdapter menuAdapter = new SimpleAdapter(MainActivity.this, dataList, R.layout.left_meun_list_item,
                new String[]{"titleImg", "title"}, new int[]{R.id.left_menu_item_img, R.id.left_menu_item_content});

        //为ListView关联Adapter
        menuListView.setAdapter(menuAdapter);
        // Marks the first row, which matches the home fragment shown at startup.
        menuListView.setItemChecked(0, true);
        //为ListView设置点击事件监听
        menuListView.setOnItemClickListener(this);

    }

    public void openDrawer() {
        drawerLayout.openDrawer(Gravity.START);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.START);
    }


    /**
     * Priority order: close an open drawer, else return to home, else hand off to the double-press
     * exit.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(menuView)) {
            drawerLayout.closeDrawers();
        } else {
            if (!isHomeShowing) {
                showHomeFragment();
            } else {
                handleBackExit();
            }

        }
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.left_menu_user_lay) {
            ViewFinder.launchActivity(MainActivity.this, PersonalCenterActivity.class, false);
            if (drawerLayout.isDrawerOpen(menuView)) {
                drawerLayout.closeDrawers();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Relies on homeFragment being set, which showHomeFragment in initView ensures. The drawer
        // is closed after either choice.
        if (position == 0) {
            if (!homeFragment.isHidden()) {
                drawerLayout.closeDrawer(Gravity.START);
            } else {
                showHomeFragment();
            }
        } else if (position == 1) {
            showAboutFragment();
        }
        drawerLayout.closeDrawer(Gravity.START);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reread on each resume so a name changed elsewhere shows in the drawer, with the welcome
        // text when no username is stored.
        String userName = TextUtils.isEmpty(AccountManager.getInstance().getSessionValue("username")) ? getString(R.string.welcome) : AccountManager.getInstance().getSessionValue("username");
        ViewFinder.setText(R.id.tv_menu_user_name, userName);
    }

    /**
     * Reuses a fragment already in the manager under its tag, for example after recreation, and
     * adds a new one only when none exists, so duplicates are avoided.
     */
    public void showAboutFragment() {
        transaction = fragmentManager.beginTransaction();
        if (aboutFragment == null) {
            aboutFragment = (AboutFragment) fragmentManager.findFragmentByTag(AboutFragment.TAG);
        }
        if (aboutFragment == null) {
            aboutFragment = new AboutFragment();
            transaction.add(R.id.content_frame, aboutFragment, AboutFragment.TAG);
        }
        // Cleared before committing so that back from this view returns to home instead of
        // exiting.
        isHomeShowing = false;
        reattachFragments();
        transaction.show(aboutFragment);
        transaction.commitAllowingStateLoss();
    }

    public void showHomeFragment() {

        // Same reuse-by-tag logic as showAboutFragment, using the literal tag "HomeFragment" that
        // reattachFragments also searches for.
        transaction = fragmentManager.beginTransaction();
        if (homeFragment == null) {
            homeFragment = (HomeFragment) fragmentManager.findFragmentByTag("HomeFragment");
        }
        if (homeFragment == null) {
            homeFragment = new HomeFragment();
            transaction.add(R.id.content_frame, homeFragment, "HomeFragment");
        }
        reattachFragments();
        transaction.show(homeFragment);
        isHomeShowing = true;
        transaction.commitAllowingStateLoss();
    }


    @Override
    public void initData() {
        checkUpdate();
    }

    @Override
    public void initView() {
        // Locks the screen to portrait before any views are looked up.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        drawerLayout = ViewFinder.getView(R.id.id_drawerLayout);
        menuListView = ViewFinder.getView(R.id.left_menu_list);
        userLayout = ViewFinder.getView(R.id.left_menu_user_lay);
        avatarView = ViewFinder.getView(R.id.iv_head_portraits);
        userNameView = ViewFinder.getView(R.id.tv_menu_user_name);

        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED,
                Gravity.START);
        drawerLayout.setScrimColor(0x55000000);
        menuView = ViewFinder.getView(R.id.id_left_menu);
        // Every layout pass posts a width update, so the menu width keeps following the screen.
        menuView.getViewTreeObserver().addOnGlobalLayoutListener(() -> scheduleMenuWidth());
        // The manager must be set before showHomeFragment, which begins a transaction with it.
        fragmentManager = getSupportFragmentManager();
        initMenuList();
        showHomeFragment();
        setupDrawerListener();
    }

    private void scheduleMenuWidth() {
        menuView.post(() -> applyMenuWidth());
    }

    private void applyMenuWidth() {
        ViewGroup.LayoutParams params = menuView.getLayoutParams();
        // The menu takes 70% of the screen width; for example, a 1080 px screen gives 756 px.
        params.width = (int) (ScreenUtils.getScreenWidth(MainActivity.this) * 0.7);
        menuView.setLayoutParams(params);
    }
}
