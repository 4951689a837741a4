/*
 * Holds one alarm statistics record mapped from the JSON keys start, end, storage, date and cnt,
 * with plain getters and setters.
 */
package app.device.model;

import app.frame.common.annotation.JsonField;

public class AlarmStat extends BaseBean {

    @JsonField("start")
    private long start;
    @JsonField("end")
    private long end;
    @JsonField("storage")
    private int storage;
    /**
     * The JSON "date" value is stored in a field named data and read through getData and setData.
     */
    @JsonField("date")
    private String data;
    /**
     * The "cnt" key is exposed under the name alarmCount.
     */
    @JsonField("cnt")
    private int alarmCount;

    public int getAlarmCount() {
        return alarmCount;
    }

    public String getData() {
        return data;
    }

    public long getEnd() {
        return end;
    }

    public long getStart() {
        return start;
    }

    public int getStorage() {
        return storage;
    }

    public void setAlarmCount(int alarmCount) {
        this.alarmCount = alarmCount;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public void setStorage(int storage) {
        this.storage = storage;
    }
}
