/*
 * Replacement for the SmartFox client library's User (not served by any registry here).
 */
package sfs2x.client.entities;

import java.util.List;

import sfs2x.client.entities.variables.UserVariable;

public interface User {

	int getId();

	int getPlayerId();

	List<UserVariable> getVariables();
}
