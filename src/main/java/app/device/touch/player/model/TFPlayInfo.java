package app.device.touch.player.model;

import modules.app.core.widget.player.model.DeviceVideo;

/** P2P live or TF-card playback parameters. */
public class TFPlayInfo extends DeviceVideo {
}
