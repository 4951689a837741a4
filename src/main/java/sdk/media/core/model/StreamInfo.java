/*
 * Immutable value: all three fields are set once in the constructor and only read afterwards.
 * playTime and duration are kept exactly as passed, with no check that playTime stays within
 * duration.
 */
package sdk.media.core.model;

import com.galsania.avlib.basemedia.MediaControl;

/** 播放进度（事件 330 的数据）：协议类型、已播放时间与总时长，单位毫秒 */
public class StreamInfo {

    private MediaControl.AgreementType agreementType;
    private long playTime;
    private long duration;

    public StreamInfo(MediaControl.AgreementType agreementType, long playTime, long duration) {
        this.agreementType = agreementType;
        this.playTime = playTime;
        this.duration = duration;
    }

    public MediaControl.AgreementType getAgreementType() { return agreementType; }

    public long getPlayTime() { return playTime; }

    public long getDuration() { return duration; }
}
