package com.tencent.imsdk;

import java.util.HashSet;
import java.util.Set;

/** Stand-in for Tencent IM's TIMGroupManager: group membership of the logged-in user, in memory. */
public class TIMGroupManager {
    private static final TIMGroupManager INSTANCE = new TIMGroupManager();
    private final Set<String> joined = new HashSet<>();

    public static TIMGroupManager getInstance() {
        return INSTANCE;
    }

    public synchronized void applyJoinGroup(String groupId, String reason, TIMCallBack cb) {
        if (TIMManager.getInstance().getLoginUser() == null) {
            cb.onError(TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        joined.add(groupId);
        cb.onSuccess();
    }

    /**
     * Succeeds even when logged out, unlike Tencent IM, which rejects calls needing login.
     */
    public synchronized void quitGroup(String groupId, TIMCallBack cb) {
        joined.remove(groupId);
        cb.onSuccess();
    }
}
