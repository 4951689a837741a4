package app.device.core.util;

import com.dzs.projectframe.base.ProjectContext;

import java.util.List;

/**
 * Setting the gesture password: the first drawing is kept, the second must repeat it, and then
 * the pattern is saved ("gesture_pwd_key", the cell indexes as digits) and the lock switched on
 * ("gesture_flg"). verify keeps its outcome for isValid, getMessage and isUnlocked.
 */
public class GestureManager {

    public static final int MIN_POINTS = 4;

    public String firstPattern;
    public String message = "";
    public boolean valid;
    public boolean unlocked;

    public static String toKey(List<Integer> pattern) {
        StringBuilder sb = new StringBuilder();
        for (Integer index : pattern) {
            sb.append(index);
        }
        return sb.toString();
    }

    public void verify(List<Integer> pattern) {
        if (pattern == null || pattern.size() < MIN_POINTS) {
            valid = false;
            message = "至少连接" + MIN_POINTS + "个点，请重新绘制";
            return;
        }
        String key = toKey(pattern);
        if (firstPattern == null) {
            firstPattern = key;
            valid = true;
            message = "请再次绘制解锁图案";
        } else if (firstPattern.equals(key)) {
            ProjectContext.preferences.putString("gesture_pwd_key", key);
            ProjectContext.preferences.putBoolean("gesture_flg", true);
            valid = true;
            unlocked = true;
            message = "手势密码设置成功";
        } else {
            valid = false;
            message = "与上次绘制不一致，请重新绘制";
        }
    }

    public boolean isValid() {
        return valid;
    }

    public String getMessage() {
        return message;
    }

    /** True once the repeated pattern has been saved. */
    public boolean isUnlocked() {
        return unlocked;
    }
}
