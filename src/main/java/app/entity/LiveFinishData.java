package app.entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The statistics of a finished live broadcast, handed to its summary screen.
 */
public class LiveFinishData implements Serializable {

    public HashMap<String, Object> map;

    public Map<String, Object> getMap() {
        return map;
    }

    /** Keeps a copy, so the extra stays serializable. */
    public void setMap(Map<String, Object> map) {
        this.map = map == null ? null : new HashMap<>(map);
    }
}
