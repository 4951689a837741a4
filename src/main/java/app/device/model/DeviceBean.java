/*
 * Holds one device, or a child device under it. Most fields are parsed from JSON keys via
 * @JsonField, and some are set only in code, such as childDeviceId, cameraState, powerSwitch and
 * isSelected. Most members are plain accessors. The logic sits in a few derived readers: the id to
 * use for a device or child, online and mute flags read from string codes, a default code rate,
 * and the DeviceModel derived from typeId. typeId and deviceType are linked, since setTypeId and
 * getDeviceType both re-map the model from typeId.
 */
package app.device.model;

import android.text.TextUtils;

import app.frame.common.annotation.JsonField;

public class DeviceBean extends BaseBean {


    /**
     * 设备id
     */
    @JsonField("device_id")
    private String cameraId;
    /**
     * 设备名称
     */
    @JsonField("device_name")
    private String cameraName;
    /**
     * 设备状态
     */
    private String cameraState;
    /**
     * 设备图片
     */
    @JsonField("image")
    private String cameraImg;

    /**
     * 设备运行时间
     */
    @JsonField("linetime")
    private String cameraWorkTime;


    /**
     * 设备型号
     */
    @JsonField("device_type")
    private String typeId;

    /**
     * 使用时长
     */
    @JsonField("hours")
    private String hours;

    @JsonField("online")
    private String online;

    @JsonField("electricity_value")
    private String electricityValue;

    @JsonField("charging")
    private String charging;

    //子设备唯一标识
    private String childDeviceId;
    /**
     * Set only through setChildDeviceType; getDeviceType does not read it.
     */
    private DeviceModel childDeviceType; //当前子设备类型

    //场景名称
    @JsonField("scene_name")
    private String sceneName;
    //子模板
    @JsonField("sub_template")
    private String subTemplate;

    @JsonField("icon")
    private String icon;
    @JsonField("level")
    private int level;
    @JsonField("invite_uid")
    private String inviteUid;
    @JsonField("group_id")
    private String groupId;
    @JsonField("group_name")
    private String groupName;
    @JsonField("mac")
    private String mac;
    /**
     * Starts as A2 and keeps its last value whenever typeId matches no model. An unknown type
     * therefore reads as A2 or as the model matched last.
     */
    private DeviceModel deviceType = DeviceModel.A2;
    /**
     * The JSON key "camera" is stored as isOpen and returned unchanged by getIsOpen.
     */
    @JsonField("camera")
    private String isOpen;
    //场景id
    @JsonField("scene_id")
    private String sceneId;
    //站点id
    @JsonField("station_id")
    private String stationId;
    //网关id
    @JsonField("gateway_id")
    private String gatewayId;
    /**
     * getIsShare is true only for the exact string "1".
     */
    @JsonField("share")
    private String share;
    @JsonField("push_status")
    private String pushStatus;
    /**
     * getIsMute is true only for "2". setIsMute writes "2" or "1", while setSoundStatus stores any
     * value as text.
     */
    @JsonField("sound_status")
    private String soundStatus;
    private String status;

    @JsonField("no_read_alarm_count")
    private String noReadAlarmCount;
    /**
     * 权限
     */
    @JsonField("permission")
    private String permission;
    /**
     * Not mapped from JSON; set only through setPowerSwitch.
     */
    private int powerSwitch;


    /**
     * Not mapped from JSON; read by isSelected and set by setSelected.
     */
    private boolean isSelected;


    @JsonField("pic")
    private String pic;

    /**
     * 码率
     */
    @JsonField("coderate")
    private String codeRate;

    /**
     * Defaults to Intercom_16 and has no setter in this class.
     */
    private app.media.stream.audio.AudioConfig.SamplingFrequencyType audioSamplingFrequencyType = app.media.stream.audio.AudioConfig.SamplingFrequencyType.Intercom_16;



    /**
     * Fields keep their initial values: deviceType A2, audio type Intercom_16, and the rest null,
     * 0 or false.
     */
    public DeviceBean() {
    }

    public app.media.stream.audio.AudioConfig.SamplingFrequencyType getAudioSamplingFrequencyType() {
        return audioSamplingFrequencyType;
    }

    public String getCameraId() {
        return cameraId;
    }

    public String getCameraImg() {
        return cameraImg;
    }

    public String getCameraName() {
        return cameraName;
    }

    public String getCameraState() {
        return cameraState;
    }

    public String getCameraWorkTime() {
        return cameraWorkTime;
    }

    public String getCharging() {
        return charging;
    }

    public String getChildDeviceId() {
        return childDeviceId;
    }

    public DeviceModel getChildDeviceType() {
        return childDeviceType;
    }

    /**
     * Falls back to "320" when codeRate is null or empty, so callers never get an empty rate.
     */
    public String getCodeRate() {
        return TextUtils.isEmpty(codeRate)?"320":codeRate;
    }

    /**
     * 设备唯一标识
     */
    public String getDeviceOrChildId() {
        // A non-empty childDeviceId takes priority. When childDeviceId is null or empty, the
        // parent cameraId is returned; for example, child "" and camera "abc" gives "abc".
        if (TextUtils.isEmpty(childDeviceId)) {
            return cameraId;
        } else {
            return childDeviceId;
        }

    }

