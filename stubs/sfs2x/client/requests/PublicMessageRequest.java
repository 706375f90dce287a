/*
 * Replacement for the SmartFox client library's PublicMessageRequest (not served by any registry here).
 */
package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.SFSObject;

import sfs2x.client.entities.Room;

public class PublicMessageRequest extends BaseRequest {

	public PublicMessageRequest(String message, SFSObject params, Room targetRoom) {
		super("public", message, idOf(targetRoom));
	}
}
