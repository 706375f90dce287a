/*
 * Replacement for the SmartFox client library's PrivateMessageRequest (not served by any registry here).
 */
package sfs2x.client.requests;

public class PrivateMessageRequest extends BaseRequest {

	public PrivateMessageRequest(String message, int recipientId) {
		super("private", message, recipientId);
	}
}
