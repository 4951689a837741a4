package sdk.media.core.event;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import sdk.media.core.model.EventMessage;

/**
 * Process-wide bus for media events. Listeners are called on the main thread; a post from another
 * thread is handed over to it. A listener may unregister itself while it is being called.
 */
public class EventBus {

    private static final EventBus instance = new EventBus();
    private final List<EventDispatcher.EventListener> listeners = new CopyOnWriteArrayList<>();
    private Handler handler;

    public static EventBus getInstance() {
        return instance;
    }

    public void register(EventDispatcher.EventListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(EventDispatcher.EventListener listener) {
        listeners.remove(listener);
    }

    public void clear() {
        listeners.clear();
    }

    public void post(final EventMessage message) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dispatch(message);
            return;
        }
        synchronized (this) {
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
        }
        handler.post(() -> dispatch(message));
    }

    private void dispatch(EventMessage message) {
        for (EventDispatcher.EventListener listener : listeners) {
            if (listeners.contains(listener)) {
                listener.onEventMessage(message);
            }
        }
    }
}
