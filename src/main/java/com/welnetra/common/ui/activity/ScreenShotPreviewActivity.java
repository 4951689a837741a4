/*
 * Pages through the screenshots passed in by the grid screen, starting at the tapped position, and
 * shows a "current of total" counter. The nav bar's right text deletes the screenshot on the
 * current page. A successful delete sets hasChanged and leaves with RESULT_OK so the grid reloads.
 * Back and the nav back button leave through exitPreview, which sets a result only when something
 * changed.
 */
package com.welnetra.common.ui.activity;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;

import app.adapter.ScreenShotPagerAdapter;
import app.device.api.ApiClient2;
import app.frame.core.util.MapUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ScreenShotPreviewActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    public static final String TAG = ScreenShotPreviewActivity.class.getName();

    public int currentPosition;
    public CommonNavBar navBar;
    public ViewPager pager;
    public ScreenShotPagerAdapter adapter;
    public List<Map<String, Object>> pictures = new ArrayList<>();
    public String intentString;
    /**
     * Set to true only by a successful delete; read by exitPreview.
     */
    public boolean hasChanged;

    private void onNavBarClick(CommonNavBar.NavAction action) {
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            exitPreview();
        } else if (action == CommonNavBar.NavAction.RIGHT_TEXT) {
            onDeleteClicked();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_screen_shot_preview;
    }

    /**
     * Without a change no result is set, so the caller's onActivityResult check for RESULT_OK does
     * not trigger a reload.
     */
    public void exitPreview() {
        if (hasChanged) {
            setResult(RESULT_OK);
            finish();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        exitPreview();
    }

    /**
     * Deletes the picture at currentPosition by its "shot_id" value and leaves right after
     * success, so at most one delete happens per visit.
     */
    public final void onDeleteClicked() {
        ApiClient2.getInstance().deleteScreenshot(TAG, MapUtils.getString(pictures.get(currentPosition), "shot_id"), response -> ApiClient2.getInstance().handleResponse(response, status -> {
            hasChanged = true;
            exitPreview();
        }));
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * The counter is 1-based, e.g. position 0 of 5 pictures shows 1 and 5.
     */
    @Override
    public void onPageSelected(int pos) {
        currentPosition = pos;
        viewFinder.setText(R.id.preview_num, getString(R.string.preview_num, pos + 1, pictures.size()));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void initData() {
        intentString = getIntent().getStringExtra("intent_string");
        pictures = (List<Map<String, Object>>) getIntent().getSerializableExtra("intent_bean");
        currentPosition = getIntent().getIntExtra("intent_int", 0);
        // The counter is filled from the start position here, without waiting for a page change
        // event.
        viewFinder.setText(R.id.preview_num, getString(R.string.preview_num, currentPosition + 1, pictures.size()));
        pager.addOnPageChangeListener(this);
        adapter = new ScreenShotPagerAdapter(this, pictures);
        pager.setAdapter(adapter);
        pager.setCurrentItem(currentPosition);
    }

    @Override
    public void initView() {
        navBar = viewFinder.getView(R.id.navBar);
        // The right text is the delete label, which onNavBarClick maps to onDeleteClicked.
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, getString(R.string.preview_del), getString(R.string.screen_title));
        navBar.setOnNavBarClick(action -> onNavBarClick(action));
        pager = viewFinder.getView(R.id.preview_flipper);
        pager.addOnPageChangeListener(this);
    }

}
