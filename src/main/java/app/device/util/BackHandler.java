package app.device.util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.device.listener.Selectable;

import java.util.List;

/**
 * Hands the back key to the visible fragments first: a fragment implementing Selectable consumes
 * it when isSelectable() returns true; otherwise a fragment back stack is popped.
 */
public class BackHandler {

    public static boolean handleBackPressed(FragmentManager manager) {
        List<Fragment> fragments = manager.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment child = fragments.get(i);
            if (child.isVisible() && child instanceof Selectable && ((Selectable) child).isSelectable()) {
                return true;
            }
        }
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
            return true;
        }
        return false;
    }

    /** For a fragment: offers the key to its own child fragments. */
    public static boolean handleBackPressed(Fragment fragment) {
        return handleBackPressed(fragment.getChildFragmentManager());
    }

    public static boolean handleBack(Fragment fragment) {
        return handleBackPressed(fragment);
    }

    public static boolean handleBackPressed(FragmentActivity activity) {
        return handleBackPressed(activity.getSupportFragmentManager());
    }
}
