package com.selvomex.live.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dzs.projectframe.base.ProjectContext;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMValueCallBack;
import com.galsania.avlib.basemedia.MediaControl;
import com.welnetra.common.ui.activity.BaseActivity;
import com.welnetra.common.ui.activity.FullScreenActivity;
import com.welnetra.common.ui.activity.PetFeedPlanActivity;
import com.welnetra.common.widget.VerticalMarqueeView;
import com.selvomex.live.R;
import com.selvomex.live.adapter.MassgeAdapter;
import com.selvomex.live.player.LivePlayer;

import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.ClickGuard;
import app.frame.core.util.MapUtils;
import app.frame.core.util.ToastUtils;
import sdk.media.core.model.StreamInfo;
import app.device.api.ApiClient2;
import app.device.util.KeyboardWatcher;
import app.device.util.ImageLoader;
import app.device.util.ThrottleGate;
import app.device.util.DensityUtil;
import app.device.util.DialogHelper;
import app.device.util.DensityUtil;
import app.device.util.BitmapBlur;
import app.device.touch.player.model.PlayInfo;
import app.device.touch.player.listener.PlayerListener;
import app.entity.AttentionItem;
import app.dialog2.AttentionDialog;
import live.room.ui.LiveRoomController;

import java.util.ArrayList;
import java.util.List;

/**
 * Views register this activity with setOnClickListener(this), so the View click handling comes
 * through BaseActivity; the four interfaces declared here bring keyboard changes, player events,
 * dialog clicks and chat-name clicks into this class.
 */
public class LiveRoomActivity extends BaseActivity implements KeyboardWatcher.KeyboardListener, PlayerListener, AttentionDialog.Listener, MassgeAdapter.OnUserClickListener {

    /**
     * Static, so one Handler is shared by every instance; it is used here only to post the delayed
     * follow tip, and that Runnable checks isFinishing before touching the presenter.
     */
    public static Handler mainHandler = new Handler();

    /**
     * "1" takes the host path (close-live dialog on back, edit-feed buttons, no like or follow
     * button); "0" takes the viewer path (follow button, welcome message). Other or empty values
     * skip the group join in loadData.
     */
    public String hostFlag;
    public String chatGroupId;
    public String deviceId;
    public String userId;
    public String fansCount;
    public String followsCount;
    public String liveId;
    public String favourCount;
    public String nickname;
    public String profileUrl;
    /**
     * Follow state of the streamer (userId): "0" means not followed, and toggleFocus sends the
     * opposite value. otherFocusState holds the same kind of value for the last chat user looked
     * up.
     */
    public String focusState;
    public String otherFocusState;
    public String imageUrl;
    public String focusNum;
    public String playUrl;
    /**
     * "0" hides every feeding control; any other value shows them. It is compared with equals, so
     * it is read as a string flag, never parsed.
     */
    public String feedsEnabled;


    public boolean isFullScreen;
    /**
     * Set true elsewhere after a feed; while true, setFullScreen shows the full-bowl icon on the
     * food button.
     */
    public Boolean isFed = false;
    /**
     * True while chat and feeding overlays are hidden; both the windowed and the full-screen clear
     * buttons toggle this one flag, and it is pushed to livePlayer via setIsClear.
     */
    public Boolean isBarrageCleared = false;
    public PlayInfo playerController;
    public LivePlayer livePlayer;
    public EditText msgEditText;
    public RelativeLayout etLayout;
    public ConstraintLayout rootLayout;
    public RelativeLayout listLayout;
    public RecyclerView msgList;
    public RecyclerView screenMsgList;
    public int statusBarHeight;
    /**
     * Backing list of msgAdapter. Both msgList and screenMsgList show it, so adding or clearing
     * here changes both views after a notify.
     */
    public List<AttentionItem> messages = new ArrayList<>();
    public MassgeAdapter msgAdapter;
    public boolean hasNavigationBar;
    public LinearLayout inputLayout;
    public EditText sendEditText;
    public LinearLayout etMsgLayout;
    public ImageView msgIcon;
    public ImageView fingerIcon;
    public ImageView likeIcon;
    public RelativeLayout videoPlayLayout;
    public RelativeLayout fullScreenControl;
    public TextView screenNameText;
    public TextView screenLiveIdText;
    public LinearLayout screenInputLayout;
    public TextView screenSendText;
    public EditText screenTextInput;
    public EditText screenMsgInput;
    public RelativeLayout screenEtIconLayout;
    public ImageView screenLikeIcon;
    public ImageView screenFingerIcon;
    public ImageView screenFocusIcon;
    public TextView screenVerifiedText;
    public VerticalMarqueeView feedMarquee;
    public VerticalMarqueeView screenFeedMarquee;
    public AttentionDialog focusDialog;
    public AttentionDialog userDialog;
    /**
     * The value sent by toggleFocus: "1" to follow, "0" to unfollow, always the opposite of the
     * state read just before.
     */
    public String focusRequestValue;
    public Dialog reportDialog;
    /**
     * Set by onUserClick; the report buttons use it instead of userId while the chat user's
     * userDialog is showing.
     */
    public String targetUserId;

    public String TAG = LiveRoomActivity.class.getName();
    public TIMConversation conversation;
    public RelativeLayout errorLayout;
    public LiveRoomController presenter;

    /**
     * Two paths: when targetId is the streamer, the streamer fields and the follow button are
     * refreshed; for anyone else, a fresh userDialog is built from the response. Nothing happens
     * while userId is null, and FAIL only shows the server message.
     */
    private void handleUserInfoResult(String targetId, ApiResponse apiResponse, boolean autoAttention, ResultCodes.ResultStatus resultStatus) {
        switch (resultStatus) {
            case SUCCESS:
                if (userId == null) {
                    return;
                }
                if (targetId.equals(userId)) {
                    fansCount = MapUtils.getValue(apiResponse.getResultMap(), "fans");
                    followsCount = MapUtils.getValue(apiResponse.getResultMap(), "follows");
                    liveId = MapUtils.getValue(apiResponse.getResultMap(), "live_id");
                    favourCount = MapUtils.getValue(apiResponse.getResultMap(), "favour");
                    nickname = MapUtils.getValue(apiResponse.getResultMap(), "nickname");
                    profileUrl = MapUtils.getValue(apiResponse.getResultMap(), "profile");
                    focusState = MapUtils.getValue(apiResponse.getResultMap(), "focus");
                    hostFlag = MapUtils.getValue(apiResponse.getResultMap(), "host");

                    // Only a viewer ("0") sees the follow controls. Not following shows the text
                    // button and posts the follow tip 20000 ms (20 s) later; following shows the
                    // followed icon instead.
                    if (hostFlag.equals("0")) {
                        if (focusState.equals("0")) {
                            viewFinder.setVisible(R.id.iv_focus, false);
                            viewFinder.setVisible(R.id.tv_Verified, true);
                            viewFinder.setText(R.id.tv_Verified, getString(R.string.attention));

                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (isFinishing()) {
                                        return;
                                    }
                                    presenter.showAttentionTip();
                                }
                            }, 20000);
                        } else {
                            viewFinder.setVisible(R.id.iv_focus, true);
                            viewFinder.setVisible(R.id.tv_Verified, false);
                        }
                    }

