/*
 * Holds one scene or group parsed from JSON: icon, custom, sequence, name, id and device count. It
 * also carries two flags set only in code, isSelected and isAddItem. The constructors that take an
 * argument set either isAddItem or the name alone, leaving the other fields null, zero or false.
 */
package app.device.model;

import app.frame.common.annotation.JsonField;

public class SceneBean extends BaseBean {

    @JsonField("icon")
    private String icon;
    @JsonField("custom")
    private String custom;

    @JsonField("sequence")
    private String sequence;//场景顺序列表

    /**
     * The JSON "group_name" key fills sceneName, and "id" fills sceneId.
     */
    @JsonField("group_name")
    private String sceneName;
    @JsonField("id")
    private String sceneId;

    @JsonField("device_count")
    private int deviceCount;

    @JsonField("sub_devices")
    private SubDevice subDevices;

    /**
     * Not mapped from JSON; changed only by setSelected.
     */
    private boolean isSelected;
    /**
     * Not mapped from JSON; only the boolean constructor and setAddItem set it.
     */
    private boolean isAddItem;

    public SceneBean(boolean isAddItem) {
        this.isAddItem = isAddItem;
    }

    /**
     * Sets only the name; sceneId stays null and deviceCount stays 0.
     */
    public SceneBean(String sceneName) {
        this.sceneName = sceneName;
    }


    public SceneBean() {
    }

    public String getCustom() {
        return custom;
    }

    public int getDeviceCount() {
        return deviceCount;
    }

    public String getIcon() {
        return icon;
    }

    public String getSceneId() {
        return sceneId;
    }

    public String getSceneName() {
        return sceneName;
    }

    public String getSequence() {
        return sequence;
    }

    public SubDevice getSubDevices() {
        return subDevices;
    }

    public boolean isAddItem() {
        return isAddItem;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setAddItem(boolean addItem) {
        isAddItem = addItem;
    }

    public void setCustom(String custom) {
        this.custom = custom;
    }

    public void setDeviceCount(int deviceCount) {
        this.deviceCount = deviceCount;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public class SubDevice {
    }

    public void setSubDevices(SubDevice subDevice) {
    }
}
