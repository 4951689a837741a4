/*
 * Shows the icon resource ids from PermissionConstants.ICONS in a four-column grid through
 * IconSelectAdapter. The nav bar's back action finishes the screen.
 */
package com.welnetra.common.ui.activity;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;

import app.adapter.IconSelectAdapter;
import app.device.util.PermissionConstants;

import java.util.ArrayList;

/**
 * 图标
 */
public class IconActivity extends BaseActivity {
    public RecyclerView iconList;
    public int[] iconIds = PermissionConstants.ICONS;
    /**
     * Filled by initIconList and never cleared, so a second call would append every id again.
     */
    public ArrayList<Integer> selectedIcons = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_icon;
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void initView() {
        initNavBar();
        iconList = viewFinder.getView(R.id.recyclerview);
        initIconList();
    }

    public final void initIconList() {
        // Copies the ids in array order, so the adapter's positions match the indices of ICONS.
        for (int j = 0; j < iconIds.length; j++) {
            selectedIcons.add(iconIds[j]);
        }
        // Four columns, so for example 10 icons fill three rows, with two icons in the last row.
        GridLayoutManager manager = new GridLayoutManager(this, 4);
        iconList.setLayoutManager(manager);
        IconSelectAdapter adapter = new IconSelectAdapter(this, selectedIcons);
        iconList.setAdapter(adapter);
    }

    public final void initNavBar() {
        CommonNavBar navBar = viewFinder.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, "", getString(R.string.icon));
        navBar.setOnNavBarClick(item -> {
            if (item == CommonNavBar.NavAction.LEFT_FIRST) {
                finish();
            }
        });
    }
}