                    // 显示主播信息弹窗
                    if (autoAttention) {
                        // autoAttention is true only when the lookup came from a chat-name click,
                        // so a plain refresh from onResume never pops the dialog. Right after
                        // show() the dialog reports isShowing, so the branch below runs.
                        showUserDialog();
                        if (focusDialog.isShowing()) {
                            // The stored "user_id" preference is the signed-in user. When the
                            // streamer is that user, the report group is hidden and the homepage
                            // entry is shown; otherwise the reverse.
                            if (targetId.equals(ProjectContext.preferences.getString("user_id"))) {
                                setDialogVisibility(focusDialog, View.GONE, View.VISIBLE);
                            } else {
                                setDialogVisibility(focusDialog, View.VISIBLE, View.GONE);
                            }
                        }
                    }
                } else {
                    // 其他用户信息
                    otherFocusState = MapUtils.getValue(apiResponse.getResultMap(), "focus");

                    // A new AttentionDialog is built for every lookup, so a showing one is
                    // dismissed first to keep only one userDialog on screen.
                    if (userDialog != null && userDialog.isShowing()) {
                        userDialog.dismiss();
                    }
                    userDialog = new AttentionDialog(this, targetId);
                    ImageView ivIcon = userDialog.findViewById(R.id.iv_icon);
                    TextView tvName = userDialog.findViewById(R.id.tv_name);
                    TextView tvFocus = userDialog.findViewById(R.id.tv_focus);
                    TextView tvLiveId = userDialog.findViewById(R.id.tv_live_id);
                    TextView tvFocusNum = userDialog.findViewById(R.id.tv_focus_num);
                    TextView tvFans = userDialog.findViewById(R.id.tv_fans);

                    tvName.setText(MapUtils.getValue(apiResponse.getResultMap(), "nickname"));
                    // The live id is shown with an "ID:" prefix, e.g. live_id 1024 gives
                    // "ID:1024".
                    tvLiveId.setText("ID:" + MapUtils.getValue(apiResponse.getResultMap(), "live_id"));
                    tvFocusNum.setText(MapUtils.getValue(apiResponse.getResultMap(), "focus"));
                    tvFans.setText(MapUtils.getValue(apiResponse.getResultMap(), "fans"));
                    ImageLoader.loadAvatar(ivIcon, MapUtils.getValue(apiResponse.getResultMap(), "profile"));
                    // The button text follows otherFocusState: "0" offers to follow, anything else
                    // reads as already followed.
                    if (otherFocusState.equals("0")) {
                        tvFocus.setText(getString(R.string.attention));
                    } else {
                        tvFocus.setText(getString(R.string.already_attention));
                    }
                    userDialog.setListener(this);

                    // The dialog is shown before setDialogVisibility runs, so the report and
                    // homepage views switch on a dialog that is already visible.
                    userDialog.show();
                    // 根据是否是自己设置弹窗内容
                    if (targetId.equals(ProjectContext.preferences.getString("user_id"))) {
                        setDialogVisibility(userDialog, View.GONE, View.VISIBLE);
                    } else {
                        setDialogVisibility(userDialog, View.VISIBLE, View.GONE);
                    }
                }
                break;
            case FAIL:
                showToast(resultStatus.getMessage());
                break;
        }
    }


    private void fetchUserInfo(String targetId, boolean autoAttention, ApiResponse apiResponse) {
        // handleResponse turns the raw response into a ResultStatus and hands it to the lambda,
        // which also passes the same apiResponse on so its result map can be read.
        ApiClient2.getInstance().handleResponse(apiResponse, (resultStatus) -> {
            handleUserInfoResult(targetId, apiResponse, autoAttention, resultStatus);
        });

    }


    /**
     * 设置模糊背景
     */
    private void setBlurredBackground(Bitmap resource) {
        // Blurs the loaded cover image with a radius argument of 5f and shows it as the page
        // background; initView starts this through ImageLoader's bitmap callback.
        Bitmap ivBmp = BitmapBlur.blur(this, resource, 5f);
        viewFinder.setImageBitmap(R.id.iv_bg, ivBmp);
    }

    /**
     * 显示消息列表
     */
    private void showMessageList() {
        // Called 50 ms after the windowed keyboard hides: brings the message list back and hides
        // the input row that onKeyboardChanged showed.
        viewFinder.setVisible(R.id.ll_list, true);
        viewFinder.setVisible(R.id.ll_et_msg, false);
    }


    /**
     * 处理关注请求的响应结果
     *
     * @param targetId 被操作的用户 ID
     */
    private void handleFocusResult(String targetId, ApiResponse apiResponse, ResultCodes.ResultStatus resultStatus) {
        // The loading dialog shown by toggleFocus is dismissed first, so it closes on both SUCCESS
        // and FAIL.
        DialogHelper.getInstance().dismissLoading();
        switch (resultStatus) {
            case SUCCESS:
                // The new state comes from the response, not from focusRequestValue. Example:
                // focusState "1", toggleFocus sends "0", the response returns focus "0", so the
                // toast reads cancel-success and the text follow button returns in both the
                // windowed and the full-screen bar.
                if (targetId.equals(userId)) {
                    // 更新关注状态和粉丝数
                    focusState = MapUtils.getValue(apiResponse.getResultMap(), "focus");
                    fansCount = MapUtils.getValue(apiResponse.getResultMap(), "fans");

                    if (focusState.equals("0")) {
                        showToast(getString(R.string.cancel_attention_success));
                        viewFinder.setVisible(R.id.tv_Verified, true);
                        viewFinder.setVisible(R.id.iv_focus, false);
                        screenVerifiedText.setVisibility(View.VISIBLE);
                        screenFocusIcon.setVisibility(View.GONE);
                    } else {
                        showToast(getString(R.string.attention_success));
                        viewFinder.setVisible(R.id.tv_Verified, false);
                        viewFinder.setVisible(R.id.iv_focus, true);
                        screenVerifiedText.setVisibility(View.GONE);
                        screenFocusIcon.setVisibility(View.VISIBLE);
                    }

                    // An open streamer dialog is updated in place with the new button text and fan
                    // count rather than being rebuilt.
                    if (focusDialog != null && focusDialog.isShowing()) {
                        TextView tvFocus = focusDialog.findViewById(R.id.tv_focus);
                        TextView tvFans = focusDialog.findViewById(R.id.tv_fans);
                        tvFocus.setText(focusState.equals("0") ? getString(R.string.attention) : getString(R.string.already_attention));
                        tvFans.setText(fansCount);
                    }
                } else {
                    // 更新其他用户的关注状态和粉丝数
                    otherFocusState = MapUtils.getValue(apiResponse.getResultMap(), "focus");
                    String fans = MapUtils.getValue(apiResponse.getResultMap(), "fans");

                    if (userDialog != null && userDialog.isShowing()) {
                        TextView tvFocus = userDialog.findViewById(R.id.tv_focus);
                        TextView tvFans = userDialog.findViewById(R.id.tv_fans);
                        tvFocus.setText(otherFocusState.equals("0") ? getString(R.string.attention) : getString(R.string.already_attention));
                        tvFans.setText(fans);
                    }
                }
                break;
            case FAIL:
                showToast(resultStatus.getMessage());
                break;
        }
    }

    /**
     * 处理关注改变请求的响应
     *
     * @param targetId 被操作的用户 ID
     */
    private void requestFocusChange(String targetId, ApiResponse apiResponse) {
        // Same wrapping as fetchUserInfo: the lambda routes the parsed status and the original
        // response to handleFocusResult.
        ApiClient2.getInstance().handleResponse(apiResponse, (resultStatus) -> {
            handleFocusResult(targetId, apiResponse, resultStatus);
        });
    }

    /**
     * Shows the player's error layout with its retry button and hides the loading view; onLoading
     * does the reverse.
     */
    @Override
    public void onPlayError(int errCode) {
        errorLayout.setVisibility(View.VISIBLE);
        livePlayer.setloadViewVis(false);
    }

    /**
     * reportVisibility is applied to the report view, homeLayout and divider, and
     * homepageVisibility only to the homepage view. Callers pass opposite pairs: GONE, VISIBLE for
     * the signed-in user's own profile and VISIBLE, GONE for anyone else.
     */
    public final void setDialogVisibility(AttentionDialog dialog, int reportVisibility, int homepageVisibility) {
        dialog.reportView.setVisibility(reportVisibility);
        dialog.homeLayout.setVisibility(reportVisibility);
        dialog.divider.setVisibility(reportVisibility);
        dialog.homepageView.setVisibility(homepageVisibility);
    }


    /**
     * The controller is created here, before the layout id is returned, so presenter exists for
     * the later setup calls that use it.
     */
    @Override
    public int getLayoutId() {
        presenter = new LiveRoomController(this);
        return R.layout.activity_live_room;
    }

    /**
     * 切换关注状态
     *
     * @param targetId 被操作的用户 ID
     */
    public void toggleFocus(String targetId) {
        // 判断是否是主播，并根据不同情况切换关注状态
        if (targetId.equals(userId)) {
            // The streamer is compared by userId. Example: focusState "0" gives request "1"
            // (follow), and "1" gives "0". For any other target otherFocusState is read, which
            // this class fills only from a user-info or follow response.
            focusRequestValue = focusState.equals("0") ? "1" : "0";
        } else {
            focusRequestValue = otherFocusState.equals("0") ? "1" : "0";
        }
        // 显示加载对话框
        DialogHelper.getInstance().showLoading(this);

        // 执行关注请求
        ApiClient2.getInstance().setFocusState(this.TAG, targetId, focusRequestValue, (apiResponse) -> {
            requestFocusChange(targetId, apiResponse);
        });
    }


    /**
     * Always builds a new streamer dialog for userId, dismissing a showing one first so two never
     * stack.
     */
    public final void showUserDialog() {
        if (focusDialog != null && focusDialog.isShowing()) {
            focusDialog.dismiss();
        }
        focusDialog = new AttentionDialog(this, userId);
        focusDialog.setListener(this);
        focusDialog.show();
    }

    /**
     * Remembers the clicked chat user for the report buttons, then looks them up with
     * autoAttention true, which opens the streamer dialog or a userDialog.
     */
    @Override
    public void onUserClick(String userId) {
        targetUserId = userId;
        loadUserInfo(userId, true);
    }


    /**
     * Transparent status bar, then a black navigation bar; setNavigationBarColor exists only from
     * API 21, hence the version check. DensityUtil.setImmersive runs last.
     */
    @Override
    public void initWindowStyle() {
        super.initWindowStyle();
        setStatusBarColor(R.color.transparent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.black));
        }

        DensityUtil.setImmersive(this);
    }

    /**
     * 重置全屏清除状态
     *
     * @param clearButton     清除按钮视图ID
     * @param clearImage      清除按钮图标资源
     * @param fullClearButton 第二个清除按钮视图ID
     * @param fullClearImage  第二个清除按钮图标资源
     * @param screenList      屏幕列表视图ID
     * @param screenInput     屏幕输入框视图ID
     * @param screenMsg       屏幕消息视图ID
     * @param screenFeed      屏幕投喂图标视图ID
     * @param screenFood      屏幕食盆图标视图ID
     */
    public final void resetFullScreenClear(int clearButton, int clearImage, int fullClearButton, int fullClearImage, int screenList, int screenInput, int screenMsg, int screenFeed, int screenFood) {
        // Reverses setFullScreenClear: the flag drops, the two full-screen inputs are disabled
        // again and refreshBarrage refills the chat. The parameter order differs from
        // setFullScreenClear, with the two input ids coming before the feed and food ids.
        isBarrageCleared = false;

        viewFinder.setImageResource(clearButton, clearImage);
        viewFinder.setImageResource(fullClearButton, fullClearImage);
        viewFinder.setVisible(screenList, true);
        viewFinder.setEnabled(screenInput, false);
        viewFinder.setEnabled(screenMsg, false);

        // The feed and food icons come back only when feeds are enabled; with "0" they stay
        // hidden.
        if (!feedsEnabled.equals("0")) {
            viewFinder.setVisible(screenFeed, true);
            viewFinder.setVisible(screenFood, true);
        }
        presenter.refreshBarrage();
    }


    /**
     * All room data arrives as string extras. initConversation runs last because it needs
     * chatGroupId.
     */
    @Override
    public void initIntentData() {
        super.initData();

        // This one line reads two extras, the chat group id and the device id.
        chatGroupId = getIntent().getStringExtra("chat_group_id");        deviceId = getIntent().getStringExtra("device_id");
        hostFlag = getIntent().getStringExtra("host");
        nickname = getIntent().getStringExtra("nickname");
        profileUrl = getIntent().getStringExtra("profile");
        focusState = getIntent().getStringExtra("focus");
        liveId = getIntent().getStringExtra("live_id");
        focusNum = getIntent().getStringExtra("focus_num");
        userId = getIntent().getStringExtra("user_id");
        imageUrl = getIntent().getStringExtra("image");
        playUrl = getIntent().getStringExtra("play");
        feedsEnabled = getIntent().getStringExtra("feeds");

        initConversation();
    }

    /**
     * 显示举报对话框
     */
    public final void showReportDialog() {
        // Builds a bottom action sheet whose five reason buttons report back to onClick, which
        // decides whom to report.
        reportDialog = new Dialog(this, R.style.ActionSheetDialogStyle);

        View dialogView = LayoutInflater.from(this).inflate(R.layout.select_report_dialog, null);
        reportDialog.setContentView(dialogView);

        reportDialog.findViewById(R.id.bt_insult).setOnClickListener(this);
        reportDialog.findViewById(R.id.bt_pornography).setOnClickListener(this);
        reportDialog.findViewById(R.id.bt_political).setOnClickListener(this);
        reportDialog.findViewById(R.id.bt_minor).setOnClickListener(this);
        reportDialog.findViewById(R.id.bt_fraudulent_garbage).setOnClickListener(this);

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) dialogView.getLayoutParams();
        // The sheet spans the display width less 16dp and sits 8dp above the bottom edge; the dp
        // values are converted with DensityUtil.dpToPx.
        params.width = getResources().getDisplayMetrics().widthPixels - DensityUtil.dpToPx(this, 16f);
        params.bottomMargin = DensityUtil.dpToPx(this, 8f);
        dialogView.setLayoutParams(params);

        reportDialog.setCanceledOnTouchOutside(true);
        reportDialog.getWindow().setGravity(Gravity.BOTTOM);
        reportDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        reportDialog.show();
    }

    /**
     * 添加系统消息
     *
     * @param welcomeText 欢迎文本
     */
    public final void addSystemMessage(String welcomeText) {
        // Type 1 items are system lines. The welcome string gets the streamer's nickname in front,
        // e.g. nickname "host1" gives "host1:" followed by the welcome text; any other text, such
        // as the alert, is shown as is.
        AttentionItem attentionItem = new AttentionItem(1);
        if (welcomeText.equals(getString(R.string.welcome_text))) {
            attentionItem.setTitle(nickname + ":" + welcomeText);
        } else {
            attentionItem.setTitle(welcomeText);
        }
        messages.add(attentionItem);
        // A full notify redraws both lists because they share this adapter.
        msgAdapter.notifyDataSetChanged();
    }

    /**
     * Returns without playing while playerController is null, which it stays until loadData
     * creates it; then the live type and URL are set before the controller is handed to the
     * player.
     */
    public final void playLiveStream(String playUrl) {
        if (playerController == null) {
            return;
        }

        // 设置直播类型
        playerController.setPlayType(MediaControl.PlayType.LIVE_TYPE);

        // 设置播放URL
        playerController.setUrl(playUrl);

        // 开始播放视频
        if (livePlayer != null) {
            livePlayer.setPlayer(playerController, false);
        }

    }

    /**
     * Only the report entry in the profile dialogs is handled here; it opens the reason sheet.
     */
    @Override
    public void attentionDialogClick(View view) {
        if (view.getId() == R.id.tv_report) {
            showReportDialog();
        }
    }

    /**
     * 退出房间
     */
    public final void exitRoom() {
        // Leaves the chat group before finishing so the room is not kept joined after the screen
        // closes.
        presenter.quitChatGroup(chatGroupId);
        finish();
    }

    /** Joining the chat group failed because IM is signed out (6014): sign in again. */
    public void onJoinGroupFailed(boolean isNeedSendExit) {
        fetchUserSig(isNeedSendExit);
    }

    /**
     * Switches every overlay between the windowed and full-screen layouts and then re-applies the
     * clear and feeding state for the mode being entered, so the visible controls always match
     * isBarrageCleared and feedsEnabled.
     */
    @Override
    public void setFullScreen(boolean isFullScreen) {
        // 设置全屏标志
        this.isFullScreen = isFullScreen;

        // 隐藏或显示标题栏
        viewFinder.setVisible(R.id.title_bar, !isFullScreen);

        // 背景
        viewFinder.setVisible(R.id.ll_bg, !isFullScreen);

        // 消息列表
        viewFinder.setVisible(R.id.msg_list, !isFullScreen);
        // The windowed list and the full-screen list swap visibility; both show the same messages
        // through the shared adapter.
        viewFinder.setVisible(R.id.screen_list, isFullScreen);

        // 输入框控制区域
        viewFinder.setVisible(R.id.rl_et, !isFullScreen);

        // 手指图标
        viewFinder.setVisible(R.id.fl_finger, !isFullScreen);

        // 视频播放器布局参数
        ConstraintLayout.LayoutParams playerParams = (ConstraintLayout.LayoutParams) livePlayer.getLayoutParams();
        // Both values switch with the mode. Windowed uses "16:9" and MATCH_PARENT, full screen
        // uses null and MATCH_CONSTRAINT. They are changed in place on the existing params object.
        playerParams.dimensionRatio = isFullScreen ? null : "16:9";
        playerParams.width = isFullScreen ? ConstraintLayout.LayoutParams.MATCH_CONSTRAINT : ConstraintLayout.LayoutParams.MATCH_PARENT;

        // Entering full screen hides the keyboard, restarts the keyboard layout observer and hides
        // the windowed feeding views before the full-screen clear state is applied.
        if (isFullScreen) {
            // 隐藏键盘
            ClickGuard.hideKeyboard(this);

            // 监听键盘显示状态
            presenter.observeKeyboardLayout();

            // 输入框聚焦
            screenMsgInput.requestFocus();
            screenMsgInput.setFocusable(true);
            // 隐藏输入框和动画
            viewFinder.setVisible(R.id.ll_et_msg, false);
            viewFinder.setVisible(R.id.iv_Pet_feeding, false);
            viewFinder.setVisible(R.id.iv_feed, false);
            viewFinder.setVisible(R.id.tv_feed_text, false);
            // While cleared, both full-screen clear icons show the active image, the two inputs
            // are enabled, and the chat, feed, food and finger views are hidden.
            if (isBarrageCleared) {
                viewFinder.setImageResource(R.id.iv_full_screen_clear, R.drawable.live_icon_clear_h);
                viewFinder.setImageResource(R.id.iv_full_clear, R.drawable.live_icon_clear_h);
                viewFinder.setEnabled(R.id.et_screen_text, true);
                viewFinder.setEnabled(R.id.et_full_screen_msg, true);
                viewFinder.setVisible(R.id.screen_list, false);
                viewFinder.setVisible(R.id.iv_screen_feed, false);
                viewFinder.setVisible(R.id.iv_screen_food, false);
                viewFinder.setVisible(R.id.iv_screen_finger, false);
            } else {
                // 显示相关界面
                viewFinder.setImageResource(R.id.iv_full_screen_clear, R.drawable.live_icon_clear_n);
                viewFinder.setImageResource(R.id.iv_full_clear, R.drawable.live_icon_clear_n);
                viewFinder.setEnabled(R.id.et_screen_text, false);
                viewFinder.setEnabled(R.id.et_full_screen_msg, false);
                viewFinder.setVisible(R.id.screen_list, true);

                // The scrolling feed text appears only when feeds are enabled, the presenter's
                // remainWeight is not "0" and the player is not showing the finger hint.
                if (!feedsEnabled.equals("0")) {
                    viewFinder.setVisible(R.id.iv_screen_food, true);
                    if (!presenter.remainWeight.equals("0")) {
                        if (!livePlayer.isShowFinger) {//检查没有手指
                            screenFeedMarquee.setVisibility(feedsEnabled.equals("0") ? View.GONE : View.VISIBLE);//动画文字
                            livePlayer.setShowText(true);
                        }
                    }

                    if (isFed) {
                        viewFinder.setImageResource(R.id.iv_screen_food, R.drawable.live_icon_bowl_full);
                    }
                } else {
                    viewFinder.setVisible(R.id.iv_screen_food, false);
                    livePlayer.setShowText(false);
                }
            }
        } else {
            if (isBarrageCleared) {//弹幕
                viewFinder.setImageResource(R.id.iv_clear, R.drawable.live_icon_barrage_h);
                viewFinder.setVisible(R.id.iv_feed, false);
            } else {
                viewFinder.setImageResource(R.id.iv_clear, R.drawable.live_icon_barrage_n);
                if (isFed) {
                    viewFinder.setImageResource(R.id.iv_feed, R.drawable.live_icon_bowl_full);
                }
                if (!feedsEnabled.equals("0")) {
                    viewFinder.setVisible(R.id.iv_feed, true);
                    if (!presenter.remainWeight.equals("0")) {
                        if (!livePlayer.isShowFinger) {
                            viewFinder.setVisible(R.id.tv_feed_text, true);
                        }
                    }
                    viewFinder.setVisible(R.id.iv_Pet_feeding, true);
                } else {
                    viewFinder.setVisible(R.id.iv_feed, false);
                    viewFinder.setVisible(R.id.iv_Pet_feeding, false);
                }
            }
            // Whatever the clear state, the full-screen food icon and marquee are hidden when
            // leaving full screen, and the input row and chat list follow the clear flag.
            viewFinder.setVisible(R.id.ll_et, !isBarrageCleared);
            viewFinder.setVisible(R.id.msg_list, !isBarrageCleared);
            viewFinder.setVisible(R.id.iv_screen_food, false);
            screenFeedMarquee.setVisibility(View.GONE);
        }
    }

    /**
     * 设置全屏清除
     *
     * @param clearButton        清除按钮 ID
     * @param clearImage         清除按钮图片
     * @param fullClearButton    第二个清除按钮 ID
     * @param fullClearImage     第二个清除按钮图片
     * @param screenList         屏幕列表 ID
     * @param screenFeed         屏幕投喂 ID
     * @param screenFood         屏幕食盆 ID
     * @param screenFingerLayout 屏幕手指布局 ID
     * @param finger             手指 ID
     * @param screenText         屏幕文本 ID
     * @param screenMsg          屏幕消息 ID
     * @param fullScreenFeedText 全屏投喂文本 ID
     */
    public final void setFullScreenClear(int clearButton, int clearImage, int fullClearButton, int fullClearImage, int screenList, int screenFeed, int screenFood, int screenFingerLayout, int finger, int screenText, int screenMsg, int fullScreenFeedText) {
        // Empties the shared message list, sets the flag, switches both clear icons and hides
        // chat, feeding and finger views; the two full-screen inputs are enabled.
        // resetFullScreenClear undoes it and reloads chat through refreshBarrage.
        messages.clear();
        isBarrageCleared = true;

        // 设置清除按钮图片
        viewFinder.setImageResource(clearButton, clearImage);
        viewFinder.setImageResource(fullClearButton, fullClearImage);

        // 隐藏屏幕列表、投喂和手指视图
        viewFinder.setVisible(screenList, false);
        viewFinder.setVisible(screenFeed, false);
        viewFinder.setVisible(screenFood, false);
        viewFinder.setVisible(screenFingerLayout, false);
        viewFinder.setVisible(finger, false);

        viewFinder.setEnabled(screenText, true);
        viewFinder.setEnabled(screenMsg, true);

        // 关闭全屏投喂文本
        viewFinder.setVisible(fullScreenFeedText, false);
    }

    /**
     * 切换图标后延迟恢复
     *
     * @param viewId          视图ID
     * @param srcOne          图片ID
     * @param viewId2         视图ID2
     * @param srcTwo          图片ID
     */
    public final void flashFoodIcon(final int viewId, final int srcOne, final int viewId2, final int srcTwo) {
        // Shows srcOne at once and srcTwo 300 ms later on a new Handler, giving a short press
        // flash. The feed buttons pass the same view for both ids.
        viewFinder.setImageResource(viewId, srcOne);


        // 延迟后设置第二个图片
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                viewFinder.setImageResource(viewId2, srcTwo);
            }
        }, 300); // 延迟300毫秒


    }

    /**
     * Fetches the group conversation for chatGroupId; sendImMessage sends through it, so it must
     * exist before any message is sent.
     */
    public final void initConversation() {
        //获取群组会话
        conversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, chatGroupId);
    }

    /**
     * Adds the presenter's listener to the TIM manager; onResume calls this and onDestroy removes
     * the same listener object.
     */
    public final void registerMessageListener() {
        //设置消息监听器，收到新消息时，通过此监听器回调
        TIMManager.getInstance().addMessageListener(presenter.messageListener);
    }

    public final void loadUserInfo(String targetId, boolean autoAttention) {
        // Three steps: this request, then fetchUserInfo, which parses the status, then
        // handleUserInfoResult, which updates fields or dialogs.
        ApiClient2.getInstance().queryUserInfo(this.TAG, targetId, (apiResponse) -> {
            fetchUserInfo(targetId, autoAttention, apiResponse);
        });
    }

    /**
     * Controls inside the player overlay are found through livePlayer, the others through
     * viewFinder; all clicks go to onClick, and keyboard changes go to onKeyboardChanged.
     */
    public final void bindClickListeners() {
        // 设置视频播放器内控件的点击事件
        livePlayer.findViewById(R.id.iv_close_Screen).setOnClickListener(this);
        livePlayer.findViewById(R.id.iv_screen_like).setOnClickListener(this);
        livePlayer.findViewById(R.id.tv_screen_send).setOnClickListener(this);
        livePlayer.findViewById(R.id.iv_full_screen_clear).setOnClickListener(this);

        // 设置根布局的点击事件
        viewFinder.setOnClickListener(R.id.iv_user_icon, this);
        viewFinder.setOnClickListener(R.id.iv_screen_icon, this);
        viewFinder.setOnClickListener(R.id.iv_back, this);
        viewFinder.setOnClickListener(R.id.iv_like, this);
        viewFinder.setOnClickListener(R.id.tv_send_msg, this);
        viewFinder.setOnClickListener(R.id.iv_photo, this);
        viewFinder.setOnClickListener(R.id.iv_video, this);
        viewFinder.setOnClickListener(R.id.iv_clear, this);
        viewFinder.setOnClickListener(R.id.iv_Pet_feeding, this);
        viewFinder.setOnClickListener(R.id.iv_screen_feed, this);
        viewFinder.setOnClickListener(R.id.iv_edit_feed, this);
        viewFinder.setOnClickListener(R.id.iv_full_screen_edit_feed, this);
        viewFinder.setOnClickListener(R.id.iv_return, this);

        // 设置特定控件的点击事件
        screenVerifiedText.setOnClickListener(this);
        // 监听键盘显示状态的变化
        KeyboardWatcher.watchKeyboard(this, this);
    }

    /**
     * The base handler runs first. The "LOGIN_ERR" task id is treated as the account being signed
     * in on another device and shows the sign-out dialog.
     */
    @Override
    public void onTaskResult(ApiResponse apiResponse) {
        super.onTaskResult(apiResponse);
        if ("LOGIN_ERR".equals(apiResponse.getTaskId())) {//多终端登录
            Log.e(TAG, "LOGIN_ERR=====");

            presenter.showMessageDialog(getResources().getString(R.string.login_err), getResources().getString(R.string.im_logout));
        }
    }

    /**
     * Only RESULT_OK continues. Request 200 is a picked image, whose URI is opened in
     * FullScreenActivity as request 300; an OK from 300 opens the picker again as request 200, so
     * the two alternate until one is cancelled.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 200) {
                //获取照片路径
                Uri uri = data.getData();
                Intent intent = new Intent(this, FullScreenActivity.class);
                intent.putExtra("intent_string", uri.toString());
                startActivityForResult(intent, 300);


            } else if (requestCode == 300) {
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "*/*");
                startActivityForResult(intent, 200);

            }
        }
    }

    /**
     * One dispatcher for every registered view, compared by id; several ids share a handler, such
     * as the four follow buttons, which all toggle the streamer.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) { // 返回按钮
            presenter.quitChatGroup(chatGroupId);
            finish();
        } else if (id == R.id.iv_close) { //返回按钮
            handleBackAction();
        } else if (id == R.id.iv_user_icon) { // 用户头像
            showUserDialog();
        } else if (id == R.id.iv_screen_icon) { // 全屏模式下的用户头像
            showUserDialog();
        } else if (id == R.id.tv_Verified) { // 关注按钮
            toggleFocus(userId);
        } else if (id == R.id.tv_screen_Verified) { // 全屏模式下的关注按钮
            toggleFocus(userId);
        } else if (id == R.id.iv_focus) { // 已关注按钮
            toggleFocus(userId);
        } else if (id == R.id.iv_screen_focus) { // 全屏模式下的已关注按钮
            toggleFocus(userId);
        } else if (id == R.id.iv_close_Screen) { // 关闭全屏按钮
            handleBackAction();
        } else if (id == R.id.iv_like) { // 点赞按钮
            presenter.favourLive(userId, deviceId);
        } else if (id == R.id.iv_screen_like) { // 全屏模式下的点赞按钮
            presenter.favourLive(userId, deviceId);
        } else if (id == R.id.bt_insult) { // 辱骂举报
            if (reportDialog != null && reportDialog.isShowing()) {
                //举报对话框
                if (userDialog != null && userDialog.isShowing()) {
                    presenter.complainLive(targetUserId, getString(R.string.insult));
                } else {
                    presenter.complainLive(userId, getString(R.string.insult));
                }
                reportDialog.dismiss();
            }
        } else if (id == R.id.bt_pornography) { // 色情举报
            if (reportDialog != null && reportDialog.isShowing()) {
                if (userDialog != null && userDialog.isShowing()) {
                    presenter.complainLive(targetUserId, getString(R.string.pornography));
                } else {
                    presenter.complainLive(userId, getString(R.string.pornography));
                }
                reportDialog.dismiss();
            }
        } else if (id == R.id.bt_political) { // 政治举报
            if (reportDialog != null && reportDialog.isShowing()) {
                if (userDialog != null && userDialog.isShowing()) {
                    presenter.complainLive(targetUserId, getString(R.string.political));
                } else {
                    presenter.complainLive(userId, getString(R.string.political));
                }
                reportDialog.dismiss();
            }
        } else if (id == R.id.bt_fraudulent_garbage) { // 欺诈垃圾举报
            if (reportDialog != null && reportDialog.isShowing()) {
                if (userDialog != null && userDialog.isShowing()) {
                    presenter.complainLive(targetUserId, getString(R.string.fraudulent_garbage));
                } else {
                    presenter.complainLive(userId, getString(R.string.fraudulent_garbage));
                }
                reportDialog.dismiss();
            }
        } else if (id == R.id.bt_minor) { // 未成年危害举报
            if (reportDialog != null && reportDialog.isShowing()) {
                if (userDialog != null && userDialog.isShowing()) {
                    presenter.complainLive(targetUserId, getString(R.string.minor));
                } else {
                    presenter.complainLive(userId, getString(R.string.minor));
                }
                reportDialog.dismiss();
            }
        } else if (id == R.id.btn_cancel) { // 取消按钮
            if (reportDialog != null && reportDialog.isShowing()) {
                reportDialog.dismiss();
            }
        } else if (id == R.id.tv_send_msg) { // 发送消息按钮
            sendTextMessage(sendEditText.getText().toString());
        } else if (id == R.id.tv_screen_send) { // 全屏模式下的发送消息按钮
            sendTextMessage(screenMsgInput.getText().toString());
        } else if (id == R.id.iv_photo) { // 照片按钮
                // Takes a still of the stream; the false argument is passed through to the player
                // unchanged.
                livePlayer.screenshot(false);
        } else if (id == R.id.iv_video) { // 视频按钮
            // The icon switches before the player answers; if recording then fails, onRecordResult
            // resets it to the idle image.
            if (livePlayer.isRecording()) {
                viewFinder.setImageResource(R.id.iv_video, R.drawable.live_icon_video_n);
                livePlayer.stopRecord();
            } else {
                viewFinder.setImageResource(R.id.iv_video, R.drawable.live_icon_video_h);
                 livePlayer.startRecord();
            }
        } else if (id == R.id.iv_clear) {
            // Windowed clear toggle. Clearing empties the messages and hides chat, input and every
            // feeding view; restoring shows the feed buttons only when feeds are enabled and
            // reloads chat via refreshBarrage.
            if (isBarrageCleared == false) {//清除弹幕
                messages.clear();
                isBarrageCleared = true;
                viewFinder.setImageResource(R.id.iv_clear, R.drawable.live_icon_barrage_h);
                viewFinder.setVisible(R.id.msg_list, false);
                viewFinder.setVisible(R.id.ll_et, false);
                viewFinder.setVisible(R.id.iv_Pet_feeding, false);
                viewFinder.setVisible(R.id.iv_feed, false);
                viewFinder.setVisible(R.id.iv_finger, false);
                viewFinder.setVisible(R.id.fl_screen_finger, false);
                viewFinder.setVisible(R.id.tv_full_screen_feed_text, false);
                viewFinder.setVisible(R.id.tv_feed_text, false);
            } else {
                isBarrageCleared = false;
                viewFinder.setImageResource(R.id.iv_clear, R.drawable.live_icon_barrage_n);
                viewFinder.setVisible(R.id.msg_list, true);
                viewFinder.setVisible(R.id.ll_et, true);
                if (!feedsEnabled.equals("0")) {
                    viewFinder.setVisible(R.id.iv_Pet_feeding, true);
                    viewFinder.setVisible(R.id.iv_feed, true);
                }
                presenter.refreshBarrage();
            }
            // The player is told the new clear state after either branch so its own overlays
            // match.
            livePlayer.setIsClear(isBarrageCleared);
        } else if (id == R.id.iv_full_screen_clear) {
            if (isBarrageCleared == false) {
                setFullScreenClear(R.id.iv_full_screen_clear, R.drawable.live_icon_clear_h, R.id.iv_full_clear, R.drawable.live_icon_clear_h, R.id.screen_list, R.id.iv_screen_feed, R.id.iv_screen_food, R.id.fl_screen_finger, R.id.iv_finger, R.id.et_screen_text, R.id.et_full_screen_msg, R.id.tv_full_screen_feed_text);
            } else {
                resetFullScreenClear(R.id.iv_full_screen_clear, R.drawable.live_icon_clear_n, R.id.iv_full_clear, R.drawable.live_icon_clear_n, R.id.screen_list, R.id.et_screen_text, R.id.et_full_screen_msg, R.id.iv_screen_feed, R.id.iv_screen_food);
            }
            livePlayer.setIsClear(isBarrageCleared);
        } else if (id == R.id.iv_full_clear) {
            // Same toggle as the full-screen clear button, but this one also hides the send button
            // while cleared and shows it again on restore.
            if (!isBarrageCleared) {
                setFullScreenClear(R.id.iv_full_screen_clear, R.drawable.live_icon_clear_h, R.id.iv_full_clear, R.drawable.live_icon_clear_h, R.id.screen_list, R.id.iv_screen_feed, R.id.iv_screen_food, R.id.fl_screen_finger, R.id.iv_finger, R.id.et_screen_text, R.id.et_full_screen_msg, R.id.tv_full_screen_feed_text);
                viewFinder.setVisible(R.id.tv_screen_send, false);
            } else {
                resetFullScreenClear(R.id.iv_full_screen_clear, R.drawable.live_icon_clear_n, R.id.iv_full_clear, R.drawable.live_icon_clear_n, R.id.screen_list, R.id.et_screen_text, R.id.et_full_screen_msg, R.id.iv_screen_feed, R.id.iv_screen_food);
                viewFinder.setVisible(R.id.tv_screen_send, true);
            }
            livePlayer.setIsClear(isBarrageCleared);
        } else if (id == R.id.iv_Pet_feeding) {
            // The icon flashes before the throttle check, so a rapid press still flashes; when
            // passThrottle(300) returns true the feed request is skipped.
            flashFoodIcon(R.id.iv_Pet_feeding, R.drawable.live_icon_food_h, R.id.iv_Pet_feeding, R.drawable.live_icon_food_n);
            if (ThrottleGate.passThrottle(300)) return;
            presenter.feedNow();//投喂
        } else if (id == R.id.iv_screen_feed) {
            flashFoodIcon(R.id.iv_screen_feed, R.drawable.live_icon_food_h, R.id.iv_screen_feed, R.drawable.live_icon_food_n);
            if (ThrottleGate.passThrottle(300)) return;
            presenter.feedNow();//投喂
        } else if (id == R.id.iv_edit_feed || id == R.id.iv_full_screen_edit_feed) {
            // Opens the feed plan for this device; the device id is sent as "intent_bean" together
            // with an interactive flag.
            Intent intent = new Intent(this, PetFeedPlanActivity.class);
            intent.putExtra("intent_bean", deviceId);
            intent.putExtra("IS_INTERACTIVE", true);
            startActivity(intent);
        } else if (id == R.id.iv_return) {
            finish();
        }
    }

    /**
     * Tears down in this order: the IM message listener, playback, both feed tasks in the
     * presenter, and the presenter's bitmap list, which is cleared and then nulled.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        //移除消息监听器
        TIMManager.getInstance().removeMessageListener(presenter.messageListener);

        livePlayer.onVideoStop();

        presenter.cancelNextFeedTask();
        presenter.cancelFeedTask();

        if (presenter.bitmaps != null) {
            presenter.bitmaps.clear();
            presenter.bitmaps = null;
        }
    }

    /**
     * Back is always consumed: full screen returns to the windowed layout, and windowed goes
     * through exitRoom. Unlike handleBackAction, this path does not show the host's close-live
     * dialog.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 如果当前是全屏模式，则切换到竖屏模式
            if (isFullScreen) {
                livePlayer.changeScreen();
            } else {
                // 如果当前是竖屏模式，则退出房间
                exitRoom();
            }
            // 返回true表示已处理按键事件
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Playback is loading again, so the error layout is hidden and the loading view shown.
     */
    @Override
    public void onLoading() {
        errorLayout.setVisibility(View.GONE);
        livePlayer.setloadViewVis(true);

    }

    /**
     * The stream is stopped in the background; onResume starts it again with playLiveStream.
     */
    @Override
    public void onPause() {
        super.onPause();
        //视频退到后台时暂停播放
        livePlayer.onVideoStop();
    }

    /**
     * Runs on every return to the screen: the streamer profile is refreshed without opening a
     * dialog (autoAttention false), the stream restarts, the message listener is added and the
     * chat is refreshed.
     */
    @Override
    public void onResume() {
        super.onResume();




        // 加载用户信息
        loadUserInfo(userId, false);
        // 播放视频
        playLiveStream(playUrl);
        // 注册消息监听器
        registerMessageListener();

        // 刷新
        presenter.refreshBarrage();
    }

    /**
     * The error layout's refresh button retries with the same playUrl and clears the player's
     * refresh flag.
     */
    @Override
    public void onVideoPlayerClick(View view) {
        // 处理视频播放器点击事件
        if (view.getId() == R.id.tv_refresh) {
            playLiveStream(playUrl);
            // 设置刷新数据标记为 false
            livePlayer.setRefreshData(false);
        }
    }


    /**
     * Re-read on each focus change. On devices reported as full-screen, the message list ratio
     * becomes "w,0.7" with a navigation bar and "w,0.65" without; other devices keep the layout
     * value. The params are modified in place.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        hasNavigationBar = DensityUtil.hasNavigationBar(this);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) msgList.getLayoutParams();
        if (DensityUtil.isFullScreenDevice(this)) {
            if (hasNavigationBar) {
                layoutParams.dimensionRatio = "w,0.7";
            } else {
                layoutParams.dimensionRatio = "w,0.65";
            }
        }
    }

    /**
     * Any status other than 1 counts as a failed recording: the error is toasted and the record
     * icon goes back to idle.
     */
    @Override
    public void onRecordResult(int loadStatus, String error) {
        // 如果状态不等于1，显示错误信息并重置录像按钮
        if (loadStatus != 1) {
            // 显示错误信息
            ToastUtils.show(this, error);
            // 重置视频按钮为默认图标
            viewFinder.setImageResource(R.id.iv_video, R.drawable.live_icon_video_n);
        }
    }


    /**
     * In full screen a shown keyboard swaps the icon row for the input row and send button; when
     * it hides, the input goes away and the icon row returns 50 ms later. In the windowed layout
     * the list hides while typing and showMessageList brings it back 50 ms after the keyboard
     * closes.
     */
    @Override
    public void onKeyboardChanged(int keyboardHeight, boolean isShow) {
        // 如果是全屏模式
        if (isFullScreen) {
            // 如果键盘显示出来
            if (isShow) {
                // 隐藏屏幕编辑布局，显示发送按钮
                screenEtIconLayout.setVisibility(View.GONE);
                screenSendText.setVisibility(View.VISIBLE);
                // 聚焦到屏幕消息输入框
                screenMsgInput.requestFocus();
                screenMsgInput.setFocusable(true);
                // 显示屏幕输入布局
                screenInputLayout.setVisibility(View.VISIBLE);
            } else {
                // 隐藏屏幕输入布局
                screenInputLayout.setVisibility(View.GONE);
                screenSendText.setVisibility(View.GONE);
                // 延迟显示屏幕编辑布局
                screenEtIconLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        screenEtIconLayout.setVisibility(View.VISIBLE);
                    }
                }, 50);
            }
        } else {
            // 如果键盘显示出来
            if (isShow) {
                // 隐藏列表布局
                viewFinder.setVisible(R.id.ll_list, false);
                // 聚焦发送编辑框
                sendEditText.setFocusable(true);
                sendEditText.requestFocus();
                viewFinder.setVisible(R.id.ll_et_msg, true);
            } else {
                // 延迟显示列表布局
                listLayout.postDelayed(() -> {
                    showMessageList();
                }, 50);
            }
        }
    }

    /**
     * 处理返回事件
     */
    public final void handleBackAction() {
        // In full screen this leaves full screen and restores the icon row and controls. Windowed,
        // a host ("1") gets the close-live dialog while anyone else leaves the group and finishes;
        // TextUtils.isEmpty keeps a null hostFlag on the leave path.
        if (isFullScreen) {

            livePlayer.changeScreen();

            // 隐藏键盘
            ClickGuard.hideKeyboard(this);

            // 显示视图
            viewFinder.setVisible(R.id.rl_et_icon, true);
            viewFinder.setVisible(R.id.ll_control, true);
            viewFinder.setVisible(R.id.ll_full_screen_et, false);
        } else {
            // 如果 hostFlag 不为空且为 1，表示主播离开
            if (!TextUtils.isEmpty(hostFlag) && hostFlag.equals("1")) {
                // 显示关闭直播对话框
                presenter.showCloseLiveDialog(false, deviceId);
            } else {
                // 退出群聊并结束 Activity
                presenter.quitChatGroup(chatGroupId);
                finish();
            }
        }
    }

    /**
     * Only hostFlag "0" or "1" joins the chat group: a viewer gets the welcome line, a host the
     * alert line. playerController is created here, so playLiveStream does nothing before this
     * runs.
     */
    @Override
    public void loadData() {
        // 如果 hostFlag 不为空且为 0，表示用户加入群聊
        if (!TextUtils.isEmpty(hostFlag) && hostFlag.equals("0")) {
            // 加入群聊
            presenter.joinChatGroup();
            //显示欢迎信息
            addSystemMessage(getString(R.string.welcome_text));
        } else if (!TextUtils.isEmpty(hostFlag) && hostFlag.equals("1")) {
            // 主播加入群聊
            presenter.joinChatGroup();
            // 系统警告消息
            addSystemMessage(getString(R.string.alert));
        }

        // 初始化控制器
        playerController = new PlayInfo();
        // Sends the room's like request in the background, keyed by the chat group id.
        presenter.favourLiveAsync(chatGroupId);
        // The room's feeding plans: the first poll, which schedules the later ones.
        presenter.pollLiveFeed();

        // 监听键盘显示状态
        presenter.observeKeyboardLayout();
    }

    /**
     * 发送文本消息
     *
     * @param text 消息内容
     */
    public final void sendTextMessage(String text) {


        // 如果消息文本不为空
        if (!TextUtils.isEmpty(text)) {
            // 获取用户昵称和头像
            String nickname = ProjectContext.preferences.getString("nickname");
            // Empty text is ignored. The sender is the signed-in user from preferences, and this
            // local nickname hides the streamer's nickname field. The presenter builds the wire
            // body, while the raw text goes separately to sendImMessage for the local echo.
            String profile = ProjectContext.preferences.getString("profile");
            String userId = ProjectContext.preferences.getString("user_id");
            // 构建消息内容
            String messageBody = presenter.buildMessage(nickname, text, profile, userId);
            sendImMessage(messageBody, text, profile, nickname);
        }
    }

    /**
     * Binds views and applies the host or viewer layout from the extras; it relies on
     * initIntentData having filled hostFlag, focusState, feedsEnabled and the profile fields.
     */
    @Override
    public void initView() {

        // 绑定视频播放器视图
        livePlayer = viewFinder.getView(R.id.videoPlayer);

        livePlayer.setVideoPlayerListener(this);

        // 绑定点赞按钮视图
        likeIcon = viewFinder.getView(R.id.iv_like);


        // The cover image loads asynchronously; its bitmap is blurred into the background when the
        // callback fires.
        ImageLoader.loadBitmapCallback(this, imageUrl, (bitmap -> setBlurredBackground(bitmap)));

        View title_bar = viewFinder.getView(R.id.title_bar);

        // The title bar height is set to the status bar height, so the transparent status bar area
        // is filled by it; the params object is changed in place.
        statusBarHeight = getStatusBarHeight(this);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) title_bar.getLayoutParams();
        params.height = statusBarHeight;
        // 绑定返回按钮和关注视图
        ImageView iv_return = livePlayer.findViewById(R.id.iv_return);
        screenFocusIcon = livePlayer.findViewById(R.id.iv_screen_focus);
        screenVerifiedText = livePlayer.findViewById(R.id.tv_screen_Verified);

        // 绑定全屏控制视图
        fullScreenControl = livePlayer.findViewById(R.id.VideoPlayer_FullScreenCtrl);

        // 绑定布局视图和标记视图
        screenInputLayout = livePlayer.findViewById(R.id.ll_full_screen_et);
        screenSendText = livePlayer.findViewById(R.id.tv_screen_send);
        screenFingerIcon = livePlayer.findViewById(R.id.iv_screen_finger);
        msgIcon = viewFinder.getView(R.id.iv_msg);
        fingerIcon = viewFinder.getView(R.id.iv_finger);
        // 绑定关注按钮
        TextView tvVerified = viewFinder.getView(R.id.tv_Verified);
        // 绑定输入消息布局和编辑框
        inputLayout = viewFinder.getView(R.id.ll_et);
        sendEditText = viewFinder.getView(R.id.et_send_msg);

        // 绑定编辑框布局
        etMsgLayout = viewFinder.getView(R.id.ll_et_msg);

        // 判断是否是主播, 如果是主播
        if (!TextUtils.isEmpty(hostFlag) && hostFlag.equals("1")) {
            viewFinder.setVisible(R.id.iv_like, false);
            viewFinder.setVisible(R.id.tv_Verified, false);
            viewFinder.setVisible(R.id.iv_back, true);
            viewFinder.setVisible(R.id.iv_edit_feed, true);
            viewFinder.setVisible(R.id.iv_full_screen_edit_feed, true);
            iv_return.setVisibility(View.VISIBLE);
            screenFocusIcon.setVisibility(View.GONE);
            tvVerified.setVisibility(View.GONE);
        } else {
            // 不是主播
            viewFinder.setVisible(R.id.tv_Verified, true);
            viewFinder.setVisible(R.id.iv_back, false);
            viewFinder.setVisible(R.id.iv_edit_feed, false);
            iv_return.setVisibility(View.GONE);
            // Only "1" counts as followed; an empty or missing extra shows the follow button.
            if (!TextUtils.isEmpty(focusState) && focusState.equals("1")) {
                // 如果已经关注
                viewFinder.setVisible(R.id.tv_Verified, false);
                viewFinder.setVisible(R.id.iv_focus, true);
                screenFocusIcon.setVisibility(View.VISIBLE);
                screenVerifiedText.setVisibility(View.GONE);
            } else {
                viewFinder.setVisible(R.id.tv_Verified, true);
                viewFinder.setVisible(R.id.iv_focus, false);
                viewFinder.setText(R.id.tv_Verified, "+关注");
                screenFocusIcon.setVisibility(View.GONE);
                screenVerifiedText.setVisibility(View.VISIBLE);
            }
        }

        // 设置昵称和直播
        viewFinder.setText(R.id.tv_user_name, nickname);
        screenNameText = livePlayer.findViewById(R.id.tv_screen_name);
        screenLiveIdText = livePlayer.findViewById(R.id.tv_screen_liveId);

        // 绑定错误视图和视频播放视图
        errorLayout = livePlayer.findViewById(R.id.VideoPlayer_Error_Layout);

        videoPlayLayout = livePlayer.findViewById(R.id.rl_videoPlay);

        // 设置屏幕上的昵称和 liveId
        screenNameText.setText(nickname);
        screenLiveIdText.setText("@" + liveId);
        viewFinder.setText(R.id.tv_live_id, "@" + liveId);

        // 绑定用户头像和屏幕上的用户头像
        ImageView ivUser = viewFinder.getView(R.id.iv_user_icon);
        ImageView ivScreen = viewFinder.getView(R.id.iv_screen_icon);

        // 加载用户头像
        ImageLoader.loadAvatar(ivUser, profileUrl);
        ImageLoader.loadAvatar(ivScreen, profileUrl);

        msgEditText = viewFinder.getView(R.id.et_msg);

        // 绑定编辑框布局视图
        etLayout = viewFinder.getView(R.id.rl_et);

        // 绑定根布局视图
        rootLayout = viewFinder.getView(R.id.cl_live_room);

        // 绑定视频播放器视图
        livePlayer = viewFinder.getView(R.id.videoPlayer);

        // 绑定消息列表布局和消息列表
        listLayout = viewFinder.getView(R.id.ll_list);
        msgList = viewFinder.getView(R.id.msg_list);
        // One adapter for both lists, so a message added once appears in both layouts.
        msgAdapter = new MassgeAdapter(messages);
        msgAdapter.setOnUserClickListener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        msgList.setLayoutManager(linearLayoutManager);
        msgList.setAdapter(msgAdapter);

        // 设置全屏消息列表布局管理器和适配器
        screenMsgList = livePlayer.findViewById(R.id.screen_list);
        // A new LinearLayoutManager is created because RecyclerView rejects a layout manager
        // already attached to another RecyclerView.
        linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        screenMsgList.setLayoutManager(linearLayoutManager);
        screenMsgList.setAdapter(msgAdapter);

        // 绑定全屏输入框和消息输入框
        screenTextInput = livePlayer.findViewById(R.id.et_screen_text);
        screenMsgInput = livePlayer.findViewById(R.id.et_full_screen_msg);

        screenEtIconLayout = livePlayer.findViewById(R.id.rl_et_icon);
        screenLikeIcon = livePlayer.findViewById(R.id.iv_screen_like);
        //绑定滚动文字
        screenFeedMarquee = livePlayer.findViewById(R.id.tv_full_screen_feed_text);
        feedMarquee = viewFinder.getView(R.id.tv_feed_text);

        // Feeding controls follow feedsEnabled only while chat is not cleared; the same flag is
        // passed to the player with setFeeds.
        if (!isBarrageCleared) {
            viewFinder.setVisible(R.id.iv_feed, !feedsEnabled.equals("0"));
            viewFinder.setVisible(R.id.iv_Pet_feeding, !feedsEnabled.equals("0"));
            viewFinder.setVisible(R.id.iv_screen_feed, !feedsEnabled.equals("0"));
            viewFinder.setVisible(R.id.iv_screen_food, !feedsEnabled.equals("0"));

            livePlayer.setFeeds(!feedsEnabled.equals("0"));
        }


        // 设置点击监听器
        bindClickListeners();
    }


    /**
     * 发送消息
     *
     * @param messageBody
     * @param text
     * @param profile
     * @param nickname
     */
    public void sendImMessage(String messageBody, String text, String profile, String nickname) {

        // The keyboard is hidden before sending. The body goes into one text element, and a
        // non-zero addElement result aborts the send after logging.
        ClickGuard.hideKeyboard(this);
        // 创建 TIMMessage 对象
        TIMMessage msg = new TIMMessage();
        // 创建 TIMTextElem 对象并设置文本内容
        TIMTextElem elem = new TIMTextElem();
        elem.setText(messageBody);
        // 将 TIMTextElem 添加到 TIMMessage 中
        if (msg.addElement(elem) != 0) {
            Log.e(TAG, "addElement failed");
            return;
        }
        // 发送消息
        conversation.sendMessage(msg, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onSuccess(TIMMessage timMessage) {
                Log.e(TAG, "SendMsg ok");
                // 消息发送成功，刷新 UI
                String userId = ProjectContext.preferences.getString("user_id");
                // Type 2 items are chat lines. Values go into the setters as written (nickname via
                // setAvatar, text via setNickname and setTag, profile via setDesc, user id via
                // setLabel); MassgeAdapter reads them from these fields, so changing the mapping
                // changes what it shows.
                AttentionItem attentionItem = new AttentionItem(2);
                attentionItem.setAvatar(nickname);
                attentionItem.setNickname(text);
                attentionItem.setTag(text);
                attentionItem.setDesc(profile);
                attentionItem.setCount(0);
                attentionItem.setLabel(userId);
                // The local echo is added only while the activity is not finishing; the inputs are
                // cleared and both lists scroll to the last item either way.
                if (!isFinishing()) {
                    messages.add(attentionItem);
                    msgAdapter.notifyDataSetChanged();
                }
                sendEditText.setText("");
                screenMsgInput.setText("");

                msgList.smoothScrollToPosition(msgAdapter.getItemCount() - 1);
                screenMsgList.smoothScrollToPosition(msgAdapter.getItemCount() - 1);
            }

            @Override
            public void onError(int code, String desc) {
                // 消息发送失败，打印错误码和错误描述
                Log.e(TAG, "send message failed. code: " + code + " errmsg: " + desc);
                // Per the note on onJoinGroupFailed, 6014 means IM is signed out, so the user
                // signature is fetched again; 10010 shows the chat-room join-failed dialog, and
                // other codes are only logged.
                if (code == 6014) {
                    fetchUserSig(false);
                } else if (code == 10010) {
                    presenter.showMessageDialog(getResources().getString(R.string.chat_room_join_failed),
                            getResources().getString(R.string.err_text));
                }
            }
        });
    }


    /**
     * These listener callbacks are declared by the implemented interfaces and left empty, so buy
     * clicks, play completion, stream info, play state, screen init and mode changes do nothing on
     * this screen.
     */
    @Override
    public void onBuyClick(int buy) {

    }

    @Override
    public void onPlayComplete() {

    }

    @Override
    public void onStreamInfo(StreamInfo streamInfo) {

    }

    @Override
    public void onPlayStateChanged(boolean onPlay) {

    }

    @Override
    public void onScreenInit(int screenInitX, int screenInitY) {

    }

    @Override
    public void onModeChanged(String oldMode, String newMode) {

    }
}
