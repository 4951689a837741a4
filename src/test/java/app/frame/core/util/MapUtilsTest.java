/*
 * Checks that MapUtils getters return "" or empty collections instead of null for a missing key, a
 * null map or a value of the wrong type, and that getBeanList turns a reply's rows into beans by
 * filling public fields from the keys their JsonField annotations name.
 */
package app.frame.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.frame.common.annotation.JsonField;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;

/** MapUtils on missing and mistyped values, and beans made from a reply's rows. */
public class MapUtilsTest {

    /**
     * Target bean for getBeanList: each JsonField names the row key for its field, and the
     * unannotated field shows that a key matching only the field name is not copied.
     */
    public static class Row {
        @JsonField("device_id") public String id;
        @JsonField("online") public int online;
        @JsonField("start") public long start;
        public String untouched = "kept";
    }

    @Test
    public void missingValuesComeBackEmptyNotNull() {
        Map<String, Object> map = new HashMap<>();
        assertEquals("", MapUtils.getString(map, "token"));
        assertEquals("", MapUtils.getString(null, "token"));
        assertTrue(MapUtils.getList(map, "data").isEmpty());
        assertTrue(MapUtils.getMap(map, "data").isEmpty());
        assertTrue(MapUtils.getBeanList(map, "data", Row.class).isEmpty());
    }

    @Test
    public void mistypedValuesAreConverted() {
        Map<String, Object> map = new HashMap<>();
        map.put("code", 200);
        map.put("data", "not a list");
        // A list of numbers is neither a map nor a list of maps, so getMap and getMapList both
        // give empty results for it.
        map.put("info", Arrays.asList(1, 2));
        assertEquals("200", MapUtils.getString(map, "code"));
        assertTrue(MapUtils.getList(map, "data").isEmpty());
        assertTrue(MapUtils.getMap(map, "info").isEmpty());
        assertTrue(MapUtils.getMapList(map, "info").isEmpty());
    }

    @Test
    public void rowsBecomeBeansByTheirAnnotatedKeys() {
        Map<String, Object> row = new HashMap<>();
        // Each value differs in type from its field: 77 becomes "77", the string "1" becomes the
        // int 1, and the int becomes a long.
        row.put("device_id", 77);
        row.put("online", "1");
        row.put("start", 1700000000);
        row.put("untouched", "changed");
        // The non-map "junk" element yields no bean, which is why two rows give one bean.
        List<Object> rows = new ArrayList<>(Arrays.asList(row, "junk"));
        Map<String, Object> reply = new HashMap<>();
        reply.put("data", rows);

        List<Row> beans = MapUtils.getBeanList(reply, "data", Row.class);
        assertEquals(1, beans.size());
        assertEquals("77", beans.get(0).id);
        assertEquals(1, beans.get(0).online);
        assertEquals(1700000000L, beans.get(0).start);
        assertEquals("kept", beans.get(0).untouched);
    }
}
