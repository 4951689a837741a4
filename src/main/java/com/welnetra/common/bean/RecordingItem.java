package com.welnetra.common.bean;

/**
 * A voice recording: the file (local path or URL) and its length in seconds. The two voice
 * screens call the path and length by different names; both act on the same fields.
 */
public class RecordingItem {

    public String filePath;

    public int length;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getPath() {
        return filePath;
    }

    public void setPath(String path) {
        this.filePath = path;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setDuration(int duration) {
        this.length = duration;
    }
}
