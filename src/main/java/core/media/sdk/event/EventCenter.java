/*
 * Forwards getInstance to EventBus.getInstance, returning whatever that returns.
 */
package core.media.sdk.event;

import sdk.media.core.event.EventBus;

/** 媒体事件总线的另一入口 */
public class EventCenter {

    public static EventBus getInstance() {
        return EventBus.getInstance();
    }
}
