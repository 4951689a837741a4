/*
 * Shows the end-of-broadcast summary. initView reads the intent extras (account, cover URL,
 * nickname, the IS_lIVE flag and a LiveFinishData under "data") and builds the fan list only in
 * live mode. initValues then fills the page: live mode binds the statistics map (cover, name,
 * duration, likes, viewers, fans); otherwise only the cover and nickname are shown. The cover is
 * drawn both sharp and blurred, loaded asynchronously from the URL or blurred from a bundled
 * drawable when no URL is given.
 */
package com.selvomex.live.activity;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.welnetra.common.ui.activity.BaseActivity;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;
import com.selvomex.live.R;

import app.device.api.ApiClient2;
import app.device.util.BitmapBlur;
import app.device.util.DensityUtil;
import app.device.util.ImageLoader;
import picker.model.PickerConfig;
import app.frame.core.util.MapUtils;
import live.adapter.AnchorAdapter;
import app.entity.LiveFinishData;

import java.util.ArrayList;
import java.util.Map;

/**
 * 直播结束界面
 */
public class LiveFinishActivity extends BaseActivity implements AnchorAdapter.AnchorListener {

    public UniversalRVWithPullToRefresh recycleView;
    public PickerConfig listRequest;
    public AnchorAdapter listAdapter;
    public String userAccount;
    /**
     * Chooses the layout mode; it controls the visibility of the fans header, divider, list and
     * statistics block.
     */
    public boolean isLive;

    public String coverUrl;
    public String nickname;
    public CommonNavBar navBar;
    /**
     * Statistics taken from the LiveFinishData extra; it is read in both modes but bound only in
     * live mode.
     */
    public Map<String, Object> statisticsData;

    @Override
    public void onClick(View v) {
    }

    @Override
    public void initStatusBar() {
        setStatusBarColor(R.color.transparent);
        DensityUtil.setTranslucentStatus(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_live_finish;
    }

    @Override
    public void initValues() {
        // Depends on initView having run first: it sets isLive and statisticsData, and in live
        // mode creates listAdapter, which bindData fills.
        if (isLive) {
            bindData(statisticsData);
        } else {
            //直播封面
            loadBackground(R.id.iv_head_portraits, R.id.iv_bg, R.drawable.me_icon_headportrait, R.id.iv_bg);
            //直播间名称
            viewHelper.setText(R.id.tv_name, nickname);
        }
    }

    @Override
    public void initView() {
        userAccount = getIntent().getStringExtra("user_account");
        coverUrl = getIntent().getStringExtra("intent_string");
        nickname = getIntent().getStringExtra("nickname");
        isLive = getIntent().getBooleanExtra("IS_lIVE", false);
        LiveFinishData data = (LiveFinishData) getIntent().getSerializableExtra("data");
        // Expects the caller to pass a LiveFinishData under "data" in both modes, since getMap()
        // is called without a check.
        statisticsData = data.getMap();
        viewHelper.setVisible(R.id.tv_fans, isLive);
        viewHelper.setVisible(R.id.line, isLive);
        viewHelper.setVisible(R.id.recycle_view, isLive);
        viewHelper.setVisible(R.id.ll_live_statistic, isLive);
        initNavBar();
        if (isLive) {
            initList();
        }
    }

    public final void initNavBar() {
        navBar = viewHelper.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_live_nav_close, "", "");
        navBar.setBG(R.color.transparent);
        navBar.setOnNavBarClick(action -> onNavBarClick(action));
    }

    private void onNavBarClick(CommonNavBar.NavAction action) {
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        }
    }

    /**
     * 设置直播间背景图、头像
     */
    public final void loadBackground(int ivRes, int blurRes, int imgResId, int defaultRes) {
        // With a URL, the sharp image goes to ivRes and a blurred copy reaches blurRes when the
        // bitmap finishes loading. Without one, only defaultRes gets a blurred copy of imgResId,
        // and ivRes keeps its layout image. Both callers pass iv_bg for blurRes and defaultRes, so
        // either path ends on the same background view.
        if (!TextUtils.isEmpty(coverUrl)) {
            ImageLoader.loadImage((ImageView) viewHelper.getView(ivRes), coverUrl);
            ImageLoader.loadBitmap(this, coverUrl, (Bitmap bitmap) -> {
                applyBlurBackground(blurRes, bitmap);
            });
        } else {
            //直播封面模糊化
            Bitmap bitmapFormRes = ImageLoader.drawableToBitmap(getResources().getDrawable(imgResId));
            // Blurs with radius 5, the same value applyBlurBackground uses, so both paths look
            // alike.
            Bitmap bitmap = BitmapBlur.blur(this, bitmapFormRes, 5);
            viewHelper.setImageBitmap(defaultRes, bitmap);
        }
    }


    /**
     * 模糊化处理背景
     */
    private void applyBlurBackground(int blurRes, Bitmap bitmap) {
        Bitmap blurred = BitmapBlur.blur(this, bitmap, 5);
        viewHelper.setImageBitmap(blurRes, blurred);
    }


    public final void initList() {
        recycleView = viewHelper.getView(R.id.recycle_view);
        listRequest = new PickerConfig();
        listRequest.setSubtitle(ApiClient2.getInstance().liveListUrl);
        // The params are built with four null arguments; the adapter's listener is this activity.
        listRequest.setExtras(ApiClient2.getInstance().buildLiveListParams(null, null, null, null));
        listRequest.setOptions("data");
        listRequest.setText("LiveFinishActivity");
        listRequest.setLeftText("page");
        listAdapter = new AnchorAdapter(this);
        listAdapter.setListener(this);
        // The result callback passes the response to checkResult with an empty handler, so neither
        // outcome changes the screen.
        listRequest.setTags(response -> ApiClient2.getInstance().checkResult(response, status -> {
        }));
        recycleView.loadData(listRequest, listAdapter, false);
    }

    public final void bindData(Map<String, Object> map) {
        // Fans come from the "fans" list of the statistics map and are pushed straight into
        // listAdapter, which initList must already have created.
        ArrayList<Map<String, Object>> fans = MapUtils.getList(map, "fans");
        //直播封面
        loadBackground(R.id.iv_head_portraits, R.id.iv_bg, R.drawable.me_icon_headportrait, R.id.iv_bg);
        //直播间名称
        viewHelper.setText(R.id.tv_name, (String) map.get("nickname"));
        //观课时长
        viewHelper.setText(R.id.tv_time_live, map.get("last") + " 分钟");
        //点赞量
        viewHelper.setText(R.id.tv_like_num, "" + map.get("favour"));
        //观课人数
        viewHelper.setText(R.id.tv_num_person, "" + map.get("views"));
        listAdapter.setData(fans);
    }
}
