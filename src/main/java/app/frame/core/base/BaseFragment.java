/*
 * Subclasses override only the empty hooks they need. onViewCreated runs the setup hooks once per
 * created view, onResume and onHiddenChanged run the visibility hooks, and onDestroyView runs
 * release. While its view exists the fragment is registered on ProjectContext, and onReceive hands
 * each event to every event hook, re-running the login hooks after a LOGIN_SUCC event.
 */
package app.frame.core.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dzs.projectframe.base.ProjectActivity;
import com.dzs.projectframe.base.ProjectContext;

import app.frame.core.net.ApiResponse;
import framework.adapter.ViewHelper;

/**
 * Base of the app's fragments: inflates getLayoutId(), then runs the hooks in one fixed order
 * (views, listeners, data, then the login hooks, which check the login themselves), and hands the
 * events of the app's bus to its hooks while it lives.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener, ProjectContext.EventReceiver {
    /**
     * viewHelper and viewUtils hold the same ViewHelper on the created view; both are null before
     * onViewCreated.
     */
    public ViewHelper viewHelper;
    public ViewHelper viewUtils;
    /**
     * Set on the first onResume and never reset, so onLazyLoad runs once per fragment instance,
     * even if its view is destroyed and created again.
     */
    private boolean loaded;

    public abstract int getLayoutId();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment manager adds the view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewHelper = viewUtils = new ViewHelper(view);
        initView();
        initViews();
        initListener();
        initData();
        loadData();
        onUserLoggedIn();
        onUserStateChanged();
        // Registration comes after the setup hooks, so events from the bus reach a fragment whose
        // views are already set up.
        ProjectContext.register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!loaded) {
            loaded = true;
            onLazyLoad();
        }
        // onFragmentVisible and onShow run on every resume, and also through onHiddenChanged when
        // a hidden fragment is shown again.
        onFragmentVisible();
        onShow();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            onFragmentVisible();
            onShow();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        onStop2();
    }

    @Override
    public void onDestroyView() {
        // The fragment leaves the bus before release runs and before the view is torn down.
        ProjectContext.unregister(this);
        release();
        super.onDestroyView();
    }

    public void initView() {}

    public void initViews() {}

    public void initListener() {}

    public void initData() {}

    public void loadData() {}

    public void onLazyLoad() {}

    public void onFragmentVisible() {}

    public void onShow() {}

    public void onStop2() {}

    public void release() {}

    public void onUserLoggedIn() {}

    public void onUserStateChanged() {}

    @Override
    public void onClick(View v) {}

    /** Shows the host screen's loading indicator. */
    public void showLoading() {
        // Does nothing when the host is not a ProjectActivity or the fragment is detached.
        if (getActivity() instanceof ProjectActivity) ((ProjectActivity) getActivity()).showLoading();
    }

    public void hideLoading() {
        if (getActivity() instanceof ProjectActivity) ((ProjectActivity) getActivity()).hideLoading();
    }

    /** An event of the app's bus, handed to each hook name the fragments use; a login also reaches the login hooks. */
    @Override
    public void onReceive(ApiResponse response) {
        // Every event goes to all seven hooks in this order, whatever its taskId; subclasses
        // filter by taskId themselves.
        onTaskResult(response);
        onTaskEvent(response);
        onTaskFinished(response);
        onEvent(response);
        onNetworkStateChanged(response);
        onBroadcastReceived(response);
        onVisibilityChanged(response);
        if ("LOGIN_SUCC".equals(response.getTaskId())) {
            onUserLoggedIn();
            onUserStateChanged();
        }
    }

    public void onTaskResult(ApiResponse response) {}

    public void onTaskEvent(ApiResponse response) {}

    public void onTaskFinished(ApiResponse response) {}

    public void onEvent(ApiResponse response) {}

    public void onNetworkStateChanged(ApiResponse response) {}

    public void onBroadcastReceived(ApiResponse response) {}

    public void onVisibilityChanged(ApiResponse response) {}
}
