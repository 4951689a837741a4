package modules.app.core.widget.player.channel;

import modules.app.core.widget.player.model.DeviceVideo;

/** One channel of a multi-channel (NVR) device and whether it is playing. */
public class PlayItem extends DeviceVideo {

    private boolean isPlay;

    public boolean isPlay() { return isPlay; }

    public void setIsPlay(boolean isPlay) { this.isPlay = isPlay; }
}
