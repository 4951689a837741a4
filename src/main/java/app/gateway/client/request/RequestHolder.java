package app.gateway.client.request;

import lib.framework.core.util.Choice;

/**
 * Keeps the screen's request callback; clearing it stops replies from reaching a closed screen.
 */
public class RequestHolder {

    public Choice.OnDataReturnListener listener;

    public void setListener(Choice.OnDataReturnListener listener) {
        this.listener = listener;
    }

    public Choice.OnDataReturnListener getListener() {
        return listener;
    }
}
