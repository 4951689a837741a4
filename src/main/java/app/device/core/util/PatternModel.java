package app.device.core.util;

import com.dzs.projectframe.base.ProjectContext;

import java.util.List;

/**
 * Checks a drawing against the saved gesture password ("gesture_pwd_key"). After MAX_ERRORS
 * wrong drawings the password counts as invalid.
 */
public class PatternModel {

    public static final int MAX_ERRORS = 5;

    public boolean matched;
    public int errors;
    public String message = "";

    public void setPattern(List<Integer> pattern) {
        String saved = ProjectContext.preferences.getString("gesture_pwd_key", "");
        matched = pattern != null && !saved.isEmpty() && saved.equals(GestureManager.toKey(pattern));
        if (matched) {
            message = "手势密码正确";
        } else {
            errors++;
            message = errors >= MAX_ERRORS ? "手势密码已失效" : "手势密码错误，还可以再输入" + (MAX_ERRORS - errors) + "次";
        }
    }

    public boolean isMatched() {
        return matched;
    }

    public String getMessage() {
        return message;
    }

    /** The saved pattern was drawn: the password may be changed. */
    public boolean shouldChangePassword() {
        return matched;
    }

    /** Too many wrong drawings. */
    public boolean isPasswordInvalid() {
        return !matched && errors >= MAX_ERRORS;
    }
}
