/*
 * Runs the live-room screen's side logic for the activity it is given. It turns incoming IM group
 * messages into chat rows and closes the room when its chat group is deleted. It drives stop-live,
 * report, follow and join-group requests and dialogs. It runs a feeding schedule: pollLiveFeed
 * fetches the feed slots, onLiveFeedList picks the slot that applies now and stores it in feedId
 * and remainWeight, and handleFeedTime either shows countdown tips or arms feedTimer so
 * fingerHandler starts the finger animation. scheduleNextFeed arms a second timer that re-polls
 * through pollHandler at the next slot, and feedNow spends the stored slot, re-polling once it
 * runs out.
 */
package live.room.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.dzs.projectframe.base.ProjectContext;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMGroupSystemElem;
import com.tencent.imsdk.TIMGroupSystemElemType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMTextElem;
import com.selvomex.live.R;
import com.selvomex.live.activity.LiveFinishActivity;
import com.selvomex.live.activity.LiveRoomActivity;

import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.DateUtils;
import app.frame.core.util.JsonUtils;
import app.frame.core.util.MapUtils;
import app.frame.core.util.ToastUtils;
import app.device.api.ApiClient2;
import app.device.util.DialogHelper;
import app.device.util.DensityUtil;
import app.device.util.DensityUtil;
import app.device.util.ImageLoader;
import app.device.util.NotifyUtils;
import app.device.util.ThrottleGate;
import app.dialog2.MessageDialog;
import app.entity.AttentionItem;
import app.entity.LiveFinishData;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every view it touches is read from the activity it is given. The two Handler fields bind to the
 * looper of the thread that builds the object, so it must be created on the UI thread for their
 * callbacks to reach views.
 */
public class LiveRoomController implements View.OnClickListener {

    /**
     * Source of all views, flags and ids used below; set once in the constructor.
     */
    public final LiveRoomActivity activity;
    /**
     * Set only by observeKeyboardLayout in full-screen mode; each call adds one more layout
     * listener.
     */
    public ViewTreeObserver fullScreenObserver;
    /**
     * Set only by observeKeyboardLayout in portrait mode.
     */
    public ViewTreeObserver portraitObserver;


    /**
     * Stays null until a stop-live request succeeds; openFinishPage passes whatever it holds into
     * LiveFinishData.
     */
    public Map<String, Object> dataMap;
    public Dialog attentionDialog;
    public ArrayList<Bitmap> bitmaps;
    /**
     * Reused by buildMessage, which overwrites the same four keys on each call, so messages must
     * be built one at a time.
     */
    public JSONObject messageJson = new JSONObject();
    public int pendingCount = 0;
    /**
     * Rebuilt by handleFeedTime with exactly two lines, then fed to both marquees.
     */
    public List<String> feedTips = new ArrayList<>();
    /**
     * Holds the last slot time that onLiveFeedList parsed while walking the list.
     */
    public long triggerTime;
    /**
     * The string "0" means nothing is left to feed. It starts at "0", so fingerHandler and feedNow
     * do nothing useful until a poll stores a slot.
     */
    public String remainWeight = "0";
    /**
     * The id of the slot that onLiveFeedList chose; feedNow sends it.
     */
    public String feedId = "";
    /**
     * HH:mm times of the slots whose switch is not "0". It is cleared and refilled on each
     * successful non-empty poll, and scheduleNextFeed reads it.
     */
    public ArrayList<String> triggerTimes = new ArrayList<>();
    public String pendingText = "";
    /**
     * One-shot timer for the current slot; scheduleFeed creates a fresh one each time, and
     * cancelFeedTask cancels it.
     */
    public Timer feedTimer;
    public TimerTask feedTask;
    /**
     * When both this and animationSet are non-null, the finger animation counts as running;
     * stopFeedAnimation sets both back to null.
     */
    public TranslateAnimation translateAnimation;
    public AnimationSet animationSet;
    /**
     * Holds at most one dialog; showMessageDialog dismisses the old one before replacing it.
     */
    public MessageDialog messageDialog;

    public LiveRoomController(LiveRoomActivity activity) {
        this.activity = activity;
    }




