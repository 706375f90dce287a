/*
 * Replacement for the SmartFox client library's IUserManager (not served by any registry here).
 */
package sfs2x.client.entities.managers;

import java.util.List;

import sfs2x.client.entities.User;

public interface IUserManager {

	User getUserById(int id);

	List<User> getUserList();
}
