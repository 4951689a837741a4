/*
 * Callbacks for a selected device item and for closing.
 */
package app.device.listener;

import app.device.model.DeviceItem;

public interface ActionListener {

    void onSelected(DeviceItem event);

    void onClose();
}
