/*
 * Lists the available room icons in a four-column grid and returns the tapped icon's picture URL
 * to the caller. initView builds the adapter before initData requests the icons, so the response
 * always has a list to fill. A tap puts the URL under "icon_url", sets RESULT_OK and closes the
 * screen, which is the result RoomEditActivity reads for request code 1.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnetra.common.R;
import com.welnetra.common.adapter.RoomIconAdapter;
import com.welnetra.common.widget.CommonNavBar;

import app.device.api.ApiClient2;
import app.frame.core.ResultCodes.ResultStatus;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.MapUtils;

import java.util.ArrayList;
import java.util.Map;

public class RoomIconActivity extends BaseActivity {


    public RecyclerView iconList;
    public CommonNavBar navBar;
    public RoomIconAdapter iconAdapter;

    @Override
    public void onClick(View v) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_room_icon;
    }

    /**
     * 初始化图标列表
     */
    public final void initIconList() {
        iconList = viewFinder.getView(R.id.recycle_view);
        iconList.setLayoutManager(new GridLayoutManager(this, 4));
        iconAdapter=new RoomIconAdapter(this);
        iconList.setAdapter(iconAdapter);
        // Every tap goes to onIconClick, which ends this screen.
        iconAdapter.setListener((View view,Map map,int position)->onIconClick(view,map,position));
    }

    /**
     * 接口请求
     */

    public final void requestIcons() {
        showLoading();
        ApiClient2.getInstance().getRoomIcons("RoomIconActivity", (ApiResponse response) -> loadIcons(response));
    }

    private void loadIcons(ApiResponse response) {
        ApiClient2.getInstance().handleResponse(response,
                (ResultStatus rs) -> onIconsLoaded(response, rs));
    }

    private void onIconsLoaded(ApiResponse response, ResultStatus rs) {
        // Dismissed before the status check so the spinner clears on both outcomes.
        dismissLoading();
        if (rs == ResultStatus.SUCCESS) {
            ArrayList<Map<String, Object>> icons = MapUtils.getMapList(response.getResultMap(), "data");
            // Each response replaces the whole list rather than appending to it.
            iconAdapter.setNewData(icons);
        } else {
            showToast(rs.getMessage());
        }
    }


    @Override
    public void initData() {
        requestIcons();
    }

    @Override
    public void initView() {
        navBar = viewFinder.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, "", getString(R.string.icon));
        navBar.setOnNavBarClick((CommonNavBar.NavAction action) -> onNavBarClick(action));
        initIconList();
    }

    private void onNavBarClick(CommonNavBar.NavAction action) {
        switch (action){
            case LEFT_FIRST:
                // Closing without setResult leaves the default cancelled result, which the caller
                // ignores.
                finish();
                break;
        }
    }

    private void onIconClick(View view,Map entity,int position){
        Intent intent=new Intent();
        // The icon map's "pic" value becomes the "icon_url" extra that the caller stores as its
        // icon.
        intent.putExtra("icon_url",(String)entity.get("pic"));
        setResult(RESULT_OK,intent);
        finish();
    }
}
