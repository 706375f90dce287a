/*
 * Replacement for the SmartFox client library's JoinRoomRequest (not served by any registry here).
 * Without a room to leave, the server takes the last joined room.
 */
package sfs2x.client.requests;

public class JoinRoomRequest extends BaseRequest {

	public JoinRoomRequest(int roomId, String pass, Integer roomIdToLeave, boolean asSpectator) {
		super("join", roomId, roomIdToLeave, asSpectator);
	}

	public JoinRoomRequest(int roomId, String pass) {
		this(roomId, pass, null, false);
	}
}
