/*
 * Replacement for the SmartFox client library's SFSDataWrapper (not served by any registry here):
 * one value of an SFSObject.
 */
package com.smartfoxserver.v2.entities.data;

import java.io.Serializable;

public class SFSDataWrapper implements Serializable {

	private final Object object;

	public SFSDataWrapper(Object object) {
		this.object = object;
	}

	public Object getObject() {
		return object;
	}
}
