/*
 * Replacement for the SmartFox client library's LeaveRoomRequest (not served by any registry here).
 */
package sfs2x.client.requests;

import sfs2x.client.entities.Room;

public class LeaveRoomRequest extends BaseRequest {

	public LeaveRoomRequest(Room room) {
		super("leave", idOf(room));
	}
}
