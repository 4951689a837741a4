package app.device.util;

import android.Manifest;

import com.welnetra.common.R;

/**
 * Fixed lists the scene and settings screens share: the scene icons (a scene's "icon" field is
 * an index into them), the preset room names, the doorbell reminder choices and the storage
 * permissions.
 */
public class PermissionConstants {

    /** Indexed by a scene's "icon" value, "0" to "11", as on the home screen's scene strip. */
    public static final int[] SCENE_ICONS = new int[]{
            R.drawable.list_scenario_athome_b, R.drawable.list_scenario_outhome_b,
            R.drawable.list_scenario_getup_b, R.drawable.list_scenario_gotobed_b,
            R.drawable.list_scenario_recreation_b, R.drawable.list_scenario_drink_b,
            R.drawable.list_scenario_trip_b, R.drawable.list_scenario_av_b,
            R.drawable.list_scenario_gotobed_b, R.drawable.list_scenario_av_b,
            R.drawable.list_scenario_outhome_b, R.drawable.list_scenario_av_b};

    /** The icon picker's grid; the picked position is the scene's icon index. */
    public static final int[] ICONS = SCENE_ICONS;

    /** The one-click scene rows. */
    public static final int[] ITEM_TYPES = SCENE_ICONS;

    public static final String[] DEFAULT_GROUP_NAMES = new String[]{"客厅", "主卧", "次卧", "厨房", "书房", "餐厅", "阳台", "儿童房"};

    /** bell_push 0, 1 and 2, in that order. */
    public static final String[] defaultItems = new String[]{"不提醒", "接收消息提醒", "接收电话呼叫"};

    public static final String[] REQUIRED_PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
}