    /**
     * Re-derives the model from typeId on every call and caches it in deviceType. "Q1P" is checked
     * before the loop. Otherwise every DeviceModel whose tag equals typeId is taken without
     * breaking, so if tags repeat, the last one in declaration order wins. With no match, the
     * previous deviceType is kept.
     */
    public DeviceModel getDeviceType() {
        if ("Q1P".equals(typeId)) {
            deviceType = DeviceModel.Q1P;
        } else
            for (DeviceModel model : DeviceModel.values()) {
                if (model.getDeviceTAG().equals(typeId)) {
                    deviceType = model;
                }
            }

        return deviceType;
    }

    public String getElectricityValue() {
        return electricityValue;
    }

    public String getGatewayId() {
        return gatewayId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getHours() {
        return hours;
    }

    public String getIcon() {
        return icon;
    }

    public String getInviteUid() {
        return inviteUid;
    }

    public boolean getIsMute() {
        return "2".equals(this.soundStatus);
    }

    public String getIsOpen() {
        return isOpen;
    }

    public boolean getIsShare() {
        return "1".equals(this.share);
    }

    public int getLevel() {
        return level;
    }

    public String getMac() {
        return mac;
    }

    public String getNoReadAlarmCount() {
        return noReadAlarmCount;
    }

    public String getOnline() {
        return online;
    }

    public String getPermission() {
        return permission;
    }

    public String getPic() {
        return pic;
    }

    public int getPowerSwitch() {
        return powerSwitch;
    }

    public String getPushStatus() {
        return pushStatus;
    }

    public String getSceneId() {
        return sceneId;
    }

    public String getSceneName() {
        return sceneName;
    }

    public String getShare() {
        return share;
    }

    public String getSoundStatus() {
        return soundStatus;
    }

    public String getStationId() {
        return stationId;
    }

    public String getStatus() {
        return status;
    }

    public String getSubTemplate() {
        return subTemplate;
    }

    public String getTemplate() {
        return template;
    }

    @JsonField("template")
    private String template;

    public String getTypeId() {
        return this.typeId;
    }

    /**
     * Any value but "0" counts as online, so a null online field reads as online.
     */
    public boolean isOnLine() {
        return !"0".equals(this.online);
    }

    public boolean isSelected() {
        return this.isSelected;
    }

    /**
     * String concatenation turns the argument into text, so a null argument is stored as the
     * string "null" rather than null. The five-argument constructor writes the field without this
     * step.
     */
    public void setCameraId(String cameraId) {
        this.cameraId = "" + cameraId;
    }


    public void setCameraImg(String cameraImg) {
        this.cameraImg = cameraImg;
    }

    public void setCameraName(String cameraName) {
        this.cameraName = cameraName;
    }


    public void setCameraWorkTime(String cameraWorkTime) {
        this.cameraWorkTime = cameraWorkTime;
    }

    public void setCharging(String charging) {
        this.charging = charging;
    }

    public void setChildDeviceId(String childDeviceId) {
        this.childDeviceId = childDeviceId;
    }

    public void setChildDeviceType(DeviceModel childDeviceType) {
        this.childDeviceType = childDeviceType;
    }

    public void setCodeRate(String codeRate) {
        this.codeRate = codeRate;
    }

    public void setElectricityValue(String electricityValue) {
        this.electricityValue = electricityValue;
    }

    public void setGatewayId(String gatewayId) {
        this.gatewayId = gatewayId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setHours(String hours) {
        this.hours = hours;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setInviteUid(String inviteUid) {
        this.inviteUid = inviteUid;
    }

    /**
     * Writes "2" for muted and "1" otherwise, matching getIsMute.
     */
    public void setIsMute(boolean mute) {
        this.soundStatus = mute ? "2" : "1";
    }

    public void setIsOpen(String isOpen) {
        this.isOpen = isOpen;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setNoReadAlarmCount(String noReadAlarmCount) {
        this.noReadAlarmCount = noReadAlarmCount;
    }

    public void setOnline(String online) {
        this.online = online;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setPowerSwitch(int powerSwitch) {
        this.powerSwitch = powerSwitch;
    }

    public void setPushStatus(String pushStatus) {
        this.pushStatus = pushStatus;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public void setShare(String share) {
        this.share = share;
    }

    public void setSoundStatus(String soundStatus) {
        // Uses the same conversion as setCameraId: null is stored as "null", which getIsMute reads
        // as not muted.
        this.soundStatus = "" + soundStatus;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public void setSubTemplate(String subTemplate) {
        this.subTemplate = subTemplate;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    /**
     * Updates deviceType at once using the same rule as getDeviceType. An unmatched type leaves
     * the previous model in place, which is A2 on a new bean.
     */
    public void setTypeId(String typeId) {
        this.typeId = typeId;
        if ("Q1P".equals(typeId)) {
            deviceType = DeviceModel.Q1P;
        } else
            for (DeviceModel model : DeviceModel.values()) {
                if (model.getDeviceTAG().equals(typeId)) {
                    deviceType = model;
                }
            }

    }


    /**
     * Sets only the id, name, state, work time and image. cameraId is assigned directly, without
     * the string conversion done in setCameraId, and typeId stays null.
     */
    public DeviceBean(
            String cameraId,
            String cameraName,
            String cameraState,
            String cameraWorkTime,
            String cameraImg) {
        this.cameraId = cameraId;
        this.cameraName = cameraName;
        this.cameraState = cameraState;
        this.cameraWorkTime = cameraWorkTime;
        this.cameraImg = cameraImg;
    }
}
