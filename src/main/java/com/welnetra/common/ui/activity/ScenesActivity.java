/*
 * Lets the user pick one scene for a camera device and returns the choice to the caller.
 * initNavBar reads the camera, the current scene name and id, and the add-mode flag from the
 * intent. initView then loads the scene list into SelectedSceneAdapter, which reports selection
 * changes through onScenesChanged. Saving sends the chosen scene id for the camera behind a
 * progress dialog, and SUCCESS finishes the screen. The nav back icon and the hardware back key
 * also leave through finishWithResult.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.universallist.view.UniversalRecycleView;

import app.adapter.SelectedSceneAdapter;
import app.device.api.ApiClient2;
import app.device.model.DeviceBean;
import app.device.util.DialogHelper;
import picker.model.PickerConfig;

import app.frame.core.ResultCodes.ResultStatus;
import app.frame.core.net.ApiResponse;

import java.util.ArrayList;
import java.util.Map;

public class ScenesActivity extends BaseActivity implements SelectedSceneAdapter.OnScenesChangeListener {

    public static final String TAG = ScenesActivity.class.getName();
    public String sceneName = "";
    public String sceneId = "";
    public DeviceBean cameraBean;
    public CommonNavBar navBar;
    public UniversalRecycleView recycleList;
    public boolean addMode;
    /**
     * Decides whether finishWithResult sets RESULT_OK. saveScene sets it, and any selection change
     * or unsuccessful save clears it.
     */
    public boolean hasResult;

    /**
     * Closes the dialog that saveScene opened before acting on the status.
     */
    private void handleResult(ResultStatus status) {
        DialogHelper.getInstance().dismiss();
        // Only SUCCESS and FAIL are handled. Any other status closes the dialog and clears hasResult.
        switch (status) {
            case SUCCESS:
                finishWithResult();
                return;
            case FAIL:
                showToast(status.getMessage());
                break;
        }
        hasResult = false;
    }

    private void requestSave(ApiResponse response) {
        ApiClient2.getInstance().handleResponse(response, this::handleResult);
    }

    private void onNavBarClick(CommonNavBar.NavAction action) {
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            finishWithResult();
            return;
        }
        if (action == CommonNavBar.NavAction.RIGHT_TEXT) {
            // An empty or null sceneId means no scene is chosen, so only a toast is shown.
            if (TextUtils.isEmpty(sceneId)) {
                showToast(getString(R.string.selected_scene));
            } else {
                saveScene();
            }
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_scenes;
    }

    @Override
    public void onScenesChanged(ArrayList<Map<String, String>> selectedScenes) {
        // Each map's entries overwrite sceneName and sceneId in turn, so the last entry of the
        // last map wins: [{A=1}, {B=2}] leaves name B and id 2. An empty list keeps the previous
        // choice.
        if (selectedScenes.size() > 0) {
            for (int i = 0; i < selectedScenes.size(); i++) {
                for (Map.Entry<String, String> entry : selectedScenes.get(i).entrySet()) {
                    hasResult = false;
                    sceneName = entry.getKey();
                    sceneId = entry.getValue();
                }
            }
        }
    }

    /**
     * hasResult is set before the request, so a SUCCESS reply that finishes through
     * finishWithResult returns RESULT_OK.
     */
    public final void saveScene() {
        hasResult = true;
        DialogHelper.getInstance().show(this);
        ApiClient2.getInstance().fetchScenes(TAG, cameraBean.getCameraId(), sceneId, this::requestSave);
    }

    /**
     * The intent only carries scenesName and id back through setResult. Without hasResult,
     * setResult is not called and the caller gets none of this data.
     */
    public void finishWithResult() {
        Intent intent = new Intent(this, SelectedSceneActivity.class);
        intent.putExtra("scenesName", sceneName);
        intent.putExtra("id", sceneId);
        if (hasResult) {
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key takes the same exit as the nav back icon instead of the default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void initView() {
        // The dialog closes when the list callback runs, whatever the response holds.
        DialogHelper.getInstance().show(this);
        PickerConfig pageRequest = new PickerConfig();
        pageRequest.setSubtitle(ApiClient2.getInstance().sceneSubtitle);
        pageRequest.setOptions("data");
        // Receives sceneName and addMode, so initNavBar must have run before this.
        SelectedSceneAdapter adapter = new SelectedSceneAdapter(this, sceneName, addMode);
        pageRequest.setText(TAG);
        pageRequest.setChecked(false);
        pageRequest.setTags(response -> DialogHelper.getInstance().dismiss());
        recycleList.loadData(pageRequest, adapter);
    }

    @Override
    public void initNavBar() {
        cameraBean = (DeviceBean) getIntent().getSerializableExtra("intent_string");
        navBar = ViewFinder.getView(R.id.CommonNavBar);
        addMode = getIntent().getBooleanExtra("isAdd", false);
        // In add mode the right text is empty, so no Save label is shown.
        if (addMode) {
            navBar.setWhiteIcon(R.drawable.select_btn_nav_back, "", getString(R.string.device_scene));
        } else {
            navBar.setWhiteIcon(R.drawable.select_btn_nav_back, getString(R.string.Save_name), getString(R.string.device_scene));
        }
        navBar.setOnNavBarClick(this::onNavBarClick);
        // Either extra may be absent and so null. onNavBarClick checks sceneId with
        // TextUtils.isEmpty, which accepts null.
        sceneName = getIntent().getStringExtra("scenesName");
        sceneId = getIntent().getStringExtra("scenesId");
        recycleList = ViewFinder.getView(R.id.recycleview_list);
    }

}
