/*
 * Holds one sensor log record as strings and turns it into numbers. getLogHours maps an HHMM time
 * onto a scale of quarter-days. getDeviation scores how far one chosen reading lies from a base
 * value.
 */
package app.device.touch;

import app.frame.common.annotation.FieldName;

public class SensorData {
    @FieldName("sensor_pm25")
    public String pm25;
    @FieldName("sensor_co2")
    public String co2;
    @FieldName("sensor_hcho")
    public String hcho;
    @FieldName("sensor_voc")
    public String voc;
    @FieldName("sensor_t")
    public String temperature;
    @FieldName("sensor_h")
    public String humidity;

    @FieldName("log_x")
    public String logTime;

    public float getLogHours() {
        // logTime must start with four digits. "1330" gives 13 + 30/60 = 13.5 hours, divided by 4
        // to 3.375. Shorter or non-numeric text throws.
        String sHours = logTime.substring(0, 2);
        String sMinute = logTime.substring(2, 4);
        int h = Integer.valueOf(sHours);
        int m = Integer.valueOf(sMinute);
        float hours = h + m / 60f;
        return hours / 4f;
    }

    public float getDeviation(float maxDeviation, int maxScore, int base, AirIndicator airIndicator) {
        float deviation = 0;
        float diff = 0;
        if (AirIndicator.PM25 == airIndicator) {
            diff = Integer.valueOf(pm25);
        } else if (AirIndicator.CO2 == airIndicator) {
            diff = Integer.valueOf(co2);
        } else if (AirIndicator.HCHO == airIndicator) {
            diff = Integer.valueOf(hcho) / airIndicator.getUnitOffset();
        } else if (AirIndicator.TVOC == airIndicator) {
            diff = Integer.valueOf(voc) / airIndicator.getUnitOffset();
        } else if (AirIndicator.TEMPERA == airIndicator) {
            diff = Integer.valueOf(temperature);
        } else if (AirIndicator.HUMID == airIndicator) {
            diff = Integer.valueOf(humidity);
        } else {
            diff = Integer.valueOf(pm25);
        }
        // Example: PM25 "75", base 35, maxDeviation 100 and maxScore 10 give 40 / 10 = 4. Readings
        // must be whole-number strings, since Integer.valueOf rejects decimals. A null indicator
        // falls back to PM2.5.
        deviation = Math.abs(diff - base) / (maxDeviation / maxScore);
        return deviation;
    }

    public String getHcho() {
        return hcho;
    }
}
