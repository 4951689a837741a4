package app.device.model;

/**
 * What an ActionListener is told was selected; NetStateChangeReceiver hands it the new
 * NetworkType.
 */
public interface DeviceItem {
}
