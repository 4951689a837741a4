package lib.app.core.model;

import java.io.Serializable;

import app.frame.common.annotation.JsonField;

/**
 * One alarm clock of a device, as the alarm list returns it.
 */
public class AlarmBean implements Serializable {
    @JsonField("id")
    public String id;
    @JsonField("time")
    public String time;
    @JsonField("week")
    public String week;
    @JsonField("status")
    public String status;
}
