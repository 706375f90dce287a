/*
 * Replacement for the SmartFox client library's Room (not served by any registry here).
 */
package sfs2x.client.entities;

import java.util.List;

public interface Room {

	int getId();

	String getName();

	String getGroupId();

	List<User> getUserList();
}
