/*
 * Common Serializable parent for the model beans, with a fixed serialVersionUID.
 */
package app.device.model;

import java.io.Serializable;

public class BaseBean implements Serializable {
	private static final long serialVersionUID = 1L;
}
