package app.device.common.model;

import java.io.Serializable;

import app.frame.common.annotation.JsonField;

/**
 * One voice message of a device's message list (recorded audio, video or text), handed to the
 * editor as an intent extra. The keys are those of the list reply and of editVoiceMessage.
 */
public class VoiceItem implements Serializable {
    @JsonField("id")
    public String id;
    /** 1 recorded audio, 2 video, else text. */
    @JsonField("msg_type")
    public int msgType;
    @JsonField("play_url")
    public String playUrl;
    @JsonField("lock_user_id")
    public int lockUserId;
    @JsonField("nickname")
    public String lockUserName;
    @JsonField("switch")
    public String status;
    /** 0 at a time of day (wakeTime), 2 on a date (sDate, in seconds). */
    @JsonField("type")
    public int type;
    @JsonField("trigger_time")
    public String wakeTime;
    @JsonField("date")
    public String sDate;
    @JsonField("title")
    public String titleName;
    @JsonField("repeat")
    public String replay;
    /** The repeat days as the list gives them, day indexes with Sunday 0, e.g. ["1","3"]. */
    @JsonField("repeat_weeks")
    public String repeatWeeks;
    @JsonField("recording_time")
    public String duration;
    @JsonField("content")
    public String content;

    public String getId() { return id; }
    public int getMsgType() { return msgType; }
    public String getPlayUrl() { return playUrl; }
    public int getLockUserId() { return lockUserId; }
    public String getLockUserName() { return lockUserName; }
    public String getStatus() { return status; }
    public int getType() { return type; }
    public String getWakeTime() { return wakeTime; }
    public String getsDate() { return sDate; }
    public String getTitleName() { return titleName; }
    public String getReplay() { return replay; }
    public String getRepeatWeeks() { return repeatWeeks; }
    public String getDuration() { return duration; }
    public String getContent() { return content; }
}
