/*
 * Mutable box for one String, read or written through value or its accessors.
 */
package app.device.model;

public class StringHolder  {
	public String  value;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
