/*
 * Displays one temporary password with its validity rule and lets the user share it to WeChat or
 * copy it. initViews reads every value from the launching intent and formats the password into
 * dash-separated groups. It then branches on ACTION_TYPE to fill the title and the validity rows.
 * The same branch rewrites validTimeText, the validity sentence appended to the shared text.
 * onClick builds that text from the displayed password and validTimeText, so both must be set by
 * initViews before a tap.
 */
package com.welnetra.common.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;

import app.device.util.StringUtils;
import app.frame.core.util.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TemporaryPasswordActivity extends BaseActivity {
    private static final String appId = "YOUR_WECHAT_APP_ID" ;
    private static final String TAG_TEXT = "text";

    public CommonNavBar navBar;
    public TextView passwordText , dateTimeText;
    /**
     * Loaded only in the type 2 branch and indexed by the day digits found in cycle.
     */
    public String[] weekNames;

    public String dateText;
    public String startEndTime;
    public String cycle;
    public String sumText;
    public String validTimeText; //分享文本的有效时间
    /**
     * Chooses the branch in initViews. Types 2, 3, 4, 5 and 6 are handled; any other value,
     * including the default 0, leaves the layout as it is.
     */
    public int actionType;
    public Bundle extras;
    public IWXAPI wxApi;
    public ClipboardManager clipboardManager;


    @Override
    public int getLayoutId() {
        return R.layout.activity_temporary_password;
    }

    @Override
    public void initViews() {
        // Runs first because it assigns navBar, and the type 2 and type 4 branches below call
        // setWhiteIcon on it again to change the title.
        initNavBar();

        Intent intent =getIntent();

        actionType =intent.getIntExtra("ACTION_TYPE", 0);
        String userStr = intent.getStringExtra("user");
        String pwdStr = intent.getStringExtra("pwd");
        sumText = intent.getStringExtra("sum");
        cycle = intent.getStringExtra("cycle");
        validTimeText = intent.getStringExtra("time_str");
        wxApi = WXAPIFactory.createWXAPI(this, appId);

        extras=getIntent().getExtras();

        clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        passwordText = viewFinder.getView(R.id.temporary_pwd);
        dateTimeText = viewFinder.getView(R.id.tv_date_time);

        viewFinder.setOnClickListener(R.id.icon_wechat, this);
        viewFinder.setOnClickListener(R.id.icon_copy, this);

        //users
        if (StringUtils.isEmpty(userStr)) {
            viewFinder.setVisible(R.id.tv_user, false);
            viewFinder.setVisible(R.id.tv_use_name, false);
        } else {
            viewFinder.setVisible(R.id.tv_user, true);
            viewFinder.setVisible(R.id.tv_use_name, true);
            viewFinder.setText(R.id.tv_use_name, userStr);
        }

        // The raw time_str is shown as is, then prefixed with the valid_time label for sharing.
        // Types 4, 5 and 6 replace the shared form, and types 4 and 5 also replace the displayed
        // text.
        dateTimeText.setText(validTimeText);
        validTimeText = getString(R.string.valid_time) + " " + validTimeText;
        //密码
        if(!TextUtils.isEmpty(pwdStr)) {
            // Offsets 9 and 14 account for the dashes already inserted. For 123456789012,
            // inserting at 4 gives 1234-56789012. Because the length is over 8, inserting at 9
            // then gives 1234-5678-9012. The third dash needs more than 12 digits.
            StringBuilder stringBuilders = new StringBuilder(pwdStr);
            stringBuilders.insert(4, "-");
            if (8 < pwdStr.length())
                stringBuilders.insert(9, "-");
            if (12 < pwdStr.length())
                stringBuilders.insert(14, "-");

            passwordText.setText(stringBuilders.toString());
        }


        // A once password is valid for ten minutes after the time extra: 10 * 60 * 1000 = 600000
        // ms. For a time of 14:05:37 the window reads 14:05:00 — 14:15:00, because formatTime
        // zeroes the seconds.
        if (4 == actionType) {
            navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.once_password));
            long time = intent.getLongExtra("time", 0);
            dateText = new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
            startEndTime = formatTime(time) + " — " + formatTime(time + 10 * 60 * 1000);

            dateTimeText.setText(dateText+"   "+startEndTime);
            validTimeText = getString(R.string.valid_time) + " " + dateText+"   "+startEndTime;
        } else if (5 == actionType) {
            viewFinder.setVisible(R.id.tv_times, true);
            viewFinder.setText(R.id.tv_times, getString(R.string.valid_date));

            viewFinder.setVisible(R.id.tv_date_time, true);
            viewFinder.setText(R.id.tv_date_time, intent.getStringExtra("BEGIN_TIME") + " - " + intent.getStringExtra("END_TIME"));

            viewFinder.setVisible(R.id.tv_password_style, true);
            viewFinder.setText(R.id.tv_password_style, getString(R.string.valid_time_s));

            viewFinder.setVisible(R.id.tv_password_style_tips, true);
            viewFinder.setText(R.id.tv_password_style_tips, intent.getStringExtra("PER_TIME"));

            validTimeText = getString(R.string.valid_date) + ": " + intent.getStringExtra("BEGIN_TIME")
                    + " - " + intent.getStringExtra("END_TIME")
                    + getString(R.string.valid_time_s) + ": " + intent.getStringExtra("PER_TIME");
        } else if (6 == actionType) {
            viewFinder.setVisible(R.id.tv_times, false);
            viewFinder.setText(R.id.tv_password_style, getString(R.string.valid_sum));
            viewFinder.setText(R.id.tv_password_style_tips, String.valueOf(sumText));
            validTimeText = getString(R.string.valid_sum) + " " + sumText + getString(R.string.unit_times);
        } else if (2 == actionType) {
            navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.title_r_password));
            viewFinder.setText(R.id.tv_password_tips, getString(R.string.temporary_password_r_tips));

            weekNames = getResources().getStringArray(R.array.week);
            viewFinder.setText(R.id.tv_password_style, getString(R.string.valid_date));
            if(!cycle.isEmpty())
            {
                // Drops the first and last characters, the brackets, so [0, 6] becomes 0, 6.
                cycle = cycle.substring(1, cycle.length() - 1);
                // Only days 0 and 6 give the weekend label, and exactly days 1 to 5 give the
                // workday label. The checks test whether each digit is present, so order and
                // duplicates do not change the result.
                if (cycle.contains("0") && cycle.contains("6")
                        && !cycle.contains("1")&& !cycle.contains("2")&& !cycle.contains("3")
                        && !cycle.contains("4")&& !cycle.contains("5")) {
                    viewFinder.setText(R.id.tv_password_style_tips, getString(R.string.valid_date_z, getString(R.string.weekend)));
                } else if (cycle.contains("1") && cycle.contains("2")
                        && cycle.contains("3")&& cycle.contains("4")&& cycle.contains("5")
                        && !cycle.contains("0")&& !cycle.contains("6")) {
                    viewFinder.setText(R.id.tv_password_style_tips, getString(R.string.valid_date_z, getString(R.string.work_day)));
                } else {
                    // Any other set lists each day by name. After splitting on commas, later
                    // entries keep a leading space, so a two-character entry drops its first
                    // character. For example, 0, 3 yields 0 and a space followed by 3, which map
                    // to weekNames[0] and weekNames[3].
                    String[] cycleArr = cycle.split(",");
                    StringBuilder cycleSb = new StringBuilder();
                    for (String aCycleArr : cycleArr) {
                        if(!StringUtils.isEmpty(aCycleArr)) {
                            if (aCycleArr.length() == 1) {
                                int number = Integer.valueOf(aCycleArr);
                                cycleSb.append(weekNames[number]);
                                cycleSb.append(" ");
                            } else {
                                int number = Integer.valueOf(aCycleArr.substring(1));
                                cycleSb.append(weekNames[number]);
                                cycleSb.append(" ");
                            }
                        }
                    }
                    viewFinder.setText(R.id.tv_password_style_tips, getString(R.string.valid_date_z, cycleSb.toString()));
                }
            }
        }else if (3 == actionType) {
            // Type 3 hides both style rows and keeps the time_str validity text.
            viewFinder.setVisible(R.id.tv_password_style, false);
            viewFinder.setVisible(R.id.tv_password_style_tips, false);
        }

    }

    /**
     * 获取时间的字符串格式
     */
    public final String formatTime(long time) {

        // The pattern keeps hours and minutes and prints a literal 00 for seconds, so 09:41:58
        // becomes 09:41:00.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:00");
        return simpleDateFormat.format(new Date(time));
    }

    public final void initNavBar() {
        navBar = viewFinder.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.temporary_password_info));
        navBar.setOnNavBarClick(this::onNavBarClick);
    }


    private void onNavBarClick(CommonNavBar.NavAction action) {
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The displayed password, dashes included, is put after a fixed label and followed by
        // validTimeText. Both the share and the copy actions use this same text.
        String shareText = "开锁密码：" + passwordText.getText().toString() +" ,"+validTimeText;

        if (id == R.id.icon_wechat) {
            if (!ShareUtils.isInstall(TemporaryPasswordActivity.this, SHARE_MEDIA.WEIXIN)) {
                ToastUtils.show(getResources().getString(R.string.uninstall_wechat));
                return;
            }

            shareToWeChat(shareText);

        } else if (id == R.id.icon_copy) {
            ClipData clip = ClipData.newPlainText("text", shareText);
            clipboardManager.setPrimaryClip(clip);
            ToastUtils.show("复制成功！");

        }
    }

    /**
     * Sends the text as a WeChat message to a chat session. The transaction id is the text tag
     * followed by the current milliseconds from generateTransaction.
     */
    public final void shareToWeChat(String content) {
        WXTextObject wxTextObject = new WXTextObject();
        wxTextObject.text = content;

        WXMediaMessage wxMediaMessage = new WXMediaMessage();
        wxMediaMessage.mediaObject = wxTextObject;
        wxMediaMessage.description = content;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = generateTransaction(TAG_TEXT);
        req.message = wxMediaMessage;
        req.scene = SendMessageToWX.Req.WXSceneSession;

        wxApi.sendReq(req);
    }
    public final String generateTransaction(String tag) {
        if (tag == null) {
            return String.valueOf(System.currentTimeMillis());
        } else {
            return tag + System.currentTimeMillis();
        }
    }

    @Override
    public void onAfterCreate() {

    }
}
