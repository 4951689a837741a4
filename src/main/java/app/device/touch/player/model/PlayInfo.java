/*
 * Holds URL playback settings in plain getters and setters, with no checks on any field.
 * Everything except the play type starts out null or zero.
 */
package app.device.touch.player.model;

import com.galsania.avlib.basemedia.MediaControl;

/** URL (RTMP / cloud) playback: address, type and the clip's name. */
public class PlayInfo {

    private String url;
    /**
     * Defaults to the replay type, so a PlayInfo whose type is never set plays as a replay.
     */
    private MediaControl.PlayType playType = MediaControl.PlayType.REPLAY_TYPE;
    private String videoName;
    private String cameraId;
    private int videoID;

    public String getUrl() { return url; }

    public void setUrl(String url) { this.url = url; }

    public MediaControl.PlayType getPlayType() { return playType; }

    public void setPlayType(MediaControl.PlayType playType) { this.playType = playType; }

    public String getVideoName() { return videoName; }

    public void setVideoName(String videoName) { this.videoName = videoName; }

    public String getCameraId() { return cameraId; }

    public void setCameraId(String cameraId) { this.cameraId = cameraId; }

    public int getVideoID() { return videoID; }

    public void setVideoID(int videoID) { this.videoID = videoID; }
}
