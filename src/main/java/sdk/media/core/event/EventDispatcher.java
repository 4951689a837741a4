/*
 * Holds only the listener interface that EventBus registers and calls on the main thread.
 */
package sdk.media.core.event;

import sdk.media.core.model.EventMessage;

/** 事件分发：监听者接口 */
public class EventDispatcher {

    public interface EventListener {
        void onEventMessage(EventMessage event);
    }
}
