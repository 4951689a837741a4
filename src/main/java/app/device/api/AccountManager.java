/*
 * Holds the login session in ProjectContext.preferences and runs login and logout against the
 * server through ApiClient2. Login sends a code or password request; on success saveUserInfo
 * copies the token, user ID and profile fields into preferences. isLoggedIn, getToken and
 * getUserId then read those values back, and the DAOs scope their rows by that user ID. Sign-out
 * goes from a confirm dialog to exitToLogin, which calls the logout endpoint and, on success,
 * clears local state through logout(true) before opening the login screen.
 */
package app.device.api;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.dzs.projectframe.base.ProjectContext;
import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.ui.activity.BaseActivity;
import com.welnetra.common.ui.activity.LoginActivity;
import com.welnetra.common.ui.activity.PersonalCenterActivity;

import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.ActivityStack;
import app.frame.core.util.MapUtils;
import app.frame.core.util.ToastUtils;
import app.device.listener.Callback;
import app.device.util.DialogHelper;
import app.device.util.StringUtils;

public class AccountManager {
    /**
     * Created lazily on the first getInstance call; all session state lives in preferences, not in
     * fields of this object.
     */
    public static AccountManager instance;

    public static AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }


    /**
     * Both login paths handle the reply the same way: on SUCCESS the session is saved before the
     * callback fires, so the callback can already read the token; any other status is reported as
     * a failure with error code 0.
     */
    private void loginByCode(String mobile, Callback<String> loginCallback, ApiResponse response) {
        ApiClient2.getInstance().handleResponse(response, result -> {
            if (result == ResultCodes.ResultStatus.SUCCESS) {
                saveUserInfo(mobile, response);
                loginCallback.onSuccess(result.getMessage());
            } else {
                loginCallback.onFailure(0, result.getMessage());
            }
        });
    }

    private void loginByPassword(String mobile, Callback<String> loginCallback, ApiResponse response) {
        ApiClient2.getInstance().handleResponse(response, result -> {
            if (result == ResultCodes.ResultStatus.SUCCESS) {
                saveUserInfo(mobile, response);
                loginCallback.onSuccess(result.getMessage());
            } else {
                loginCallback.onFailure(0, result.getMessage());
            }
        });
    }


    private void handleSignOutChoice(Activity activity, DialogHelper.DialogResult result) {
        // Only RIGHT goes on to exitToLogin; any other choice leaves the session as it is.
        if (result == DialogHelper.DialogResult.RIGHT) {
            exitToLogin(activity);
        }
    }

    private void handleLogoutResult(Callback<String> callback, ResultCodes.ResultStatus result) {
        // Local state is wiped before PersonalCenterActivity is closed and the caller is told, so
        // onSuccess runs with the session already gone.
        if (result == ResultCodes.ResultStatus.SUCCESS) {
            logout(true);
            BaseContext.instance.unbindNotifyService();
            ActivityStack.getInstance().closeActivity(PersonalCenterActivity.class);
            callback.onSuccess(null);
        } else {
            callback.onFailure(0, result.getMessage());
        }
    }

    private void requestLogout(Callback<String> callback, ApiResponse response) {
        ApiClient2.getInstance().handleResponse(response, result -> handleLogoutResult(callback, result));
    }


    /**
     * Each value is read from the response's result map, except the mobile number, which comes
     * from the caller rather than the reply.
     */
    public final void saveUserInfo(String mobile, ApiResponse response) {
        ProjectContext.preferences.putString("mobile", mobile);
        ProjectContext.preferences.putString("token", MapUtils.getString(response.getResultMap(), "token"));
        ProjectContext.preferences.putString("user_id", MapUtils.getString(response.getResultMap(), "user_id"));
        ProjectContext.preferences.putString("username", MapUtils.getString(response.getResultMap(), "username"));
        ProjectContext.preferences.putString("nickname", MapUtils.getString(response.getResultMap(), "nickname"));
        ProjectContext.preferences.putString("profile", MapUtils.getString(response.getResultMap(), "profile"));
        ProjectContext.preferences.putString("zone", MapUtils.getString(response.getResultMap(), "zone"));
        ProjectContext.preferences.putString("set_password", MapUtils.getString(response.getResultMap(), "set_password"));
    }

    public void logout(boolean rmAll) {
        // Notifications are cleared on every call; only rmAll resets the stored session.
        JPushInterface.clearAllNotifications(ActivityStack.getInstance().getCurrentActivity());
        if (rmAll) {
            BaseContext.instance.onError(2, "0_logout");
            BaseContext.instance.clearPendingRequest();
            // These two values are read before clear() so they can be written back after it.
            String username = ProjectContext.preferences.getString("mobile");
            String jpushRegId = ProjectContext.preferences.getString("regid");
            // After the wipe only the two flags, the push registration ID and the mobile number
            // are restored, so token and user_id are gone and isLoggedIn returns false.
            ProjectContext.preferences.clear();
            ProjectContext.preferences.putBoolean("NOT_FIRST", true);
            ProjectContext.preferences.putBoolean("ISAUTHORIZATION", true);
            ProjectContext.preferences.putString("regid", jpushRegId);
            ProjectContext.preferences.putString("mobile", username);
        }
    }

    public boolean requireLogin(BaseActivity activity) {
        // Returns false after starting the login screen, so callers should stop their action when
        // they get false.
        if (!isLoggedIn()) {
            activity.navigator.startActivity(activity, LoginActivity.class);
            return false;
        }
        return true;
    }

    public String getToken() {
        return ProjectContext.preferences.getString("token");
    }

    public String getUserId() {
        return ProjectContext.preferences.getString("user_id");
    }

    public String getSessionValue(String key) {
        return ProjectContext.preferences.getString(key);
    }

    public boolean isCurrentUser(String userId) {
        // An empty or null ID never matches, even when no one is logged in.
        return !StringUtils.isEmpty(userId) && userId.equals(getUserId());
    }

    public boolean isLoggedIn() {
        // Logged-in state depends only on a non-empty token; user_id is not checked.
        return !TextUtils.isEmpty(ProjectContext.preferences.getString("token"));
    }

    public void login(boolean byCode, String username, String code, String zone, String jpushRegId, String password, Callback<String> loginCallback) {
        // byCode picks which request is sent: code is ignored on the password path, and password
        // is ignored on the code path.
        if (byCode) {
            ApiClient2.getInstance().postCodeLogin("Login", username, code, zone, jpushRegId, response -> {
                loginByCode(username, loginCallback, response);
            });
        } else {
            ApiClient2.getInstance().postPasswordLogin("Login", username, password, zone, jpushRegId, response -> {
                loginByPassword(username, loginCallback, response);
            });
        }
    }

    public void showSignOutDialog(Activity activity, Boolean cancelable) {
        DialogHelper.getInstance().showConfirmDialog(activity,
                activity.getResources().getString(R.string.setting_sign_out_tv),
                activity.getResources().getString(R.string.setting_sign_out_cancel),
                activity.getResources().getString(R.string.setting_sign_out_sure),
                cancelable, result -> handleSignOutChoice(activity, result)
        );

    }


    public void signOut(Callback<String> callback) {
        // Local state is cleared only through handleLogoutResult, and only when the server reports
        // success.
        ApiClient2.getInstance().postLogout("loginOut", response -> requestLogout(callback, response));
    }

    public void logoutSilently(boolean rmAll) {
        logout(rmAll);
    }

    public void exitToLogin(Activity activity) {
        // The loading dialog is dismissed in both outcomes; on failure the session stays and the
        // server message is shown as a toast.
        DialogHelper.getInstance().showLoading(activity);
        signOut(new Callback<String>() {
            @Override
            public void onFailure(int errorCode, String message) {
                DialogHelper.getInstance().dismissLoading();
                ToastUtils.show(message);
            }

            @Override
            public void onSuccess(String content) {
                DialogHelper.getInstance().dismissLoading();
                // Starts the login screen first, then finishes PersonalCenterActivity.
                activity.startActivity(new Intent(activity, LoginActivity.class));
                ActivityStack.getInstance().finishActivity(PersonalCenterActivity.class);
            }
        });
    }
}