    /**
     * Reads only the first message of each batch and walks its elements in order. Each text
     * element is parsed as JSON with userName, content, icon and userId and appended as a type-2
     * AttentionItem to the chat list. Group system elements go to handleGroupDelete.
     */
    public TIMMessageListener messageListener = new TIMMessageListener() {
        @Override
        public boolean onNewMessages(List<TIMMessage> list) {
            list.get(0).getConversation();
            TIMMessage mMsg = list.get(0);
            for (int i=0;  i< mMsg.getElementCount(); i++){
                TIMElem elem = mMsg.getElement(i);
                TIMElemType elemType = elem.getType();
                if (elemType == TIMElemType.Text) {
                    // While the barrage is cleared, text elements are dropped entirely: nothing is
                    // added and the inputs are not cleared.
                    if (!activity.isBarrageCleared) {
                        String text = ((TIMTextElem) elem).getText();
                        try {
                            // On a parse failure no row is added, but the inputs below are still
                            // cleared and both lists still scroll.
                            HashMap<String, Object> payload = JsonUtils.parseMap(text);
                            String userName = (String) payload.get("userName");
                            String content = (String) payload.get("content");
                            String icon = (String) payload.get("icon");
                            String user_id = (String) payload.get("userId");
                            AttentionItem item = new AttentionItem(2);
                            item.setIcon(userName);
                            item.setTitle(content);
                            item.setSubtitle(icon);
                            item.setCount(1);
                            item.setLabel(user_id);
                            // The activity may already be destroyed when a message arrives;
                            // skipping the add keeps the adapter untouched after that.
                            if (!activity.isDestroyed()) {
                                activity.messages.add(item);
                                activity.msgAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Clears both input boxes and scrolls both lists to the newest row after
                        // every text element, whether it came from this user or not.
                        activity.msgEditText.setText("");
                        activity.screenMsgInput.setText("");
                        activity.msgList.smoothScrollToPosition(activity.msgAdapter.getItemCount() - 1);
                        activity.screenMsgList.smoothScrollToPosition(activity.msgAdapter.getItemCount() - 1);
                    }

                } else if (elemType == TIMElemType.GroupSystem) {
                    TIMGroupSystemElem groupSystemElem = (TIMGroupSystemElem)elem;
                    handleGroupDelete(groupSystemElem);
                }
            }
            return false;
        }
    };

    /**
     * Receives message 1 from the feedTask timer thread at slot time and does the UI work on the
     * looper thread. With remainWeight at "0" nothing changes. Otherwise it swaps the countdown
     * marquees for the animated finger icons in both layouts.
     */
    @SuppressLint("HandlerLeak")
    public Handler fingerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (remainWeight.equals("0")) {
                    return;
                }
                activity.feedMarquee.setVisibility(View.GONE);
                activity.screenFeedMarquee.setVisibility(View.GONE);
                activity.fingerIcon.setVisibility(View.VISIBLE);
                activity.screenFingerIcon.setVisibility(View.VISIBLE);
                activity.livePlayer.setShowFinger(true);
                // Called once per layout, so the animation fields afterwards refer to the set on
                // screenFingerIcon, the second call.
                startFeedAnimation(activity.fingerIcon);
                startFeedAnimation(activity.screenFingerIcon);
                // The full-screen finger container is only made visible when the screen is in
                // full-screen mode at this moment.
                if (activity.isFullScreen) {
                    activity.viewFinder.setVisible(R.id.fl_screen_finger, true);
                }
            }
        }
    };

    /**
     * Acts only on a delete-group notice whose group id equals the room's chat group; other system
     * notices and a null chatGroupId are ignored. It toasts that the room has stopped, finishes
     * the activity, and opens the finish page with isLive false only when hostFlag is "0".
     */
    public final void handleGroupDelete(TIMGroupSystemElem MSystemElem) {
        if (MSystemElem.getSubtype() == TIMGroupSystemElemType.TIM_GROUP_SYSTEM_DELETE_GROUP_TYPE
                && activity.chatGroupId != null
                && MSystemElem.getGroupId().equals(activity.chatGroupId)){
                ToastUtils.showToast("直播间已停止直播！");
                activity.finish();
                if (activity.hostFlag.equals("0")) {
                    openFinishPage(false, activity.deviceId, activity.nickname);
                }
        }
    }

    /**
     * Receives message 1 from the next-slot timer. It re-polls the feed list one second later by
     * posting on fingerHandler, which runs on the same looper. For a slot at 18:00 the timer fires
     * at 18:00:00, and the poll runs at about 18:00:01, when the current minute equals the slot.
     */
    @SuppressLint("HandlerLeak")
    public Handler pollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        pollLiveFeed();
                    }
                };
                fingerHandler.postDelayed(runnable, 1000);
            }
        }
    };

    /**
     * Packs dataMap, the profile URL and the given ids into the intent for LiveFinishActivity,
     * starts it, then finishes this activity.
     */
    public void openFinishPage(boolean isLive, String deviceId, String nickname) {
        LiveFinishData finishData = new LiveFinishData();
        finishData.setMap(dataMap);
        Intent intent = new Intent(activity, LiveFinishActivity.class);
        intent.putExtra("IS_lIVE", isLive);
        intent.putExtra("user_account", deviceId);
        intent.putExtra("intent_string", activity.profileUrl);
        intent.putExtra("nickname", nickname);
        intent.putExtra("data", finishData);
        activity.startActivity(intent);
        activity.finish();
    }


    /**
     * Only the right-hand button stops the live. It still returns without a request when
     * ThrottleGate.passThrottle(800) reports true.
     */
    private void handleCloseChoice(String liveId, DialogHelper.DialogResult result) {
        if (result == DialogHelper.DialogResult.RIGHT) {
            if (ThrottleGate.passThrottle(800)) return;
            stopLive(liveId);
        }
    }

    /**
     * Shows a confirm dialog with the close-live text; isClose is passed to DialogHelper
     * unchanged, and the choice goes to handleCloseChoice.
     */
    public void showCloseLiveDialog(Boolean isClose, String liveId) {
        DialogHelper.getInstance().showConfirm(activity,
                activity.getResources().getString(R.string.close_live),
                activity.getResources().getString(R.string.setting_sign_out_cancel),
                activity.getResources().getString(R.string.setting_sign_out_sure),
                isClose, result -> handleCloseChoice(liveId, result));
    }


    /**
     * The loading shown by stopLive is dismissed for every status. SUCCESS stores the response's
     * data map, then opens the finish page as live, with the liveId as the account. FAIL only
     * toasts, and any other status only dismisses.
     */
    private void onStopLiveResult(ApiResponse response, String liveId, ResultCodes.ResultStatus status) {
        DialogHelper.getInstance().dismissLoading();
        switch (status) {
            case SUCCESS:
                dataMap = MapUtils.getMap(response.getResultMap(), "data");
                openFinishPage(true, liveId, "");
                break;
            case FAIL:
                activity.showToast(status.getMessage());
                break;
        }
    }

    /**
     * Second step of the stop chain: the raw response is queued through ApiClient2, and its status
     * lands in onStopLiveResult.
     */
    private void handleStopLiveRequest(String liveId, ApiResponse response) {
        ApiClient2.getInstance().enqueue(response, (status) -> onStopLiveResult(response, liveId, status));
    }

    /**
     * An empty or null liveId returns before any loading dialog or request. Otherwise the chain is
     * stopLive, then handleStopLiveRequest, then onStopLiveResult.
     */
    public void stopLive(String liveId) {
        if (TextUtils.isEmpty(liveId)) {
            return;
        }
        DialogHelper.getInstance().showLoading(activity);
        ApiClient2.getInstance().stopLive("stopLive", liveId, response -> handleStopLiveRequest(liveId, response));
    }

    /**
     * Only logs the outcome; nothing in this controller depends on whether the quit succeeded.
     */
    public void quitChatGroup(String chatGroupId) {
        TIMCallBack callBack = new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                Log.e("LiveRoomActivity", code + "quit group Error =" + desc);
            }

            @Override
            public void onSuccess() {
                Log.e("LiveRoomActivity", "quit group succ");
            }
        };
        TIMGroupManager.getInstance().quitGroup(chatGroupId, callBack);
    }

    /**
     * Asks to join activity.chatGroupId. On success it builds an "entered the room" chat message
     * from the stored nickname, profile and user id and sends it through the activity. Error 6014
     * calls onJoinGroupFailed(false), error 10010 shows a message dialog, and other codes are only
     * logged.
     */
    public void joinChatGroup() {
        TIMGroupManager.getInstance().applyJoinGroup(activity.chatGroupId, "some reason", new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                Log.e("LiveRoomActivity", "applyJoinGroup err code = " + code + ", desc = " + desc);
                if (code == 6014) {
                    activity.onJoinGroupFailed(false);
                } else if (code == 10010) {
                    showMessageDialog(activity.getResources().getString(R.string.chat_room_join_failed),
                            activity.getResources().getString(R.string.err_text));
                }
            }

            @Override
            public void onSuccess() {
                Log.e("LiveRoomActivity", "applyJoinGroup success");
                String nickName = ProjectContext.preferences.getString("nickname");
                String profile = ProjectContext.preferences.getString("profile");
                String userId = ProjectContext.preferences.getString("user_id");
                String message = buildMessage(nickName, "进入直播间", profile, userId);
                activity.sendImMessage(message, "进入直播间", profile, nickName);
            }
        });
    }

    /**
     * Both outcomes leave the UI unchanged.
     */
    public void favourLive(String liveId, String accountId) {
        ApiClient2.getInstance().favour("favour", liveId, accountId,
                response -> ApiClient2.getInstance().enqueue(response, status -> {
                    switch (status) {
                        case SUCCESS:
                            break;
                        case FAIL:
                            break;
                    }
                }));
    }


    /**
     * Dismisses the loading from complainLive, then toasts the thank-you text on SUCCESS or the
     * status message otherwise.
     */
    private void onReportResult(ResultCodes.ResultStatus status) {
        DialogHelper.getInstance().dismissLoading();
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            activity.showToast("举报成功，我们将尽快核实，感谢您对我们工作的大力支持");
        } else {
            activity.showToast(status.getMessage());
        }
    }

    /**
     * Chain: complainLive shows loading, the request response goes to sendComplaint, and the
     * queued status reaches onReportResult.
     */
    public void complainLive(String liveId, String content) {
        DialogHelper.getInstance().showLoading(activity);
        ApiClient2.getInstance().complain("complain", liveId, content, response -> sendComplaint(response));
    }

    private void sendComplaint(ApiResponse response) {
        ApiClient2.getInstance().enqueue(response, (status) -> onReportResult(status));
    }

    /**
     * Builds a new bottom-sheet dialog on each call and stores it in attentionDialog, which
     * onClick later dismisses. Its follow button is wired to this controller's onClick.
     */
    public void showAttentionDialog() {
        //创建菜单Dialog
        attentionDialog = new Dialog(activity, com.welnetra.common.R.style.ActionSheetDialogStyle);
        View contentView = LayoutInflater.from(activity).inflate(
                R.layout.attention_live_dialog, null);
        attentionDialog.setContentView(contentView);
        ImageView liveIcon = attentionDialog.findViewById(R.id.live_icon);
        TextView liveName = attentionDialog.findViewById(R.id.tv_live_name);
        TextView attention = attentionDialog.findViewById(R.id.tv_attention);
        attention.setOnClickListener(this);
        ImageLoader.loadAvatar(liveIcon, activity.profileUrl);
        liveName.setText(activity.nickname);
        // The window gives the content view its layout params during setContentView, so this read
        // has to come after that call.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
        // Subtracting dip2px of 0 keeps the full screen width; for a 1080-pixel-wide screen the
        // sheet is 1080 pixels wide.
        lp.width = activity.getResources().getDisplayMetrics().widthPixels - DensityUtil.dip2px(activity, 0);
        //让Dialog显示在屏幕底部且宽度一致
        contentView.setLayoutParams(lp);
        attentionDialog.setCanceledOnTouchOutside(true);
        attentionDialog.getWindow().setGravity(Gravity.BOTTOM);
        attentionDialog.getWindow().setWindowAnimations(com.welnetra.common.R.style.BottomDialog_Animation);
        attentionDialog.show();
    }

    /** The follow tip for a viewer who has not followed the host yet. */
    public void showAttentionTip() {
        // Delegates entirely to showAttentionDialog, so each call builds a new dialog.
        showAttentionDialog();
    }

    /** Shows the barrage list as it now is, e.g. empty after it was cleared. */
    public void refreshBarrage() {
        activity.msgAdapter.notifyDataSetChanged();
    }

    /**
     * Only the follow button of the attention dialog is handled. That button exists only after
     * showAttentionDialog has set attentionDialog, so the dismiss has a dialog to act on.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_attention) {
            activity.toggleFocus(activity.userId);
            attentionDialog.dismiss();
        }
    }

    /**
     * Ensures that at most one message dialog is on screen, by dismissing a showing one before
     * creating the next.
     */
    public void showMessageDialog(String msg, String text) {
        if (messageDialog!= null && messageDialog.isShowing()) {
            messageDialog.dismiss();
        }
        messageDialog = new MessageDialog(activity, msg, text);
        messageDialog.show();
    }

    /**
     * Handles the feed-slot list. Each slot carries switch, trigger_time (HH:mm), remain_weight
     * and id. An empty list turns feeding off. Otherwise it rebuilds triggerTimes, re-arms the
     * next-poll timer and picks one slot for handleFeedTime. Example: at 12:30, with slots 08:00
     * weight 2, 12:00 weight 0 and 18:00 weight 3, the first two slots are past and not last, so
     * they are skipped. At 18:00 the current time is past the previous slot, and that slot's
     * weight is 0, so 18:00 with weight 3 is chosen.
     */
    private void onLiveFeedList(ApiResponse response, ResultCodes.ResultStatus status) {
        switch (status) {
            case SUCCESS:
                List<Map<String, Object>> list = MapUtils.getList(response.getResultMap(), "data");
                // The portrait feed icons follow the list only when the screen is not full screen
                // and the barrage is shown; the full-screen icon depends only on the barrage.
                if (!activity.isFullScreen && !activity.isBarrageCleared) {
                    activity.viewFinder.setVisible(R.id.iv_feed, !(list.size() == 0));
                    activity.viewFinder.setVisible(R.id.iv_Pet_feeding, !(list.size() == 0));
                }
                if (!activity.isBarrageCleared) {
                    activity.viewFinder.setVisible(R.id.iv_screen_feed, !(list.size() == 0));
                }
                activity.livePlayer.setFeeds(!(list.size() == 0));
                // With no slots, feedsEnabled becomes "0", every marquee and finger view is
                // hidden, and the feed timer is cancelled only if an animation was running.
                if (list.size() == 0) {
                    activity.feedsEnabled = "0";
                    activity.feedMarquee.setVisibility(View.GONE);
                    activity.screenFeedMarquee.setVisibility(View.GONE);
                    activity.fingerIcon.setVisibility(View.GONE);
                    activity.screenFingerIcon.setVisibility(View.GONE);
                    activity.viewFinder.setVisible(R.id.tv_feed_text, false);
                    if (translateAnimation != null && animationSet != null) {
                        stopFeedAnimation(activity.fingerIcon);
                        cancelFeedTask();
                    }
                    break;
                }
                // feedsEnabled holds the slot count as text, and other code tests it only against
                // "0".
                activity.feedsEnabled = "" + list.size();
                // Clearing triggerTimes and cancelling both timers before re-arming leaves at most
                // one poll timer and one feed timer from this poll.
                triggerTimes.clear();
                cancelNextFeedTask();
                cancelFeedTask();
                for (int i = 0; i < list.size(); i++) {
                    // The switch is compared as text, so a number 0 or a string "0" both mean off,
                    // while a missing value becomes "null" and counts as on.
                    if (!("" + list.get(i).get("switch")).equals("0")) {
                        String trigger_time = (String) list.get(i).get("trigger_time");
                        triggerTimes.add(trigger_time);
                    }
                }
                scheduleNextFeed(triggerTimes);
                // A single slot is used whenever it is on and has weight, whatever its time;
                // handleFeedTime then decides between tips and the feed timer.
                if (list.size() == 1) {
                    if ((!("" + list.get(0).get("switch")).equals("0"))
                            && (!("" + list.get(0).get("remain_weight")).equals("0"))) {
                        String trigger_time = (String) list.get(0).get("trigger_time");
                        remainWeight = "" + list.get(0).get("remain_weight");
                        feedId = "" + list.get(0).get("id");
                        handleFeedTime(trigger_time, remainWeight);
                    }
                    break;
                }
                Calendar cal = Calendar.getInstance();
                // The current time is taken to the minute and parsed with the same HH:mm pattern
                // as the slots, so the comparisons below are between values parsed the same way.
                long currentTime = DateUtils.parseToMillis(cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE), "HH:mm");
                for (int i = 0; i < list.size(); i++) {
                    if (!("" + list.get(i).get("switch")).equals("0")) {
                        String trigger_time = (String) list.get(i).get("trigger_time");
                        triggerTime = DateUtils.parseToMillis(trigger_time, "HH:mm");
                        // The first slot is used only if it is now or later; an earlier first slot
                        // falls through to the next index.
                        if (i == 0) {
                            if (triggerTime >= currentTime) {
                                if (tryFeedAt(list, i, trigger_time)) return;
                            }
                        } else {
                            // For a later slot, if the current time is past the previous slot, the
                            // previous one wins while it still has weight. Otherwise this slot is
                            // used with whatever weight it has, and the walk ends either way.
                            if (triggerTime > currentTime) {
                                long prevTriggerTime = DateUtils.parseToMillis((String) list.get(i - 1).get("trigger_time"), "HH:mm");
                                if (currentTime > prevTriggerTime) {
                                    String remain_weight = "" + list.get(i - 1).get("remain_weight");
                                    String prevSlotTime = (String) list.get(i - 1).get("trigger_time");
                                    if (!remain_weight.equals("0")) {
                                        feedId = "" + list.get(i - 1).get("id");
                                        remainWeight = "" + list.get(i - 1).get("remain_weight");
                                        handleFeedTime(prevSlotTime, remainWeight);
                                    } else {
                                        String slotTime = (String) list.get(i).get("trigger_time");
                                        feedId = "" + list.get(i).get("id");
                                        remainWeight = "" + list.get(i).get("remain_weight");
                                        handleFeedTime(slotTime, remainWeight);
                                    }
                                    return;
                                } else {
                                    // When the current time is not past the previous slot, this
                                    // future slot is tried, and the walk goes on only if its
                                    // weight is "0".
                                    if (tryFeedAt(list, i, trigger_time)) return;
                                }
                            } else if (triggerTime == currentTime) {
                                if (tryFeedAt(list, i, trigger_time)) return;
                            } else if (i == list.size() - 1) {
                                if (!("" + list.get(i).get("remain_weight")).equals("0")) {
                                    feedId = "" + list.get(list.size() - 1).get("id");
                                    remainWeight = "" + list.get(list.size() - 1).get("remain_weight");
                                    handleFeedTime(trigger_time, remainWeight);
                                }
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Leaves all state untouched and returns false when the slot's weight is "0", so the caller
     * keeps walking. Otherwise it stores the slot and hands it to handleFeedTime, returning true
     * so the caller can stop.
     */
    public final boolean tryFeedAt(List<Map<String, Object>> list, int i, String time) {
        if (("" + list.get(i).get("remain_weight")).equals("0")) return false;
        feedId = "" + list.get(i).get("id");
        remainWeight = "" + list.get(i).get("remain_weight");
        handleFeedTime(time, remainWeight);
        return true;
    }


    private void requestLiveFeeds(ApiResponse response) {
        ApiClient2.getInstance().enqueue(response, (status) -> onLiveFeedList(response, status));
    }

    /**
     * Entry point for a poll: the request response goes to requestLiveFeeds, and the queued status
     * goes to onLiveFeedList. It is also called again by pollHandler and endFeed.
     */
    public void pollLiveFeed() {
        ApiClient2.getInstance().liveFeedList("liveFeed", activity.deviceId, response -> requestLiveFeeds(response));

    }

    /**
     * Chooses full-screen or portrait handling once, from isFullScreen at call time, and adds a
     * listener that moves the input bar above the keyboard. The keyboard counts as shown when the
     * hidden part of the window exceeds a third of the root height. For example, with a root of
     * 2340 and a visible bottom at 1400, the difference of 940 is above 780.
     */
    public void observeKeyboardLayout() {
        if (activity.isFullScreen) {
            int keyboardHeight = DensityUtil.dip2px(activity, 5);
            fullScreenObserver = activity.videoPlayLayout.getViewTreeObserver();
            fullScreenObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                //当键盘弹出隐藏的时候会 调用此方法。
                @Override
                public void onGlobalLayout() {
                    final Rect rect = new Rect();
                    activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                    final int screenHeight = activity.videoPlayLayout.getRootView().getHeight();
                    final int heightDifference =( screenHeight - (rect.bottom));
                    boolean visible = heightDifference > screenHeight / 3;
                    if (visible) {
                        // With the keyboard shown, the full-screen input jumps up by the keyboard
                        // height plus 5dp with no animation; when it hides, the input slides back
                        // to 0 at the default duration.
                        activity.screenInputLayout.animate().translationY(-heightDifference - keyboardHeight).setDuration(0).start();
                    } else {
                        activity.screenInputLayout.animate().translationY(0).start();
                    }
                }
            });
        } else {
            int keyboardHeight = DensityUtil.getStatusBarHeight(activity);
            portraitObserver = activity.rootLayout.getViewTreeObserver();
            portraitObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Rect rect = new Rect();
                    activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                    int screenHeight = activity.rootLayout.getRootView().getHeight();
                    int rectBottom = rect.bottom;
                    int heightDifference = screenHeight - rectBottom;
                    boolean visible = heightDifference > screenHeight / 3;
                    if (visible) {
                        // With a navigation bar, the portrait input moves up by the hidden height
                        // minus the status bar height; without one, it moves by the full hidden
                        // height.
                        if (activity.hasNavigationBar) {
                            activity.etMsgLayout.animate().translationY(-heightDifference + keyboardHeight).setDuration(0).start();
                        } else {
                            activity.etMsgLayout.animate().translationY(-heightDifference).setDuration(0).start();
                        }
                    } else {
                        activity.etMsgLayout.animate().translationY(0).start();
                    }
                }
            });
        }

    }

    /**
     * Like favourLive but without an account id; both outcomes leave the UI unchanged.
     */
    public void favourLiveAsync(String liveId) {
        ApiClient2.getInstance().favourLive("favour", liveId,
                response -> ApiClient2.getInstance().enqueue(response, status -> {
                    switch (status) {
                        case SUCCESS:
                            break;
                        case FAIL:
                            break;
                    }
                }));
    }

    /**
     * Shows the empty bowl in both layouts and marks isFed false. It then attaches an endless
     * animation that moves the view 40% of its width right and 20% of its height down over one
     * second, and back again. The set and the translation are stored so stopFeedAnimation can
     * cancel them.
     */
    public final void startFeedAnimation(ImageView view) {
        activity.viewFinder.setImageResource(R.id.iv_feed, R.drawable.live_icon_bowl);
        activity.viewFinder.setImageResource(R.id.iv_screen_food, R.drawable.live_icon_bowl);
        activity.isFed = Boolean.FALSE;
        AnimationSet animatonSet = new AnimationSet(true);
        translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, (float) 0.4,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, (float) 0.2);
        translateAnimation.setDuration(1000);
        translateAnimation.setRepeatCount(Animation.INFINITE);
        translateAnimation.setRepeatMode(Animation.REVERSE);
        animatonSet.addAnimation(translateAnimation);
        view.setAnimation(animatonSet);
        this.animationSet = animatonSet;
    }
    /**
     * Arms a one-shot daemon timer for today at the given HH:mm time. The timer thread only sends
     * message 1 to fingerHandler, which does the UI work. java.util.Timer runs a task whose date
     * is already past at once, which is why handleFeedTime uses this call for slots that have
     * arrived.
     */
    public final void scheduleFeed(String time) {
        feedTask = new TimerTask() {
            public void run() {
                fingerHandler.sendEmptyMessage(1);
            }
        };
        feedTimer = new Timer(true);
        String nowDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Builds today's yyyy-MM-dd followed by the slot time and ":00", for example "18:00"
        // becomes today at 18:00:00, matching parseTime's pattern.
        String formatDate = nowDate + " " + time + ":00";
        Date date = parseTime(formatDate);
        feedTimer.schedule(feedTask, date);
    }
    public TimerTask task;
    public Timer timer;
    /**
     * Finds the first time in list order that is later than now, to the second, and arms one
     * daemon timer for it; pollHandler then re-polls. At 12:30:15 with 08:00 and 18:00, it fires
     * at 18:00:00. If no time is later today, no timer is armed.
     */
    public final void scheduleNextFeed(ArrayList<String> triggerTimes) {
        Calendar calendar = Calendar.getInstance();
        long currentTime = DateUtils.parseToMillis(calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE) + ":" + calendar.get(Calendar.SECOND), "HH:mm:ss");
        for (int i = 0; i < triggerTimes.size(); i++) {
            String slotTime = triggerTimes.get(i);
            long triggerTimeMills = DateUtils.parseToMillis(slotTime + ":00", "HH:mm:ss");
            if (triggerTimeMills > currentTime) {
                task = new TimerTask() {
                    public void run() {
                        pollHandler.sendEmptyMessage(1);
                    }
                };
                timer = new Timer(true);
                String nowDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                String formatDate = nowDate + " " + slotTime + ":00";
                Date date = parseTime(formatDate);
                timer.schedule(task, date);
                return;
            }
        }
    }



    /**
     * A cancelled java.util.Timer cannot be scheduled again, so scheduleNextFeed creates a new
     * Timer each time instead of reusing this one.
     */
    public void cancelNextFeedTask() {
        if (task != null && timer != null) {
            task.cancel();
            timer.cancel();
        }
    }

    /**
     * Does nothing while the barrage is cleared. If the slot time has been reached, it arms the
     * feed timer, which fires immediately. Otherwise it stops any running animation and shows two
     * marquee tips: when feeding opens and how many portions remain.
     */
    public final void handleFeedTime(String trigger_time, String remain_weight) {
        Calendar calendar =  Calendar.getInstance();
        String currentTime = calendar.get(Calendar.HOUR_OF_DAY) + ":" +
                calendar.get(Calendar.MINUTE);
        long currentTimeMillis = DateUtils.parseToMillis(currentTime, "HH:mm");
        long triggerTimeMillis = DateUtils.parseToMillis(trigger_time, "HH:mm");
        if (activity.isBarrageCleared) return;
        if (currentTimeMillis >= triggerTimeMillis) {
            scheduleFeed(trigger_time);
        } else {
            if (translateAnimation != null && animationSet != null) {
                stopFeedAnimation(activity.fingerIcon);
            }
            feedTips.clear();
            feedTips.add(trigger_time + "点可以喂食");
            feedTips.add(remain_weight + "份粮食待投喂 ");
            // In portrait, the marquee shows only while feedsEnabled is not "0". In full screen,
            // the full-screen text view follows the same rule, and the player is told to show its
            // text.
            if (!activity.isFullScreen) {
                activity.feedMarquee.setVisibility(activity.feedsEnabled.equals("0") ? View.GONE : View.VISIBLE);
            } else {
                activity.viewFinder.setVisible(R.id.tv_full_screen_feed_text, !activity.feedsEnabled.equals("0"));
                activity.livePlayer.setShowText(true);
            }
            showFeedTips(feedTips);
        }
    }

    /**
     * Uses the ParsePosition form of SimpleDateFormat.parse, which returns null instead of
     * throwing when the text does not match "yyyy-MM-dd HH:mm:ss".
     */
    public static Date parseTime(String formatDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.parse(formatDate, new ParsePosition(0));
    }

    /**
     * Cancels the pending feed task and its timer; it is a no-op until scheduleFeed has run once.
     */
    public void cancelFeedTask() {
        if (feedTask!= null && feedTimer != null) {
            feedTask.cancel();
            feedTimer.cancel();
        }
    }

    /**
     * Requires both animation fields to be non-null, so callers check them first. Setting them to
     * null afterwards is what makes those checks see the animation as stopped. It also hides both
     * finger icons and tells the player to hide its finger.
     */
    public final void stopFeedAnimation(ImageView view) {
        animationSet.cancel();
        animationSet.reset();
        translateAnimation.cancel();
        translateAnimation.reset();
        animationSet = null;
        translateAnimation = null;
        view.setAnimation(null);
        view.invalidate();
        view.clearAnimation();
        activity.viewFinder.setVisible(R.id.iv_finger, false);
        activity.viewFinder.setVisible(R.id.iv_screen_finger, false);
        activity.livePlayer.setShowFinger(false);
    }

    /**
     * Serialises the four fields into the shared messageJson, producing an object with the keys
     * userName, content, icon and userId, which is the shape messageListener parses. It returns
     * "{}" if a put throws.
     */
    public String buildMessage(String userName, String content, String icon, String userId) {
        String msg;
        try {
            messageJson.put("userName", userName);
            messageJson.put("content", content);
            messageJson.put("icon", icon);
            messageJson.put("userId", userId);
            msg = messageJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            msg = "{}";
        }
        return msg;
    }
    /**
     * Starts both marquees with the same tips, unless feeding is switched off with feedsEnabled at
     * "0".
     */
    public final void showFeedTips(List<String> tips) {
        if (!activity.feedsEnabled.equals("0")) {
            activity.feedMarquee.startWithList(tips);
            activity.screenFeedMarquee.startWithList(tips);
        }
    }

    /**
     * Feeds the slot chosen by the last poll. With no portions left it shows the "feed end" alert
     * instead of sending a request. The response goes to sendFeed and then to onFeedResult.
     */
    public void feedNow() {
        if (remainWeight.equals("0")) {
            showFeedAlert(activity.getString(R.string.feed_end));
            return;
        }
        DialogHelper.getInstance().showLoading(activity);
        ApiClient2.getInstance().liveFeed("liveFeed",
                feedId, response -> {
                    sendFeed(response);
                });
    }

    private void sendFeed(ApiResponse response) {
        ApiClient2.getInstance().enqueue(response, (status) -> onFeedResult(response, status));
    }

    /**
     * Dismisses the loading from feedNow first. SUCCESS stores the new remain_weight, shows the
     * success notice and full bowls, and ends feeding when it reaches "0". FAIL code 4524 ends
     * feeding with an alert, 4000 ends it with a toast, and other codes only toast.
     */
    private void onFeedResult(ApiResponse response, ResultCodes.ResultStatus status) {
        DialogHelper.getInstance().dismissLoading();
        switch (status) {
            case SUCCESS:
                remainWeight = MapUtils.getString(response.getResultMap(), "remain_weight");
                showFeedSuccess();
                activity.viewFinder.setImageResource(R.id.iv_feed, R.drawable.live_icon_bowl_full);
                activity.viewFinder.setImageResource(R.id.iv_screen_food, R.drawable.live_icon_bowl_full);
                activity.isFed = Boolean.TRUE;
                if (remainWeight.equals("0")) {
                    endFeed();
                }
                break;
            case FAIL:
                int code = (int) response.getResultMap().get("code");
                if (code == 4524) {
                    endFeed();
                    showFeedAlert(status.getMessage());
                } else if (code == 4000) {
                    endFeed();
                    ToastUtils.showToast(status.getMessage());
                } else {
                    ToastUtils.showToast(status.getMessage());
                }
                break;
        }
    }

    /**
     * Shows a one-button alert with an empty title; closing it runs no action.
     */
    public final void showFeedAlert(String s ) {
        DialogHelper.getInstance().showAlert(activity, "", s,
                "", activity.getResources().getString(R.string.Common_btn_Sure),
                false, (result) -> {
                });
    }

    /**
     * Turns the success drawable into a bitmap for NotifyUtils, which shows it with the "feed
     * success" text.
     */
    public final void showFeedSuccess() {
        Bitmap bitmap = ImageLoader.drawableToBitmap(activity.getDrawable(R.drawable.pop_icon_success));
        NotifyUtils.showNotification(activity, bitmap, activity.getString(R.string.feed_success));
    }

    /**
     * Stops the finger animation if it is running and cancels the feed timer. It then re-polls so
     * onLiveFeedList can pick the next slot or turn feeding off.
     */
    public final void endFeed() {
        if (translateAnimation != null && animationSet != null) {
            stopFeedAnimation(activity.fingerIcon);
        }
        cancelFeedTask();
        pollLiveFeed();
    }

}
