/*
 * Replacement for the SmartFox client library's LoginRequest (not served by any registry here).
 */
package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.SFSObject;

public class LoginRequest extends BaseRequest {

	public LoginRequest(String userName, String password, String zoneName, SFSObject params) {
		super("login", userName, zoneName, params);
	}
}
