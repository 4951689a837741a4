/*
 * Plain holder for one labelled value with a threshold and an enabled flag; all fields are public,
 * and only value and threshold have setters.
 */
package app.device.touch;

public class ValueItem {
    public boolean enabled;
    public String label;
    public float value;
    public float threshold;

    public ValueItem() {
    }

    public float getValue() {
        return value;
    }

    public float getThreshold() {
        return threshold;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public void setThreshold(float threshold) {
        this.threshold = threshold;
    }

    public String getLabel() {
        return label;
    }

    public boolean isEnabled() {
        return enabled;
    }

}
