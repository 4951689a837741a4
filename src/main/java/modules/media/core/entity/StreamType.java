/*
 * An immutable choice of video stream plus a video-only flag, built only through the static
 * factories. fromBoolean and createLive pick main (0) or sub (1) video with videoOnly false.
 * create always picks main video and takes videoOnly as given. The audio stream is always the
 * constant AUDIO, whichever factory was used.
 */
package modules.media.core.entity;

/** 请求的码流：视频流（主/子码流）、音频流，以及是否只要视频 */
public class StreamType {

    public static final int MAIN_VIDEO = 0;
    public static final int SUB_VIDEO = 1;
    public static final int AUDIO = 2;

    private final int videoStream;
    private final boolean videoOnly;

    private StreamType(int videoStream, boolean videoOnly) {
        this.videoStream = videoStream;
        this.videoOnly = videoOnly;
    }

    public static StreamType fromBoolean(boolean isMain) {
        return new StreamType(isMain ? MAIN_VIDEO : SUB_VIDEO, false);
    }

    public static StreamType createLive(boolean isMain) {
        return fromBoolean(isMain);
    }

    public static StreamType create(boolean videoOnly) {
        return new StreamType(MAIN_VIDEO, videoOnly);
    }

    public int getVideoStream() { return videoStream; }

    public int getAudioStream() { return AUDIO; }

    public boolean isVideoOnly() { return videoOnly; }
}
