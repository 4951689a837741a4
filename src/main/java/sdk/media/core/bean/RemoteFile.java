/*
 * An immutable record of one remote recording: each field is set once in the constructor and only
 * read afterwards. For example, startTime 100 and endTime 160 give a 60-second file.
 */
package sdk.media.core.bean;

import java.io.Serializable;

/** TF卡上的一个录像文件，起止时间为秒 */
public class RemoteFile implements Serializable {

    private String fileName;
    private long startTime;
    private long endTime;
    private long size;

    public RemoteFile(String fileName, long startTime, long endTime, long size) {
        this.fileName = fileName;
        this.startTime = startTime;
        this.endTime = endTime;
        this.size = size;
    }

    public String getFileName() { return fileName; }

    public long getStartTime() { return startTime; }

    public long getEndTime() { return endTime; }

    public long getSize() { return size; }
}
