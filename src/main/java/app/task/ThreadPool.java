package app.task;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background work (execute) and main-thread timers: one-shot tasks (schedule, scheduleOnce,
 * postDelayed) and one repeating poll (scheduleRepeat, run by startAll every REPEAT_MILLIS).
 * Stopping (stop, shutdown, cancelAll, ...) drops every pending timer; cancel drops one.
 */
public class ThreadPool {
    public static final long REPEAT_MILLIS = 3000;
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final List<Runnable> repeats = new ArrayList<>();

    public static void execute(Runnable task) { executor.execute(task); }

    public static void schedule(Runnable task, long delayMillis) { handler.postDelayed(task, delayMillis); }

    public static void scheduleOnce(Runnable task, long delayMillis) { schedule(task, delayMillis); }

    public static void postDelayed(Runnable task, long delayMillis) { schedule(task, delayMillis); }

    /** Sets the poll that startAll runs every REPEAT_MILLIS until the timers stop, in place of the one set before. */
    public static void scheduleRepeat(Runnable task) {
        for (Runnable r : repeats) handler.removeCallbacks(r);
        repeats.clear();
        repeats.add(new Runnable() {
            @Override
            public void run() {
                task.run();
                if (repeats.contains(this)) handler.postDelayed(this, REPEAT_MILLIS);
            }
        });
    }

    public static void startAll() {
        for (Runnable r : repeats) {
            handler.removeCallbacks(r);
            handler.postDelayed(r, REPEAT_MILLIS);
        }
    }

    /** Drops this one pending timer; other work goes on. */
    public static void cancel(Runnable task) { handler.removeCallbacks(task); }

    public static void start() {}

    public static void prepare() {}

    public static void cancelAll() {
        handler.removeCallbacksAndMessages(null);
        repeats.clear();
    }

    public static void stop() { cancelAll(); }

    public static void shutdown() { cancelAll(); }

    public static void finish() { cancelAll(); }

    public static void reset() { cancelAll(); }

    public static void release() { cancelAll(); }
}
