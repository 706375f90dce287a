/*
 * Replacement for the SmartFox client library's BaseRequest (not served by any registry here): the
 * request as the message that the stand-in server reads, its name and then its values.
 */
package sfs2x.client.requests;

import sfs2x.client.entities.Room;

public class BaseRequest {

	private final Object[] message;

	protected BaseRequest(Object... message) {
		this.message = message;
	}

	/** A null room stands for the last joined room where the server takes one. */
	protected static Integer idOf(Room room) {
		return room == null ? null : room.getId();
	}

	public Object[] getMessage() {
		return message;
	}
}
