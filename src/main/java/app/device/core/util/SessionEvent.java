package app.device.core.util;

/**
 * The start of a signed-in session, stamped with its time when built.
 */
public class SessionEvent {

    public long time;

    public SessionEvent build() {
        time = System.currentTimeMillis();
        return this;
    }
}
