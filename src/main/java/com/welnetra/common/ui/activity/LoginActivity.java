/*
 * Runs the login screen, which signs in with an account by password or by SMS code, or through the
 * Umeng SDK's WEIXIN and QQ authorization. Phone and password input are checked locally. Then
 * AccountManager, for account login, or ApiClient2, for codes and third-party login, is called
 * asynchronously, and each callback dismisses the loading view shown before the call. A successful
 * login refreshes the session, opens LearningCenterActivity and finishes this screen. A
 * third-party reply with code 4106 opens BindingMobileActivity instead. countryCode, pwdLoginMode
 * and regId are shared state that every request path reads.
 */
package com.welnetra.common.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.dzs.projectframe.base.ProjectContext;
import com.dzs.projectframe.widget.CustomCheckBox;
import com.umeng.commonsdk.stateless.UMSLEnvelopeBuild;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;

import app.frame.core.net.ApiResponse;
import app.frame.core.ResultCodes.ResultStatus;
import app.frame.core.util.ClickGuard;
import app.frame.core.util.DeviceBindHelper;
import app.frame.core.util.InputValidator;
import app.frame.core.util.Logger;
import app.frame.core.util.MapUtils;
import app.frame.core.util.ToastUtils;
import app.device.api.AccountManager;
import app.device.api.ApiClient2;
import app.device.listener.Callback;
import app.device.util.SendCodeTimer;
import app.device.core.util.SessionEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LoginActivity extends BaseActivity {
    public static final String TAG = LoginActivity.class.getName();
    public EditText userEdit;
    public EditText pwdEdit;
    public EditText codeEdit;
    public CustomCheckBox pwdHiddenCheckBox;
    public TextView sendCodeTv;
    /**
     * Created in initView and bound to the send-code TextView; onDestroy cancels it, so initView
     * must have run before the activity is destroyed.
     */
    public SendCodeTimer countDownTimer;

    public boolean permissionDenied;//相关权限是否被禁止
    /**
     * Checked only by requestMissingPermissions before third-party authorization; it is a
     * different set from the one initConfig requests.
     */
    public String[] permissions = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CALL_PHONE", "android.permission.READ_LOGS", "android.permission.READ_PHONE_STATE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.SET_DEBUG_APP", "android.permission.SYSTEM_ALERT_WINDOW", "android.permission.GET_ACCOUNTS", "android.permission.WRITE_APN_SETTINGS"};
    /**
     * Cleared and refilled on every requestMissingPermissions call, so it holds only the
     * permissions still not granted at that moment.
     */
    public List<String> deniedPermissions = new ArrayList<>();//申请的权限集合

    /**
     * Holds only the display label used in the authorization error and cancel toasts; it is set
     * just before each toast.
     */
    public String platformName = "";
    /**
     * Push registration id, filled in by initData and sent with account login, third-party login
     * and the phone-binding handoff.
     */
    public String regId = "";

    /**
     * Replaced by the value the country picker returns. It is sent with every login and code
     * request, and saved as "zone" after a third-party login. Phone format is checked only while
     * it is "86".
     */
    public String countryCode = "86";//默认国家代码
    /**
     * True means password login and false means SMS-code login. The login_code click flips it, and
     * loginByAccount sends the negated value.
     */
    public boolean pwdLoginMode = true;

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void initWindow() {
        setStatusBarColor(R.color.alpha);
    }

    @Override
    public void initConfig() {
        super.initConfig();
        //软键盘不调整大小
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Its result comes back in onRequestPermissionsResult under request code 0x1113, where any
        // denial finishes the screen.
        ClickGuard.requestPermissions(this, 0x1113,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Only SHARE_MEDIA.QQ maps to "QQ"; every other platform, WEIXIN included, gets the "微信"
     * label.
     */
    public final void setPlatformName(SHARE_MEDIA platformName) {
        if (platformName.equals(SHARE_MEDIA.QQ)) {
            this.platformName = "QQ";
        } else {
            this.platformName = "微信";
        }
    }

    /**
     * Applies the share config before fetching platform info so that authorization is required
     * when user info is fetched; the result arrives in authListener.
     */
    public final void startThirdPartyAuth(SHARE_MEDIA snsPlatform) {
        configureShare();
        shareApi.getPlatformInfo(LoginActivity.this, snsPlatform, authListener);
    }

    /**
     * Does nothing below API 23, where permissions are granted at install time. It asks only for
     * the missing ones, and asks for nothing when all are granted.
     */
    public final void requestMissingPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            deniedPermissions.clear();
            for (int i = 0; i < permissions.length; i++) {
                if (androidx.core.content.ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {//权限被禁止
                    deniedPermissions.add(permissions[i]);
                }
            }
            if (!deniedPermissions.isEmpty()) {
                // Request code 123 has no case in onRequestPermissionsResult, so a denial here
                // does not close the screen.
                androidx.core.app.ActivityCompat.requestPermissions(this, deniedPermissions.toArray(new String[deniedPermissions.size()]), 123);
            }
        }
    }


    /**
     * Receives the SDK's authorization outcome and turns a successful WEIXIN or QQ result into a
     * server login through thirdPartyLogin.
     */
    public UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // Only the keys of the returned map are logged, not their values.
            if (data != null) {
                for (Map.Entry entry : data.entrySet()) {
                    Logger.i(TAG, "Key: " + entry.getKey());
                }
                String openid;
                String unionid;
                String nickname;
                String iconurl;
                // Both platforms read the same four keys and differ only in the type tag sent to
                // the server, "wx" or "qq"; any other platform is ignored.
                if (platform == SHARE_MEDIA.WEIXIN) {
                    openid = data.get("openid");
                    unionid = data.get("unionid");
                    nickname = data.get("screen_name");
                    iconurl = data.get("profile_image_url");
                    thirdPartyLogin(openid, unionid, nickname, iconurl, "wx");
                } else if (platform == SHARE_MEDIA.QQ) {
                    for (Map.Entry entry : data.entrySet()) {
                        Logger.i(TAG, "key: " + entry.getKey());
                    }

                    openid = data.get("openid");
                    unionid = data.get("unionid");
                    nickname = data.get("screen_name");
                    iconurl = data.get("profile_image_url");
                    thirdPartyLogin(openid, unionid, nickname, iconurl, "qq");
                }
            } else {
                // A null data map has nothing to log in with, so only the action number is shown.
                ToastUtils.show("发生错误：" + action);
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable throwable) {
            // Sets the label first, because the toast text is built from the platformName field.
            setPlatformName(platform);
            Toast.makeText(UMSLEnvelopeBuild.mContext, platformName + "授权失败：" + throwable.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            setPlatformName(platform);
            Toast.makeText(UMSLEnvelopeBuild.mContext, platformName + "授权取消了", Toast.LENGTH_LONG).show();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Passes every result to the share SDK so an authorization it started can finish and reach
        // authListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, intent);
        // Tests resultCode rather than requestCode, so a country is applied only when the picker
        // finishes with result code 111; a null intent leaves the current code unchanged.
        if (resultCode == 111) {
            if (intent != null) {
                countryCode = intent.getStringExtra("Code");
                ViewFinder.setText(R.id.country_code, "+" + intent.getStringExtra("Code"));
            }
        }
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.Login_ForgotPwd) {
            ViewFinder.startActivity(this, ForgotPwdActivity.class);
        } else if (vId == R.id.Login_Login) {
            // The account text is required in both modes. The password is required and
            // format-checked only in password mode, and the code is required only in code mode;
            // the first failure shows a toast and stops.
            String userName = ViewFinder.getText(R.id.Login_User).toString();
            String pwd = pwdEdit.getText().toString();
            String code = codeEdit.getText().toString();
            if (TextUtils.isEmpty(userName)) {
                ToastUtils.show(getResources().getString(R.string.phone_pwd_null));
                return;
            }
            // For example, with countryCode "1" a number that fails isPhoneNumber is still
            // accepted, because the format check applies only to "86".
            if (countryCode.equals("86") && InputValidator.isPhoneNumber(userName) == false) {
                ToastUtils.show(getResources().getString(R.string.phone_fomat_error));
                return;
            }
            if (pwdLoginMode) {
                if (TextUtils.isEmpty(pwd)) {
                    ToastUtils.show(getResources().getString(R.string.pwd_null));
                    return;
                }
                if (InputValidator.isPassword(pwd) == false) {
                    ToastUtils.show(getResources().getString(R.string.pwd_error));
                    return;
                }
            } else {
                if (TextUtils.isEmpty(code)) {
                    ToastUtils.show(getResources().getString(R.string.code));
                    return;
                }
            }
            // Both the password and the code are passed on whatever the mode; the mode flag
            // decides which one is used.
            loginByAccount(userName, pwd, code);

        } else if (vId == R.id.login_register) {
            ViewFinder.startActivity(this, RegisterActivity.class);
        } else if (vId == R.id.login_pwd_hidden_iv) {
            switchPasswordVisible();

        } else if (vId == R.id.login_wechat) {
            // Stops before any permission request or authorization when the app isn't installed.
            if (!shareApi.isInstall(this, SHARE_MEDIA.WEIXIN)) {
                ToastUtils.show(getResources().getString(R.string.uninstall_wechat));
                return;
            }
            // The permission request is asynchronous, so authorization starts at once without
            // waiting for the user's answer.
            requestMissingPermissions();
            startThirdPartyAuth(SHARE_MEDIA.WEIXIN);
        } else if (vId == R.id.login_qq) {
            if (shareApi != null) {
                if (!shareApi.isInstall(this, SHARE_MEDIA.QQ)) {
                    ToastUtils.show(getResources().getString(R.string.uninstall_qq));
                    return;
                }
            }
            requestMissingPermissions();
            startThirdPartyAuth(SHARE_MEDIA.QQ);
        } else if (vId == R.id.country_code) {
            Intent intent = new Intent(this, SelectCountryActivity.class);
            startActivityForResult(intent, 111);


        } else if (vId == R.id.login_code) {
            // Flips the mode, then sets both labels to the option you can switch to and shows only
            // the matching input row.
            pwdLoginMode = !pwdLoginMode;
            ViewFinder.setText(R.id.login_type, getString(pwdLoginMode ? R.string.login_code : R.string.login_pwd));
            ViewFinder.setText(R.id.login_code, getString(pwdLoginMode ? R.string.login_code : R.string.login_pwd));
            ViewFinder.setVisible(R.id.code_lay, !pwdLoginMode);
            ViewFinder.setVisible(R.id.pwd_lay, pwdLoginMode);

        } else if (vId == R.id.register_send_code_tv) {

            String username = ViewFinder.getText(R.id.Login_User).toString();

            if (TextUtils.isEmpty(username)) {
                showToast(getResources().getString(R.string.phone_null));
                return;
            }
            if (countryCode.equals("86") && InputValidator.isPhoneNumber(username) == false) {
                showToast(getResources().getString(R.string.phone_fomat_error));
                return;
            }
            // The countdown starts before the request is sent, and the timer is not stopped when
            // the request fails.
            countDownTimer.start();
            sendVerifyCode(username);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps the timer from updating its TextView after the screen is gone.
        countDownTimer.cancel();
        UMShareAPI.get(this).release();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Only the request made in initConfig is handled. Because permissionDenied stays true
            // once set, any later result under this code also finishes the screen.
            case 0x1113:
                //判断是否存在无效的权限
                for (int grantResult : grantResults) {
                    // The flag is never reset, and an
                    // empty grantResults leaves it false.
                    if (grantResult == PackageManager.PERMISSION_DENIED) {
                        permissionDenied = true;
                        break;
                    }
                }
                //如果权限被拒绝则结束当前页面
                if (permissionDenied) {
                    finish();
                }
                break;
        }
    }

    /**
     * Shows loading, then signs in through AccountManager. On failure it dismisses loading and
     * shows the server message; on success it refreshes the session and moves on.
     */
    public final void loginByAccount(String userName, String pwd, String code) {
        showLoading();
        // The first argument is true for SMS-code login, so it is the negation of pwdLoginMode.
        AccountManager.getInstance().login(!pwdLoginMode, userName, code, countryCode, regId, pwd, new Callback<String>() {
            @Override
            public void onFailure(int code, String message) {
                dismissLoading();
                showToast(message);
            }

            @Override
            public void onSuccess(String data) {

                // The session refresh is asynchronous and is not awaited before moving on.
                refreshSession();

                dismissLoading();
                ViewFinder.startActivity(LoginActivity.this, LearningCenterActivity.class);


                DeviceBindHelper.update(new SessionEvent().build());
                // Finishing only after the next activity starts and the session event is posted
                // keeps the back stack free of the login screen.
                finish();

            }
        });


    }

    /**
     * Asks ApiClient2 to refresh the session under this activity's tag; the status callback that
     * receives the checked result is empty.
     */
    public void refreshSession() {
        ApiClient2.getInstance().refreshSession(TAG,response->{
            ApiClient2.getInstance().checkResult(response, status -> {
            });
        });
    }

    @Override
    public void initData() {
        // Prefers the stored "regid" and falls back to asking JPush when none is stored, so regId
        // may still be empty if neither has one.
        regId = DeviceBindHelper.with(ProjectContext.appContext).getString("regid", "");
        if (InputValidator.isEmpty(regId)) {
            regId = JPushInterface.getRegistrationID(ProjectContext.appContext);
        }
        Logger.i(TAG, "regid: " + regId);
    }

    @Override
    public void initView() {
        pwdHiddenCheckBox = ViewFinder.getView(R.id.login_pwd_hidden_iv);
        pwdEdit = ViewFinder.getView(R.id.Login_Pwd);
        userEdit = ViewFinder.getView(R.id.Login_User);
        codeEdit = ViewFinder.getView(R.id.code_edt);

        ViewFinder.setOnClickListener(R.id.Login_ForgotPwd, this);
        ViewFinder.setOnClickListener(R.id.Login_Login, this);
        ViewFinder.setOnClickListener(R.id.login_register, this);
        ViewFinder.setOnClickListener(R.id.login_pwd_hidden_iv, this);
        ViewFinder.setOnClickListener(R.id.login_wechat, this);
        ViewFinder.setOnClickListener(R.id.login_qq, this);
        ViewFinder.setOnClickListener(R.id.country_code, this);
        ViewFinder.setOnClickListener(R.id.login_code, this);

        ViewFinder.setOnClickListener(R.id.register_send_code_tv, this);

        //填入已保存的帐号

        if (!TextUtils.isEmpty(ProjectContext.sharedData.getString("mobile"))) {
            // Puts the cursor after the prefilled account. "mobile" is written, among other
            // places, by a successful third-party login.
            userEdit.setText(ProjectContext.sharedData.getString("mobile"));
            userEdit.setSelection(ProjectContext.sharedData.getString("mobile").length());
        }
        sendCodeTv = ViewFinder.getView(R.id.register_send_code_tv);
        // The timer gets 60000 and 1000 together with the TextView it drives.
        countDownTimer = new SendCodeTimer(60000, 1000, sendCodeTv);
    }

    /**
     * Builds a fresh config on each call and installs it on the shared UMShareAPI instance.
     */
    public final void configureShare() {
        UMShareConfig config = new UMShareConfig();
        config.isNeedAuthOnGetUserInfo(true);
        UMShareAPI.get(this).setShareConfig(config);
    }

    /**
     * The selected state tracks visibility. If selected, the password is masked and the box is
     * deselected; if not, it is revealed and the box becomes selected.
     */
    public final void switchPasswordVisible() {
        if (pwdHiddenCheckBox.isSelected()) {//输入框是隐藏
            pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {//输入框是显示
            pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
        pwdHiddenCheckBox.setSelected(!pwdHiddenCheckBox.isSelected());
        pwdEdit.postInvalidate();
        // 切换后将EditText光标置于末尾
        CharSequence text = pwdEdit.getText();
        if (text instanceof Spannable) {
            Selection.setSelection((Spannable) text, text.length());
        }
    }

    /**
     * Loading is shown here and dismissed in handleSimpleResult after checkResult has turned the
     * reply into a status.
     */
    public final void sendVerifyCode(String username) {
        showLoading();
        ApiClient2.getInstance().sendVerifyCode(TAG, username, countryCode, responseBase -> {
            handleSendCodeResult(responseBase);
        });
    }

    /**
     * Sends the SDK identity with regId and countryCode. The reply goes through
     * handleThirdPartyResponse and checkResult to handleThirdPartyLoginResult, which dismisses the
     * loading view.
     */
    public final void thirdPartyLogin(String openid, String unionid, String userName, String iconUrl, String thirdType) {
        showLoading();
        ApiClient2.getInstance().thirdPartyLogin(TAG, openid, unionid, userName, iconUrl, thirdType, null, null, null, regId, countryCode, null, resultInfo -> {
            handleThirdPartyResponse(openid, userName, iconUrl, thirdType, unionid, resultInfo);
        });
    }

    /**
     * Both branches show the status message, through different toast helpers.
     */
    private void handleSimpleResult(ResultStatus status) {
        dismissLoading();
        if (status == ResultStatus.SUCCESS) {
            showToast(status.getMessage());
        } else {
            ToastUtils.show(status.getMessage());
        }
    }

    /**
     * Lets checkResult turn the raw send-code response into a status before the common result
     * handling.
     */
    private void handleSendCodeResult(ApiResponse resultInfo) {
        ApiClient2.getInstance().checkResult(resultInfo, statues -> {
            handleSimpleResult(statues);
        });
    }

    /**
     * The original response is kept with the identity fields, because the final handler reads its
     * result map and needs them for the phone-binding handoff.
     */
    private void handleThirdPartyResponse(String openid, String userName, String iconUrl, String thirdType, String unionid, ApiResponse resultInfo) {
        ApiClient2.getInstance().checkResult(resultInfo, statues -> {
            handleThirdPartyLoginResult(resultInfo, openid, userName, iconUrl, thirdType, unionid, statues);
        });
    }

    /**
     * On success it refreshes the session, saves the account fields, opens LearningCenterActivity
     * and finishes. A failure with code "4106" opens phone binding with the third-party identity.
     * Any other failure only dismisses loading.
     */
    private void handleThirdPartyLoginResult(ApiResponse resultInfo, String openid, String userName, String iconUrl, String thirdType, String unionid, ResultStatus statues) {
        dismissLoading();
        if (statues == ResultStatus.SUCCESS) {
            refreshSession();
            String userId = MapUtils.getString(resultInfo.getResultMap(), "user_id");
            BaseContext.instance.onError(2, userId);
            ProjectContext.sharedData.putString("token", MapUtils.getString(resultInfo.getResultMap(), "token"));
            ProjectContext.sharedData.putString("user_id", MapUtils.getString(resultInfo.getResultMap(), "user_id"));
            // "mobile" and "username" both take the response's "username", so the account field is
            // prefilled with it next time.
            ProjectContext.sharedData.putString("mobile", MapUtils.getString(resultInfo.getResultMap(), "username"));
            ProjectContext.sharedData.putString("username", MapUtils.getString(resultInfo.getResultMap(), "username"));
            ProjectContext.sharedData.putString("nickname", MapUtils.getString(resultInfo.getResultMap(), "nickname"));
            ProjectContext.sharedData.putString("profile", MapUtils.getString(resultInfo.getResultMap(), "profile"));
            // Saves the country code the user chose, not a value from the response.
            ProjectContext.sharedData.putString("zone", countryCode);
            ProjectContext.sharedData.putString("set_password", MapUtils.getString(resultInfo.getResultMap(), "set_password"));
            ViewFinder.startActivity(this, LearningCenterActivity.class);
            finish();
        } else if ("4106".equals(MapUtils.getString(resultInfo.getResultMap(), "code"))) {
            Intent intent = new Intent();
            intent.putExtra("openid", openid);
            intent.putExtra("username", userName);
            intent.putExtra("profile", iconUrl);
            intent.putExtra("loginType", thirdType);
            intent.putExtra("regid", regId);
            intent.putExtra("unionid", unionid);
            intent.setClass(this, BindingMobileActivity.class);
            startActivity(intent);
        }
    }
}
