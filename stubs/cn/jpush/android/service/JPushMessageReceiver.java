package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import cn.jpush.android.api.JPushMessage;

/** Stand-in for JPush's JPushMessageReceiver: turns JPushInterface's result broadcasts into the callbacks. */
public abstract class JPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    public static final String OP_ALIAS = "alias";
    public static final String OP_TAG = "tag";
    public static final String OP_CHECK_TAG = "checkTag";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION_RECEIVE_MESSAGE.equals(intent.getAction())) {
            return;
        }
        String[] tagArray = intent.getStringArrayExtra("tags");
        Set<String> tags = new HashSet<>(tagArray == null ? Arrays.asList() : Arrays.asList(tagArray));
        String checkTag = intent.getStringExtra("checkTag");
        // The check-tag result here is only whether the broadcast's own tags list contains
        // checkTag, whereas JPush answers a tag-binding check from its server.
        JPushMessage msg = new JPushMessage(intent.getIntExtra("sequence", 0), 0, intent.getStringExtra("alias"),
                tags, checkTag, checkTag != null && tags.contains(checkTag));
        String op = intent.getStringExtra("op");
        if (OP_ALIAS.equals(op)) {
            onAliasOperatorResult(context, msg);
        } else if (OP_TAG.equals(op)) {
            onTagOperatorResult(context, msg);
        } else if (OP_CHECK_TAG.equals(op)) {
            onCheckTagOperatorResult(context, msg);
        }
    }

    public void onAliasOperatorResult(Context context, JPushMessage message) {
    }

    public void onTagOperatorResult(Context context, JPushMessage message) {
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage message) {
    }
}
