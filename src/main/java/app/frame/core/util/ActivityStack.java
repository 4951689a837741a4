package app.frame.core.util;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The app's open screens, oldest first; screens enter on create and leave on destroy. */
public class ActivityStack {
    private static final ActivityStack INSTANCE = new ActivityStack();
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityStack getInstance() { return INSTANCE; }

    public void add(Activity activity) { activities.add(activity); }

    public void remove(Activity activity) { activities.remove(activity); }

    public Activity currentActivity() { return activities.isEmpty() ? null : activities.get(activities.size() - 1); }

    public Activity getCurrentActivity() { return currentActivity(); }

    /** Finishes every open screen of the class. */
    public void finishActivity(Class<?> type) {
        for (Activity a : new ArrayList<>(activities)) {
            if (a.getClass() == type) {
                a.finish();
                activities.remove(a);
            }
        }
    }

    public void closeActivity(Class<?> type) { finishActivity(type); }

    public void finishAll() { finishAllExcept(); }

    /** Finishes every open screen whose class is not among the kept ones. */
    public void finishAllExcept(Class<?>... kept) {
        List<Class<?>> keep = Arrays.asList(kept);
        for (Activity a : new ArrayList<>(activities)) {
            if (!keep.contains(a.getClass())) {
                a.finish();
                activities.remove(a);
            }
        }
    }

    public void finishOthers(Class<?>... kept) { finishAllExcept(kept); }

    public void popTo(Class<?>... kept) { finishAllExcept(kept); }

    public void backTo(Class<?>... kept) { finishAllExcept(kept); }

    public void returnTo(Class<?>... kept) { finishAllExcept(kept); }

    public void returnToActivity(Class<?>... kept) { finishAllExcept(kept); }

    public void clear() { activities.clear(); }

    /** Returns to the newest open screen of the class, closing the screens above it; starts one from the current screen when none is open. */
    public void openActivity(Class<?> type) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).getClass() != type) continue;
            for (Activity a : new ArrayList<>(activities.subList(i + 1, activities.size()))) {
                a.finish();
                activities.remove(a);
            }
            return;
        }
        Activity current = currentActivity();
        if (current != null) current.startActivity(new Intent(current, type));
    }
}
