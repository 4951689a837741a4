package app.frame.core.net;

import java.util.HashMap;
import java.util.Map;

import lib.framework.core.data.NetResultType;

/**
 * One reply or event of the app: a server reply (resultMap is its JSON object, resultString its text)
 * or an event posted on the app's bus, both keyed by taskId.
 */
public class ApiResponse<T> {
    private String taskId;
    private Map<String, Object> resultMap = new HashMap<>();
    private String resultString;
    private NetResultType netResultType = NetResultType.NET_CONNECT_SUCCESS;
    private String cacheKey;
    private long saveDate;

    public String getTaskId() { return taskId; }

    public void setTaskId(String taskId) { this.taskId = taskId; }

    public Map<String, Object> getResultMap() { return resultMap; }

    public void setResultMap(Map<String, Object> resultMap) {
        this.resultMap = resultMap == null ? new HashMap<>() : resultMap;
    }

    public String getResultString() { return resultString; }

    public void setResultString(String resultString) { this.resultString = resultString; }

    public NetResultType getNetResultType() { return netResultType; }

    public void setNetResultType(NetResultType netResultType) { this.netResultType = netResultType; }

    public String getCacheKey() { return cacheKey; }

    public void setCachKey(String cacheKey) { this.cacheKey = cacheKey; }

    public long getSaveDate() { return saveDate; }

    public void setSaveDate(long saveDate) { this.saveDate = saveDate; }
}
