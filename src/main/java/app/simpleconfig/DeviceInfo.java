package app.simpleconfig;

import java.io.Serializable;

public class DeviceInfo implements Serializable {
    private String MAC_ADD; // MAC地址
    private String IP; // IP地址
    private String UUID; // UUID地址

    /**
     * 获取设备的MAC地址
     * @return MAC地址
     */
    public String getMAC_ADD() {
        return MAC_ADD;
    }

    /**
     * 获取IP地址
     * @return IP地址
     */
    public String getIP() { return IP; }

    /**
     * 获取UUID
     * @return UUID
     */
    public String getUUID() {
        return UUID;
    }

    /**
     * 设置MAC地址
     * @param MAC_ADD MAC地址
     */
    public void setMAC_ADD(String MAC_ADD) {
        this.MAC_ADD = MAC_ADD;
    }

    /**
     * 设置IP地址
     * @param IP IP地址
     */
    public void setIP(String IP) { this.IP = IP; }

    /**
     * 设置UUID
     * @param UUID UUID
     */
    public void setUUID(String UUID) {
        this.UUID = UUID;
    }


    /**
     * 获取HashCode
     */
    @Override
    public int hashCode() {
        // A constant keeps hashCode consistent with equals, which compares only the MAC; the
        // HashSet de-duplication in SimpleConfigManager relies on this pairing.
        return 1;
    }

    /**
     * 比较是否为同一个设备
     * @param obj 另一个设备
     * @return 比较结果
     */
    @Override
    public boolean equals(Object obj) {

        if (this == obj) {


            return true;
        }
        if (obj == null) {


            return false;
        }
        // Requires the exact class, so a subclass instance is never equal.
        if (DeviceInfo.class != obj.getClass()) {


            return false;
        }

        DeviceInfo student = (DeviceInfo) obj;


        // IP and UUID are ignored; a null MAC on this side throws.
        return this.getMAC_ADD().equals(student.getMAC_ADD());
    }
}
