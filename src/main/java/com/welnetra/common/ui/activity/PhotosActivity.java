/*
 * Shows one photo full screen with share and delete actions, in one of two modes chosen in
 * initData. With an "ITEM_DATA" map extra, the photo is a device photo: its "url" is loaded and
 * its "id" is used for a server-side delete. Otherwise the "data" list and "index" extras pick a
 * local media entry, and delete removes that file from storage. Share builds an image from the
 * current path and opens the share panel, and shareListener shows and hides the loading dialog. A
 * successful delete in either mode leaves through onBackPressed, which returns RESULT_OK.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.welnetra.common.R;
import com.welnetra.common.bean.VideoBean;

import app.adapter.PhotoPagerAdapter;
import app.device.api.ApiClient2;
import app.device.model.DeviceBean;
import app.device.util.DialogHelper;
import app.device.util.FileUtil;
import app.device.util.ImageLoader;
import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * 查看照片
 */
public class PhotosActivity extends BaseActivity {
    public ImageView photoView;
    public DeviceBean deviceBean;
    public PhotoPagerAdapter pagerAdapter;
    /**
     * Local media entries from the "data" extra; these drive list mode.
     */
    public ArrayList<VideoBean> mediaList;
    /**
     * Device photo entry from the "ITEM_DATA" extra. When it is non-null, initData uses
     * device-photo mode, and share reads its "url".
     */
    public Map<String, Object> itemData;
    /**
     * Index into mediaList of the shown entry. It is set only from the "index" extra (default 0)
     * and does not change afterwards.
     */
    public int currentIndex;
    /**
     * Loading is shown when sharing starts and dismissed on result, error or cancel; onPause also
     * dismisses it when the screen leaves the foreground.
     */
    public UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            DialogHelper.getInstance().showLoading(PhotosActivity.this);

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            DialogHelper.getInstance().dismissLoading();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable throwable) {
            ToastUtils.show("分享失败");
            DialogHelper.getInstance().dismissLoading();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            DialogHelper.getInstance().dismissLoading();

        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_photos;
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        setStatusBarColor(R.color.black);
    }

    /**
     * Deletes the photo on the server by id. On success the screen closes through onBackPressed;
     * on failure the status message is shown.
     */
    public void deletePhoto(int photoId) {
        ApiClient2.getInstance().deletePhoto("PhotosActivity", photoId, res -> handleDeleteResponse(res));
    }

    private void handleDeleteResponse(ApiResponse res) {
        ApiClient2.getInstance().handleResult(res, resultStatus -> onDeleteResult(resultStatus));
    }

    private void onDeleteResult(ResultCodes.ResultStatus resultStatus) {
        if (resultStatus == ResultCodes.ResultStatus.SUCCESS) {
            onBackPressed();
        } else {
            showToast(resultStatus.getMessage());
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results to the share SDK so it can complete its callbacks after the user
        // returns from a share target.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_forward) {
            // The path is wrapped as a local File in both modes, so in device-photo mode the "url"
            // value is also read as a file path.
            UMImage image = new UMImage(this, new File((null == itemData) ? mediaList.get(currentIndex).getUrl() : ((String) itemData.get("url"))));//本地文件
            image.setThumb(new UMImage(this, R.drawable.logo));
            // The panel shows WeChat and QQ through setDisplayList, and share events go to
            // shareListener.
            new ShareAction(this).withMedia(image).setPlatform(SHARE_MEDIA.QQ).
                    setPlatform(SHARE_MEDIA.WEIXIN).
                    setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).
                    setPlatform(SHARE_MEDIA.WEIXIN_FAVORITE).
                    setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ).
                    setCallback(shareListener).open();

        } else if (view.getId() == R.id.iv_delete) {
            // mediaList is checked first, so when both extras are present, the local file is
            // deleted rather than the device photo.
            if (null != mediaList && mediaList.size() > 0) {
                DialogHelper.getInstance().showConfirmDialog(this,
                        getResources().getString(R.string.sure_del_photo_tips),
                        getResources().getString(R.string.setting_sign_out_cancel),
                        getResources().getString(R.string.setting_sign_out_sure),
                        false, dialogResult -> {
                            if (dialogResult == DialogHelper.DialogResult.RIGHT) {
                                // The screen stays open if the file delete returns false; only a
                                // true result closes it.
                                if (FileUtil.deleteFile(mediaList.get(currentIndex).getUrl()))
                                    onBackPressed();
                            }
                        });
            } else if (null != deviceBean && null != itemData) {
                DialogHelper.getInstance().showConfirmDialog(PhotosActivity.this,
                        getResources().getString(R.string.sure_del_photo_tips),
                        getResources().getString(R.string.setting_sign_out_cancel),
                        getResources().getString(R.string.setting_sign_out_sure),
                        false, dialogResult -> {
                            if (dialogResult == DialogHelper.DialogResult.RIGHT) {
                                // The "id" value must be an Integer: another boxed type throws
                                // ClassCastException, and null fails on unboxing.
                                deletePhoto((Integer) itemData.get("id"));
                            }
                        });
            } else {
                // Reached when there is neither a non-empty local list nor a device photo together
                // with its device.
                ToastUtils.show(getString(R.string.delete_tips));
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        DialogHelper.getInstance().dismissLoading();
    }

    @Override
    public void initData() {
        deviceBean = (DeviceBean) getIntent().getSerializableExtra("intent_bean");
        mediaList = getIntent().getParcelableArrayListExtra("data");
        itemData = (Map<String, Object>) getIntent().getSerializableExtra("ITEM_DATA");
        // In device-photo mode the title is fixed. In list mode the title comes from the entry,
        // and mediaList must be non-null with a valid index, or get throws.
        if (null != itemData) {
            viewFinder.setText(R.id.NavBar_Title, getString(R.string.photos));
            ImageLoader.load(photoView, (String) itemData.get("url"));
        } else {
            currentIndex = getIntent().getIntExtra("index", 0);
            viewFinder.setText(R.id.NavBar_Title, mediaList.get(currentIndex).getTitle());
            pagerAdapter = new PhotoPagerAdapter(this, mediaList, currentIndex);
            ImageLoader.load(photoView, mediaList.get(currentIndex).getUrl());
        }
    }

    @Override
    public void initView() {
        // The ImageView is looked up by the view_pager id and given the shared-element transition
        // name, so a scene transition from the caller can target it.
        photoView = findViewById(R.id.view_pager);
        ViewCompat.setTransitionName(photoView, getString(R.string.shared_elements));
        viewFinder.setOnClickListener(R.id.iv_forward,this);
        viewFinder.setOnClickListener(R.id.iv_delete,this);
        // The left nav button goes through onBackPressed, so it returns the same RESULT_OK as
        // system back.
        viewFinder.getView(R.id.NavBar_LeftFirst).setOnClickListener(this::onBackClick);
    }

    private void onBackClick(View view) {
        onBackPressed();
    }
}
