/*
 * Replacement for the SmartFox client library's SFSRoom (not served by any registry here): a room
 * from the server's list, its users as far as they are known.
 */
package sfs2x.client.entities;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SFSRoom implements Room {

	private final int id;
	private final String name;
	private final String groupId;
	private final List<User> users = new CopyOnWriteArrayList<>();

	public SFSRoom(int id, String name, String groupId) {
		this.id = id;
		this.name = name;
		this.groupId = groupId;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getGroupId() {
		return groupId;
	}

	public List<User> getUserList() {
		return users;
	}
}
