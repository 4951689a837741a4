package app.device.core.util;

import com.dzs.projectframe.base.ProjectContext;

import java.util.List;

/**
 * The gesture check at launch: a drawing is compared with the pattern GestureManager saved
 * ("gesture_pwd_key"). The saved pattern opens the lock; after PatternModel.MAX_ERRORS wrong
 * drawings the password counts as expired.
 */
public class PatternValidator {

    public boolean correct;
    public int errors;
    public String statusText = "";

    public void validate(List<Integer> pattern) {
        String saved = ProjectContext.preferences.getString("gesture_pwd_key", "");
        correct = pattern != null && !saved.isEmpty() && saved.equals(GestureManager.toKey(pattern));
        if (correct) {
            statusText = "手势密码正确";
        } else {
            errors++;
            statusText = errors >= PatternModel.MAX_ERRORS ? "手势密码已失效" : "手势密码错误，还可以再输入" + (PatternModel.MAX_ERRORS - errors) + "次";
        }
    }

    public boolean isCorrect() {
        return correct;
    }

    public String getStatusText() {
        return statusText;
    }

    /** The saved pattern was drawn: the app is out of the lock and goes on. */
    public boolean isLockedOut() {
        return correct;
    }

    /** Too many wrong drawings. */
    public boolean isExpired() {
        return !correct && errors >= PatternModel.MAX_ERRORS;
    }

    /** No waiting period is kept, so none remains. */
    public long getRemainingSeconds() {
        return 0;
    }
}
