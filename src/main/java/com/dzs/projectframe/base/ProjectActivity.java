/*
 * Base activity that drives its subclasses through empty hook methods. onCreate adds the screen to
 * ActivityStack and runs the window, config and pre-init hooks. It sets the content view when
 * getLayoutId is non-zero and wraps the decor view in one ViewHelper shared by four fields. It
 * then runs the status bar, intent, view, listener, data and post-init hooks in a fixed order, and
 * last registers the screen on ProjectContext's bus. onDestroy leaves the bus first, then calls
 * releaseData and removes the screen from ActivityStack. onReceive passes each bus event on to
 * nine handler hooks in turn.
 */
package com.dzs.projectframe.base;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import app.frame.core.net.ApiResponse;
import app.frame.core.util.ActivityStack;
import framework.adapter.ViewHelper;

/**
 * Base of the app's screens. onCreate runs the hooks in one fixed order: window, content view,
 * status bar, intent, nav bar, views, listeners, data, presenter; each step calls every name the
 * screens use for it.
 * The screen receives the events of the app's bus while it lives.
 */
public abstract class ProjectActivity extends AppCompatActivity implements View.OnClickListener, ProjectContext.EventReceiver {
    /** The screen's view helper, under each name the screens use. */
    public ViewHelper viewFinder;
    public ViewHelper ViewFinder;
    public ViewHelper viewHelper;
    public ViewHelper navigator;
    /** The app's one preference store, under the names the screens use. */
    public final ProjectContext.Store preferences = ProjectContext.preferences;
    /**
     * The same Store object as preferences, so a write through either name is seen through both.
     */
    public final ProjectContext.Store spHelper = ProjectContext.preferences;
    public Context appContext;
    public Context AppContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().add(this);
        // Both names hold the application context, not the activity, so keeping them does not hold
        // on to the screen.
        appContext = AppContext = getApplicationContext();
        initWindow();
        initWindowStyle();
        initConfig();
        onPreInit();
        // getLayoutId falls back to getLayoutResId, which returns 0, so a screen that overrides
        // neither gets no content view here.
        if (getLayoutId() != 0) setContentView(getLayoutId());
        // The helper is built after setContentView so that it can find the layout's views, and it
        // wraps the decor view, so lookups cover the whole window.
        viewFinder = ViewFinder = viewHelper = navigator = new ViewHelper(getWindow().getDecorView());
        initStatusBar();
        setupStatusBar();
        initParams();
        initIntentData();
        initIntent();
        readIntentExtras();
        readIntentData();
        loadIntentData();
        getIntentData();
        parseIntent();
        readIntentBean();
        // Only initNavBar, initData and loadData go through isHook; every other hook is always
        // called.
        if (isHook("initNavBar")) initNavBar();
        bindViews();
        initView();
        initViews();
        setupViews();
        initControls();
        initView2();
        initListener();
        initListeners();
        initEvents();
        if (isHook("initData")) initData();
        initPresenter();
        initValues();
        if (isHook("loadData")) loadData();
        bindDevice();
        onPostInit();
        onAfterCreate();
        // The screen registers with no task ids, so it receives every bus event, and only after
        // all hooks above have run.
        ProjectContext.register(this);
    }

    /** A screen that declares a hook's name final holds its own helper under it and calls it itself. */
    private boolean isHook(String name) {
        try {
            // For example, a subclass that declares public final void loadData() makes this false,
            // so onCreate skips loadData; the base methods are not final, so an unchanged hook
            // returns true.
            return !Modifier.isFinal(getClass().getMethod(name).getModifiers());
        } catch (NoSuchMethodException e) {
            // A name with no public method still counts as a hook.
            return true;
        }
    }

    @Override
    protected void onDestroy() {
        // The screen leaves the bus before releaseData, so no event reaches it while it releases
        // its data.
        ProjectContext.unregister(this);
        releaseData();
        ActivityStack.getInstance().remove(this);
        super.onDestroy();
    }

    public int getLayoutId() { return getLayoutResId(); }

    public int getLayoutResId() { return 0; }

    public void initWindow() {}

    public void initWindowStyle() {}

    public void initConfig() {}

    public void onPreInit() {}

    public void initStatusBar() {}

    public void setupStatusBar() {}

    public void initParams() {}

    public void initIntentData() {}

    public void initIntent() {}

    public void readIntentExtras() {}

    public void readIntentData() {}

    public void loadIntentData() {}

    public void getIntentData() {}

    public void parseIntent() {}

    public void readIntentBean() {}

    public void initPresenter() {}

    public void initView() {}

    public void initViews() {}

    public void setupViews() {}

    public void bindViews() {}

    public void initControls() {}

    public void initView2() {}

    public void initNavBar() {}

    public void initListener() {}

    public void initListeners() {}

    public void initEvents() {}

    public void initData() {}

    public void initValues() {}

    public void loadData() {}

    public void bindDevice() {}

    public void onPostInit() {}

    public void onAfterCreate() {}

    public void releaseData() {}

    @Override
    public void onClick(View v) {}

    /** An event of the app's bus, handed to each hook name the screens use. */
    @Override
    public void onReceive(ApiResponse response) {
        // Every hook gets every event, whatever its task id, so a screen that handles only some
        // tasks must check getTaskId itself.
        onTaskResult(response);
        onTaskEvent(response);
        onTaskFinished(response);
        onEventMessage(response);
        onEvent(response);
        onNetworkStateChanged(response);
        onEventReceived(response);
        onBroadcastReceived(response);
        onResultError(response);
    }

    public void onTaskResult(ApiResponse response) {}

    public void onTaskEvent(ApiResponse response) {}

    public void onTaskFinished(ApiResponse response) {}

    public void onEventMessage(ApiResponse response) {}

    public void onEvent(ApiResponse response) {}

    public void onNetworkStateChanged(ApiResponse response) {}

    public void onEventReceived(ApiResponse response) {}

    public void onBroadcastReceived(ApiResponse response) {}

    public void onResultError(ApiResponse response) {}

    /** True when every permission is granted; otherwise asks for the missing ones. */
    public boolean checkPermissions(int requestCode, String... permissions) {
        // With two permissions of which one is already granted, only the other is requested and
        // the method returns false; with none given it returns true at once.
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) missing.add(p);
        }
        if (missing.isEmpty()) return true;
        // The user's answer comes back through the activity's onRequestPermissionsResult with this
        // requestCode.
        ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), requestCode);
        return false;
    }

    public boolean requestPermission(int requestCode, String... permissions) {
        return checkPermissions(requestCode, permissions);
    }

    public void setWindowFlags(int flags) {
        getWindow().addFlags(flags);
    }

    public void setFullScreen() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** Sets the window's system UI flags (e.g. a light status bar). */
    public void setSystemUiFlags(int flags) {
        // setSystemUiVisibility replaces all system UI flags, whereas setWindowFlags adds to the
        // flags already set.
        getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    public void setStatusBarStyle(int flags) { setSystemUiFlags(flags); }

    public void setStatusBarMode(int flags) { setSystemUiFlags(flags); }

    public void showLoading() {}

    public void dismissLoading() {}

    /**
     * Overriding dismissLoading alone covers both names.
     */
    public void hideLoading() { dismissLoading(); }

    public void setScreenOrientationPort() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
