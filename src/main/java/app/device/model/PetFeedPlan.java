package app.device.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One feeding plan row, handed to the plan editor as an intent extra.
 */
public class PetFeedPlan implements Serializable {

    public HashMap<String, Object> map;

    public Map<String, Object> getMap() {
        return map;
    }

    /** Keeps a copy, so the extra stays serializable whatever map the list row holds. */
    public void setMap(Map<String, Object> map) {
        this.map = map == null ? null : new HashMap<>(map);
    }
}
