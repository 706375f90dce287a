/*
 * Replacement for the SmartFox client library's ExtensionRequest (not served by any registry here).
 */
package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.SFSObject;

import sfs2x.client.entities.Room;

public class ExtensionRequest extends BaseRequest {

	public ExtensionRequest(String cmd, SFSObject params, Room room) {
		super("extension", cmd, params, idOf(room));
	}

	public ExtensionRequest(String cmd, SFSObject params) {
		this(cmd, params, null);
	}
}
