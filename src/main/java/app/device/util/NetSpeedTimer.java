/*
 * Polls NetSpeedCalculator on a Timer thread and posts each speed string to a Handler as a
 * Message. The chained setters change delay and period only for the next start(). start() stops
 * any running timer first, and stop() ends the timer thread.
 */
package app.device.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import app.frame.core.util.Logger;

import java.util.Timer;
import java.util.TimerTask;

public class NetSpeedTimer {

    public Timer timer;
    public SpeedTask task;

    public long delayMs = 0;
    public long periodMs = 1000;

    public Context context;
    public Handler handler;
    public NetSpeedCalculator calculator;
    /**
     * A marker value; while this field is left unchanged, messages are sent with what 101010.
     */
    public int messageWhat = -101011010;


    public NetSpeedTimer(Context context, NetSpeedCalculator calculator, Handler handler) {
        this.context = context;
        this.calculator = calculator;
        this.handler = handler;
    }

    public NetSpeedTimer setDelay(long delayMs) {
        this.delayMs = delayMs;
        return this;
    }

    public NetSpeedTimer setPeriod(long periodMs) {
        this.periodMs = periodMs;
        return this;
    }

    public void start() {
        // A cancelled Timer or TimerTask cannot be scheduled again, so stop() drops both and new
        // ones are built below.
        stop();
        if (timer == null)
            timer = new Timer();
        if (task == null)
            task = new SpeedTask(context, calculator, handler, messageWhat);
        if (timer != null) {
            timer.schedule(task, delayMs, periodMs);
        }
    }

    public void stop() {
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public class SpeedTask extends TimerTask {
        public Context context;
        public Handler handler;
        public NetSpeedCalculator calculator;
        public int what;

        public SpeedTask(Context context, NetSpeedCalculator calculator, Handler handler, int what) {
            this.context = context;
            this.handler = handler;
            this.calculator = calculator;
            this.what = what;
        }

        @Override
        public void run() {
            if (calculator != null && handler != null) {
                Logger.i("NetSpeedTimer","NetSpeedTimer run()");
                Message msg = handler.obtainMessage();
                if (what != -101011010) {
                    msg.what = what;
                } else {
                    msg.what = 101010;
                }
                // Uses the app's own uid from the context, so the figure covers this app's traffic
                // only. msg.obj holds a string such as "250kb/s". This runs on the Timer thread,
                // and the handler's looper decides where the message is read.
                msg.obj = calculator.getSpeed(context.getApplicationInfo().uid);
                handler.sendMessage(msg);
            }
        }
    }
}
