/*
 * Replacement for the SmartFox client library's UserVariable (not served by any registry here).
 */
package sfs2x.client.entities.variables;

public class UserVariable {

	private final String name;
	private final Object value;

	public UserVariable(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

	public String getStringValue() {
		return (String) value;
	}

	public int getIntValue() {
		return (Integer) value;
	}
}
