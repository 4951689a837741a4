package app.device.touch.player.params;

import app.device.touch.player.model.TFPlayInfo;

/** Playback parameters built by the screens. */
public class PlayParams extends TFPlayInfo {
}
