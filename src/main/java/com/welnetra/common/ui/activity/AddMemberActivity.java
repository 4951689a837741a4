/*
 * Shows and edits one lock user of a device: the user number, nickname, phone, avatar, push switch
 * and a grouped list of the user's unlock methods. If there is no member map in the extras, it
 * first asks the device to add a lock user, and loads the method list once the user number comes
 * back. If there is a member map, it fills the fields from it and loads the list straight away. An
 * avatar change runs picker or camera, then crop, then decode, then upload, chained through
 * request codes 2050, 2049 and 2051 in onActivityResult; these steps share the photo path fields
 * that prepareAvatarDir sets. Name and unlock-method edits happen in AddNameActivity and come back
 * on request codes 1 and 2, while the save button sends nickname, avatar URL and push flag in one
 * update and closes on success.
 */
package com.welnetra.common.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.EntryView;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import app.adapter.OpenLockAdapter;
import app.device.api.ApiClient2;
import app.device.api.CloudUploader;
import app.device.api.CommandBuilder;
import app.device.model.DeviceBean;
import app.device.util.DensityUtil;
import app.device.util.DialogHelper;
import app.device.util.FileUtil;
import app.device.util.ImageLoader;
import app.device.util.StringUtils;
import picker.model.PickerConfig;
import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.MapUtils;
import app.frame.core.util.ToastUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AddMemberActivity extends BaseActivity implements EntryView.EntryListener, OpenLockAdapter.OnOpenLockListener {

    public static final String TAG = AddMemberActivity.class.getName();
    /**
     * Device whose camera id goes into the add, edit and list requests; read from the
     * "intent_bean" extra.
     */
    public DeviceBean camera;
    /**
     * User category from the ACTION_TYPE extra: 0 is labelled admin, 1 regular user, anything else
     * temporary; it is also sent as the category when a new user is added.
     */
    public int actionType;
    public CommonNavBar navBar;
    /**
     * Filled from the upload's success message and sent as the profile on save; it stays null
     * until an upload succeeds.
     */
    public String avatarUrl;
    /**
     * Lock user number, taken from the member map when editing or from the add-user reply when
     * creating.
     */
    public String userNum;
    /**
     * Member map from the ITEM extra; null or empty means a new user is being added.
     */
    public Map userInfo;
    public Dialog photoDialog;
    //头像图片URI
    public Uri cameraUri;
    public ImageView photoView;

    public UniversalRVWithPullToRefresh recycleView;
    public OpenLockAdapter memberAdapter;
    /**
     * Null until initMemberList runs; onResume relies on that to refresh only a list that already
     * exists.
     */
    public PickerConfig listRequest;
    /**
     * Rows handed to memberAdapter, cleared and rebuilt on every successful list response.
     */
    public List<Map<String, Object>> itemList;
    /**
     * Request code shared by the camera permission request and its result callback.
     */
    public int permissionRequestCode = 1;
    //头像存放的文件夹
    public String avatarDir = "";

    //头像图片路径
    public String photoPath;
    /**
     * Crop output target, at the same path as photoPath, so the crop result can be decoded from
     * photoPath.
     */
    public File photoFile;
    public String photoName;
    /**
     * Push flag, 1 on and 0 off; kept locally by onSwitchChanged and sent only when the member is
     * saved.
     */
    public int notifyEnabled;

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_member;
    }

    /**
     * Uses camera, actionType and userInfo, which initView reads from the extras.
     */
    @Override
    public void initData() {
        itemList = new ArrayList<>();
        // New user: ask the device to create one; the reply path sets userNum and then builds the
        // list.
        if (userInfo == null || userInfo.isEmpty()) {
            addLockUser("user_category", String.valueOf(actionType));
        } else {
            userNum = (String) userInfo.get("user_num");
            // Existing user: the list can load at once because the user id is already known.
            initMemberList();
            ((EntryView) viewFinder.getView(R.id.ev_user_id)).setRightText(TextUtils.isEmpty((String) userInfo.get("user_num")) ? "" : (String) userInfo.get("user_num"));
            String userProfile = (String) userInfo.get("profile");
            if (!StringUtils.isEmpty(userProfile)) {
                ImageLoader.loadAvatar((ImageView) viewFinder.getView(R.id.iv_photo), userProfile);
            }
            if (!StringUtils.isEmpty((String) userInfo.get("nickname"))) {
                ((EntryView) viewFinder.getView(R.id.ev_nick_name)).setRightText((String) userInfo.get("nickname"));
            }
            if (!StringUtils.isEmpty((String) userInfo.get("tel"))) {
                ((EntryView) viewFinder.getView(R.id.ev_password)).setRightText((String) userInfo.get("tel"));
            }
            // open_push must be an Integer in the map; a missing value cannot be unboxed to int.
            notifyEnabled = (int) userInfo.get("open_push");
            ((EntryView) viewFinder.getView(R.id.ev_msg_notify)).setSwitchIsOpen(notifyEnabled == 1);
        }
    }

    @Override
    public void initView() {
        camera = (DeviceBean) getIntent().getSerializableExtra("intent_bean");
        actionType = getIntent().getIntExtra("ACTION_TYPE", 0);
        userInfo = (Map) getIntent().getSerializableExtra("ITEM");

        navBar = viewFinder.getView(R.id.navBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, getString(R.string.Save_name), getString(R.string.family_info));
        // Back returns RESULT_OK even without saving; the text button saves only when a member map
        // exists, so in the new-user flow it does nothing.
        navBar.setOnNavBarClick(action -> {
            if (action == CommonNavBar.NavAction.LEFT_FIRST) {
                setResult(RESULT_OK);
                finish();
            } else if (action == CommonNavBar.NavAction.RIGHT_TEXT) {
                String name = ((EntryView) viewFinder.getView(R.id.ev_nick_name)).getEditText();
                if (userInfo != null) {
                    // The map's "id" must hold an Integer; tel and password are sent as null, so
                    // only nickname, avatar URL and push flag change.
                    saveMember((int) userInfo.get("id"), name, null, avatarUrl, null, notifyEnabled);
                }
            }
        });
        EntryView userIdEntry = viewFinder.getView(R.id.ev_user_id);
        // Left label by category: 0 gives admin, 1 base user, any other value temp user.
        userIdEntry.setLeftText(0 == actionType ? getString(R.string.admin_n) : getString(1 == actionType ? R.string.base_user : R.string.temp_user));
        photoView = viewFinder.getView(R.id.iv_photo);
        viewFinder.setOnClickListener(R.id.camera_setting, this);
        viewFinder.setOnClickListener(R.id.ev_nick_name, this);
        viewFinder.setOnClickListener(R.id.tv_del_member, this);

        ((EntryView) viewFinder.getView(R.id.ev_msg_notify)).setListener(this);
    }

    /**
     * Hides the loading view before the status check, so it closes on failure as well.
     */
    private void requestLockList(ApiResponse response) {
        dismissLoading();
        ApiClient2.getInstance().checkResult(response, status -> {
            handleLockListResult(response, status);
        });
    }

    /**
     * Builds a grouped list: a header row, then the server entries of that type, in the order
     * fingerprint (type "2"), password ("1"), badge ("3"). For example, type_list
     * [{type:"1"},{type:"3"},{type:"2"}] gives six rows: fingerprint header, the "2" entry,
     * password header, the "1" entry, badge header, the "3" entry.
     */
    private void handleLockListResult(ApiResponse response, ResultCodes.ResultStatus status) {
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            List<Map> dataList = MapUtils.getList(response.getResultMap(), "data");
            // Only the first element of "data" is read; an empty data list still gives the three
            // header rows.
            List<Map> listTypes = dataList.isEmpty() ? new ArrayList<Map>() : MapUtils.getList(dataList.get(0), "type_list");
            itemList.clear();
            Map<String, Object> fingerMap = new HashMap<>();
            fingerMap.put("name", getString(R.string.fingerprint));
            fingerMap.put("type", "2");
            itemList.add(fingerMap);
            // Entries whose type is not "1", "2" or "3" match no loop and are left out.
            for (Map m : listTypes) {
                if ("2".equals(m.get("type"))) {
                    itemList.add(m);
                }
            }
            Map<String, Object> passwordMap = new HashMap<>();
            passwordMap.put("name", getString(R.string.password));
            passwordMap.put("type", "1");
            itemList.add(passwordMap);
            for (Map m : listTypes) {
                if ("1".equals(m.get("type"))) {
                    itemList.add(m);
                }
            }
            Map<String, Object> badgeMap = new HashMap<>();
            badgeMap.put("name", getString(R.string.badge));
            badgeMap.put("type", "3");
            itemList.add(badgeMap);
            for (Map m : listTypes) {
                if ("3".equals(m.get("type"))) {
                    itemList.add(m);
                }
            }
            memberAdapter.setData(itemList);
        } else {
            showToast(status.getMessage());
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.camera_setting) {
            showPhotoDialog();
        } else if (viewId == R.id.choosePhoto) {
            // The paths must be prepared before launching, because the crop step writes to
            // photoFile.
            prepareAvatarDir();
            pickImageFromGallery();
            photoDialog.dismiss();
        } else if (viewId == R.id.takePhoto) {
            // On API 23 and up without the grant, this asks for it; the grant arrives later, so
            // the check below still fails and onRequestPermissionsResult starts the camera
            // instead.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && !hasCameraPermission()) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, permissionRequestCode);
            }
            // Also reached directly on older APIs or when the permission was already granted.
            if (hasCameraPermission()) {
                prepareAvatarDir();
                captureImage(cameraUri);
            }
            photoDialog.dismiss();
        } else if (viewId == R.id.btn_cancel) {
            photoDialog.dismiss();
        } else if (viewId == R.id.ev_nick_name) {
            Intent intent = new Intent(this, AddNameActivity.class);
            intent.putExtra("ACTION_TYPE", 4);
            intent.putExtra("intent_bean", camera);
            intent.putExtra("user_id", userNum);
            intent.putExtra("nickname", userInfo != null ? (String) userInfo.get("nickname") : null);
            // Request code 1: the returned "intent_string" becomes the nickname text in
            // onActivityResult.
            startActivityForResult(intent, 1);
        } else if (viewId == R.id.tv_del_member) {
            DialogHelper.getInstance().showConfirmDialog(this, getResources().getString(R.string.is_del_user), getResources().getString(R.string.is_del_user_tips), getResources().getString(R.string.setting_sign_out_cancel), getResources().getString(R.string.setting_sign_out_sure), false, b -> {
            });
        }
    }

    @Override
    public void onTaskFinished(ApiResponse response) {
        super.onTaskFinished(response);
        "accessInvite".equals(response.getTaskId());
    }

    /**
     * 从相册选取图片
     */
    public final void pickImageFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // The result arrives in onActivityResult case 2050.
        startActivityForResult(intent, 2050);
    }

    /**
     * Hides the loading view only inside the handler, after checkResult has classified the reply.
     */
    private void requestUserNum(ApiResponse response) {
        ApiClient2.getInstance().checkResult(response, status -> handleUserNumResult(response, status));
    }
    private void handleUserNumResult(ApiResponse response, ResultCodes.ResultStatus status) {
        dismissLoading();
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            userNum = MapUtils.getString(response.getResultMap(), "user_num");
            ((EntryView) viewFinder.getView(R.id.ev_user_id)).setRightText(userNum);
            initMemberList();
        } else {
            ToastUtils.show(status.getMessage());
        }
    }

    /**
     * Sends a SET_LOCK_USER_ADD command built from the two arguments; the reply goes to
     * requestUserNum, which stores the new number and loads the method list.
     */
    public void addLockUser(String addUserType, String userType) {
        showLoading();
        String lockToken = CommandBuilder.build("SET_LOCK_USER_ADD", addUserType, userType);
        ApiClient2.getInstance().sendLockCommand(TAG, camera.getCameraId(), lockToken, response -> {
            requestUserNum(response);
        });
    }

    /**
     * Fills only the nickname slot of editLockUser for userNum; the reply only produces a toast on
     * failure.
     */
    public void modifyUserNickname(String nickname) {
        showLoading();
        ApiClient2.getInstance().editLockUser(TAG, camera.getCameraId(), userNum, null, nickname, null, null, null,
                null, null, response -> {requestSimpleResult(response);});
    }

    private void requestSimpleResult(ApiResponse response) {
        ApiClient2.getInstance().checkResult(response, status -> handleSimpleResult(status));
    }

    private void handleSimpleResult(ResultCodes.ResultStatus status) {
        dismissLoading();
        if (status != ResultCodes.ResultStatus.SUCCESS) {
            showToast(status.getMessage());
        }
    }

    /**
     * 显示头像选择对话框
     */
    public final void showPhotoDialog() {
        // A new dialog is built on every call and stored in photoDialog, which the choosePhoto,
        // takePhoto and btn_cancel branches of onClick dismiss.
        photoDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View liftView = LayoutInflater.from(this).inflate(R.layout.select_picture_dialog, null);
        photoDialog.setContentView(liftView);
        ViewGroup.MarginLayoutParams ll = (ViewGroup.MarginLayoutParams) liftView.getLayoutParams();
        //设置宽度
        ll.width = getResources().getDisplayMetrics().widthPixels - DensityUtil.dp2px(this, 16);
        //设置绑定底部边距
        ll.bottomMargin = DensityUtil.dp2px(this, 8);
        liftView.setLayoutParams(ll);

        photoDialog.setCanceledOnTouchOutside(true);
        //获得dialog的window窗口
        Window window = photoDialog.getWindow();
        //设置dialog在屏幕底部
        window.setGravity(Gravity.BOTTOM);

        //设置dialog动画
        window.setWindowAnimations(R.style.BottomDialog_Animation);
        photoDialog.show();
    }

    /**
     * 启动相机
     */
    public final void captureImage(Uri imgUri) {
        // The camera writes the full image to imgUri; the result arrives in case 2049.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
        startActivityForResult(intent, 2049);
    }

    /**
     * 启动裁剪操作
     */
    public void cropImage(@NonNull Uri uri, Uri outUri) {
        // Requests a square crop scaled to 200 by 200, written to outUri, with the result in case
        // 2051.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // The camera source is a FileProvider content URI, so the crop app needs a read grant to
        // open it.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        //将图片保存到本地
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 2051);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The avatar flow runs 2050 or 2049, then 2051; every step reads the path fields set by
        // the last prepareAvatarDir call.
        switch (requestCode) {
            //相册选择
            case 2050:
                // The result code is not checked here; a missing intent or URI ends the flow.
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        cropImage(uri, Uri.fromFile(photoFile));
                    }
                }
                break;
            //相机拍照
            case 2049:
                if (Activity.RESULT_OK == resultCode) {
                    // Crops the image the camera wrote to cameraUri, only when capture succeeded.
                    cropImage(cameraUri, Uri.fromFile(photoFile));
                }
                break;
            //裁剪
            case 2051:
                //载入图片
                Bitmap bitmap = BitmapFactory.decodeFile(photoPath);
                if (bitmap != null) {
                    //将bitmap转换为二进制数组
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value 100 has no effect; the bytes are only
                    // used to show the avatar.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byte[] avatar = baos.toByteArray();
                    ImageLoader.loadAvatar(photoView, avatar);
                    //上传图片
                    uploadAvatar();
                }
                break;
            // Reply from the nickname edit in AddNameActivity.
            case 1:
                if (data != null) {
                    String nickname = data.getStringExtra("intent_string");
                    ((EntryView) viewFinder.getView(R.id.ev_nick_name)).setRightText(nickname);
                }
                break;
            // Reply from an unlock-method edit; the list is reloaded to show the change.
            case 2:
                recycleView.setRefresh();
                break;
        }
    }

    //确定权限是否都被赋予了
    public boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == permissionRequestCode) {
            // An empty grantResults array counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 允许权限，调起相机拍照。
                prepareAvatarDir();
                captureImage(cameraUri);
            } else {
                //拒绝权限，弹出提示框。
                Toast.makeText(this, "拍照权限被拒绝了", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Does nothing if no photo path has been prepared; the cloud key is "User/headers/" plus the
     * crop file name.
     */
    public final void uploadAvatar() {
        if (TextUtils.isEmpty(photoPath)) {
            return;
        }
        CloudUploader.getInstance().uploadFile("User/headers/" + photoName, photoPath, status -> handleAvatarUpload(status));
    }
    /**
     * On success the message is used as the avatar URL that the next save sends; statuses other
     * than SUCCESS and FAIL are ignored.
     */
    private void handleAvatarUpload(ResultCodes.ResultStatus status) {
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            avatarUrl = status.getMessage();
            // The follow-up shows the loading view, so it runs on the UI thread.
            runOnUiThread(() -> updateNickname(status));
        } else if (status == ResultCodes.ResultStatus.FAIL) {
            ToastUtils.show(getResources().getString(R.string.screen_fail));
        }
    }
    private void updateNickname(ResultCodes.ResultStatus status) {
        modifyUserNickname(status.getMessage());
    }
    /**
     * 准备头像文件夹
     */
    public void prepareAvatarDir() {
        // Called before every pick or capture, so each attempt gets fresh file names.
        avatarDir = FileUtil.getDirPath("avatar");
        initPhotoPaths();
    }

    /**
     * 初始化图片地址
     */
    public void initPhotoPaths() {
        // Both names share one 14-digit stamp, so the original and cropped files of one attempt
        // match; two attempts in the same second reuse the same names.
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
        String photoOriginName = "pic_origin_" + timeStamp + ".jpg";
        photoName = "pic_after_crop_" + timeStamp + ".jpg";
        // Plain string concatenation, so avatarDir needs a trailing separator for this to be a
        // path inside it.
        photoPath = avatarDir + photoName;
        photoFile = new File(photoPath);
        // The authority must match a FileProvider declared for this package, or getUriForFile
        // throws.
        cameraUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(avatarDir, photoOriginName));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is refreshed on every return to the screen once it exists, including after
        // sub-screens close.
        if (listRequest != null) {
            showLoading();
            recycleView.setRefresh();
        }
    }

    /**
     * 初始化成员列表
     */
    public final void initMemberList() {
        recycleView = viewFinder.getView(R.id.recycle_view);
        recycleView.setISFirstDeal(false);
        recycleView.isCustomData(true);
        listRequest = new PickerConfig();
        listRequest.setSubtitle(ApiClient2.getInstance().lockUserTypeApi);
        // The list is keyed by userNum for a new user, otherwise by the map's lock_inside_user_id.
        listRequest.setParams(ApiClient2.getInstance().getLockUserTypeParams(camera.getCameraId(), userInfo == null || userInfo.isEmpty() ? userNum : (String) userInfo.get("lock_inside_user_id")));
        listRequest.setEmptyState(EmptyLayout.EmptyLayoutType.NO_RECORD);
        listRequest.setOptions("data");
        listRequest.setText(TAG);
        listRequest.setChecked(false);
        listRequest.setLeftText("page");
        memberAdapter = new OpenLockAdapter(this);
        memberAdapter.setListener(this);
        // Every list response is routed to requestLockList, which builds the grouped rows.
        listRequest.setTags(response -> {
            requestLockList(response);
        });
        showLoading();
        recycleView.loadData(listRequest, memberAdapter);
    }

    @Override
    public void onOpenLock(Map<String, Object> item) {
        Intent intent = new Intent(this, AddNameActivity.class);
        intent.putExtra("ACTION_TYPE", Integer.valueOf((String) item.get("type")));
        intent.putExtra("intent_bean", camera);
        intent.putExtra("user_id", userInfo == null || userInfo.isEmpty() ? userNum : (String) userInfo.get("lock_inside_user_id"));
        intent.putExtra("nickname", (String) item.get("name"));
        intent.putExtra("STYLE_TYPE_ID", (String) item.get("type_id"));
        startActivityForResult(intent, 2);
    }

    @Override
    public void onSwitchChanged(View view, boolean isOpen) {
        if (isOpen) {
            notifyEnabled=1;
        } else {
            notifyEnabled=0;
        }
        ((EntryView)view).setSwitchIsOpen(isOpen);
    }

    /**
     * Sends one update; the reply finishes the screen with RESULT_OK on success, otherwise shows a
     * toast and stays.
     */
    public final void saveMember(int id, String nickname, String tel, String profile, String password, int openPush) {
        showLoading();
        ApiClient2.getInstance().updateMember(TAG, id, nickname, tel, profile,  password, openPush, response -> {
            requestSaveResult(response);
        });
    }

    private void requestSaveResult(ApiResponse response) {
        ApiClient2.getInstance().checkResult(response, status -> handleSaveResult(status));
    }

    private void handleSaveResult(ResultCodes.ResultStatus status) {
        dismissLoading();
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            setResult(RESULT_OK);
            finish();
        } else {
            showToast(status.getMessage());
        }
    }

}
