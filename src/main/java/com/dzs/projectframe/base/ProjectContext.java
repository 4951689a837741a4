package com.dzs.projectframe.base;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.frame.core.net.ApiResponse;
import lib.framework.core.callback.ValueCallBack;

/**
 * The app's Application parent: the one preference store (reached under four names), the app
 * context and resources, and the event bus that hands ApiResponse events, keyed by task id, to the
 * live screens and fragments.
 */
public class ProjectContext extends Application {
    public static ProjectContext instance;
    public static Context appContext;
    public static Resources resources;
    public static final Store preferences = new Store();
    public static final Store sharedData = preferences;
    public static final Store sharedPreferences = preferences;
    public static final Store dataStore = preferences;
    public static final AppState appState = new AppState();

    /** Set when a web page asks the app to go back to its home screen. */
    public boolean returnHome;

    private static final List<Listener> listeners = new ArrayList<>();
    private static ValueCallBack<String> messageListener;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        synchronized (listeners) {
            listeners.clear(); // no screen of an earlier start of the app is alive
        }
        appContext = getApplicationContext();
        resources = getResources();
    }

    public static class AppState {
        public boolean needRefresh;
    }

    /** Receives the events posted on the bus. */
    public interface EventReceiver {
        void onReceive(ApiResponse response);
    }

    private static final class Listener {
        final EventReceiver receiver;
        final Set<String> taskIds;

        Listener(EventReceiver receiver, Set<String> taskIds) {
            this.receiver = receiver;
            this.taskIds = taskIds;
        }
    }

    /** Registers a receiver for the given task ids, or for every event when none is given. */
    public static void register(EventReceiver receiver, String... taskIds) {
        unregister(receiver);
        synchronized (listeners) {
            listeners.add(new Listener(receiver, new HashSet<>(Arrays.asList(taskIds))));
        }
    }

    public static void unregister(EventReceiver receiver) {
        synchronized (listeners) {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                if (listeners.get(i).receiver == receiver) listeners.remove(i);
            }
        }
    }

    /** Hands the event to every receiver that listens to its task id, on the main thread. */
    public void dispatchTask(ApiResponse response) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> dispatchTask(response));
            return;
        }
        List<Listener> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }
        for (Listener l : copy) {
            if (l.taskIds.isEmpty() || l.taskIds.contains(response.getTaskId())) l.receiver.onReceive(response);
        }
        if (messageListener != null && response.getResultString() != null) {
            messageListener.onReceiveValue(response.getResultString());
        }
    }

    public void dispatchResult(ApiResponse response) { dispatchTask(response); }

    public void postEvent(ApiResponse response) { dispatchTask(response); }

    public void postResult(ApiResponse response) { dispatchTask(response); }

    public void postResponse(ApiResponse response) { dispatchTask(response); }

    public void post(ApiResponse response) { dispatchTask(response); }

    public void sendRequest(ApiResponse response) { dispatchTask(response); }

    public void saveCache(ApiResponse response) { dispatchTask(response); }

    public void handleDeviceAdded(ApiResponse response) { dispatchTask(response); }

    /** Receives the text of each event posted with one (device messages). */
    public void setMessageListener(ValueCallBack<String> listener) {
        messageListener = listener;
    }

    /** The app's one preference store. */
    public static class Store {
        private SharedPreferences prefs() {
            return appContext.getSharedPreferences("project_frame", Context.MODE_PRIVATE);
        }

        public String getString(String key) { return getString(key, ""); }

        public String getString(String key, String def) { return prefs().getString(key, def); }

        public void putString(String key, String value) { prefs().edit().putString(key, value).apply(); }

        /** Stores a boolean, int or long as such, anything else as its text. */
        public void put(String key, Object value) {
            if (value instanceof Boolean) putBoolean(key, (Boolean) value);
            else if (value instanceof Integer) putInt(key, (Integer) value);
            else if (value instanceof Long) putLong(key, (Long) value);
            else putString(key, value == null ? null : String.valueOf(value));
        }

        public boolean contains(String key) { return prefs().contains(key); }

        public boolean getBoolean(String key) { return getBoolean(key, false); }

        public boolean getBoolean(String key, boolean def) { return prefs().getBoolean(key, def); }

        public void putBoolean(String key, boolean value) { prefs().edit().putBoolean(key, value).apply(); }

        /** -1 when nothing is stored under the key. */
        public int getInt(String key) { return getInt(key, -1); }

        public int getInt(String key, int def) { return prefs().getInt(key, def); }

        public void putInt(String key, int value) { prefs().edit().putInt(key, value).apply(); }

        public long getLong(String key) { return prefs().getLong(key, 0L); }

        public void putLong(String key, long value) { prefs().edit().putLong(key, value).apply(); }

        public void clear() { prefs().edit().clear().apply(); }
    }
}
