/*
 * Replacement for the SmartFox client library's IRoomManager (not served by any registry here).
 */
package sfs2x.client.entities.managers;

import java.util.List;

import sfs2x.client.entities.Room;
import sfs2x.client.entities.User;

public interface IRoomManager {

	Room getRoomById(int id);

	Room getRoomByName(String name);

	List<Room> getUserRooms(User user);

	boolean containsRoom(int id);
}
