/*
 * Serializable wrapper for a list, or a map of lists of maps, so such data can go into a Bundle
 * through putSerializable. LinkageAdapter does this with the map.
 */
package app.device.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

public class LinkageData implements Serializable {
    private ArrayList<Map<String, Object>> list;
    private Map<String, ArrayList<Map<String, Object>>> map;


    public ArrayList<Map<String, Object>> getList() {
        return list;
    }

    public void setList(ArrayList<Map<String, Object>> list) {
        this.list = list;
    }
    public Map<String, ArrayList<Map<String, Object>>> getMap() {
        return map;
    }

    public void setMap( Map<String, ArrayList<Map<String, Object>>>  map) {
        this.map = map;
    }
}
