/*
 * Enumerates six air-quality readings. Each one carries a display name, a unit label built from
 * the air_unit string resource, a divisor for raw values and a pattern string. Names and units are
 * resolved from BaseContext.instance when the enum class first initialises, so that instance must
 * be set before any constant is touched. The setters change the single shared constant, so every
 * user of that constant sees the edit.
 */
package app.device.touch;

import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;

public enum AirIndicator {
    PM25("PM2.5", BaseContext.instance.getString(R.string.air_unit, "μg/m³"), 1, "000"),
    CO2("CO2", BaseContext.instance.getString(R.string.air_unit, "ppm"), 1, "0000"),
    HCHO("HCHO", BaseContext.instance.getString(R.string.air_unit, "mg/m³"), 1000, "0.00"),
    TVOC("TVOC", BaseContext.instance.getString(R.string.air_unit, "mg/m³"), 1000, "0.00"),
    TEMPERA(BaseContext.instance.getString(R.string.temperature), BaseContext.instance.getString(R.string.air_unit, "℃"), 1, "-00"),
    HUMID(BaseContext.instance.getString(R.string.humidity), BaseContext.instance.getString(R.string.air_unit, "%"), 1, "000");
    private String typeName;
    private String typeUnit;
    /**
     * Divisor applied to raw integer readings. It is 1000 for HCHO and TVOC, so a raw 35 becomes
     * 0.035, and 1 for the others.
     */
    private float unitOffset;
    private String dataType;

    AirIndicator(String typeName, String typeUnit, float unitOffset, String dataType) {
        this.typeName = typeName;
        this.typeUnit = typeUnit;
        this.unitOffset = unitOffset;
        this.dataType = dataType;
    }

    public String getDataType() {
        return dataType;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getTypeUnit() {
        return typeUnit;
    }

    public float getUnitOffset() {
        return unitOffset;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public void setTypeUnit(String typeUnit) {
        this.typeUnit = typeUnit;
    }

    public void setUnitOffset(float unitOffset) {
        this.unitOffset = unitOffset;
    }
}
