/*
 * Stores registration, alias and tags in the app's own SharedPreferences file "jpush" rather than
 * with a push server, and each tag or alias call broadcasts its result to the app at once.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import cn.jpush.android.service.JPushMessageReceiver;

/**
 * Stand-in for JPush's JPushInterface (only the server SDK is served here): a registration id
 * made at init and kept, tags and alias kept on the device, results of tag/alias operations
 * broadcast to the app's JPushMessageReceiver.
 */
public class JPushInterface {
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    static boolean debug;

    public static void setDebugMode(boolean enable) {
        debug = enable;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        SharedPreferences sp = prefs(context);
        if (!sp.contains("regId")) {
            // Unlike JPush, whose id comes from its server after registration, this id is made
            // locally from a random UUID and kept from then on.
            sp.edit().putString("regId", UUID.randomUUID().toString().replace("-", "").substring(0, 19)).apply();
        }
    }

    /** Empty until init has registered this install. */
    public static String getRegistrationID(Context context) {
        return prefs(context).getString("regId", "");
    }

    /** Clears the notifications JPush showed itself; it shows none here, and the app's own stay. */
    public static void clearAllNotifications(Context context) {
    }

    public static void setAlias(Context context, int sequence, String alias) {
        prefs(context).edit().putString("alias", alias).apply();
        report(context, JPushMessageReceiver.OP_ALIAS, sequence, null);
    }

    public static void deleteAlias(Context context, int sequence) {
        prefs(context).edit().remove("alias").apply();
        report(context, JPushMessageReceiver.OP_ALIAS, sequence, null);
    }

    public static void getAlias(Context context, int sequence) {
        report(context, JPushMessageReceiver.OP_ALIAS, sequence, null);
    }

    public static void setTags(Context context, int sequence, Set<String> tags) {
        saveTags(context, tags);
        report(context, JPushMessageReceiver.OP_TAG, sequence, null);
    }

    public static void addTags(Context context, int sequence, Set<String> tags) {
        Set<String> all = tags(context);
        all.addAll(tags);
        setTags(context, sequence, all);
    }

    public static void deleteTags(Context context, int sequence, Set<String> tags) {
        Set<String> all = tags(context);
        all.removeAll(tags);
        setTags(context, sequence, all);
    }

    public static void cleanTags(Context context, int sequence) {
        setTags(context, sequence, Collections.emptySet());
    }

    public static void getAllTags(Context context, int sequence) {
        report(context, JPushMessageReceiver.OP_TAG, sequence, null);
    }

    public static void checkTagBindState(Context context, int sequence, String tag) {
        report(context, JPushMessageReceiver.OP_CHECK_TAG, sequence, tag);
    }

    private static Set<String> tags(Context context) {
        return new HashSet<>(prefs(context).getStringSet("tags", Collections.emptySet()));
    }

    private static void saveTags(Context context, Set<String> tags) {
        prefs(context).edit().putStringSet("tags", new HashSet<>(tags)).apply();
    }

    private static void report(Context context, String op, int sequence, String checkTag) {
        Intent i = new Intent(JPushMessageReceiver.ACTION_RECEIVE_MESSAGE).setPackage(context.getPackageName());
        i.putExtra("op", op).putExtra("sequence", sequence).putExtra("checkTag", checkTag)
                .putExtra("alias", prefs(context).getString("alias", null))
                .putExtra("tags", tags(context).toArray(new String[0]));
        context.sendBroadcast(i);
    }
}
