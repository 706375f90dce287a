/*
 * Replacement for the SmartFox client library's SFSUser (not served by any registry here): a user
 * as the server last described it, with its player id and variables.
 */
package sfs2x.client.entities;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import sfs2x.client.entities.variables.UserVariable;

/**
 * Keeps a user's fixed id and name; update builds a new variable map before publishing it, so
 * readers never see it half filled.
 */
public class SFSUser implements User {

	private final int id;
	private final String name;
	private final boolean itMe;
	private volatile int playerId;
	private volatile Map<String, UserVariable> variables = new LinkedHashMap<>();

	public SFSUser(int id, String name, boolean itMe) {
		this.id = id;
		this.name = name;
		this.itMe = itMe;
	}

	public void update(int playerId, Map<String, Object> values) {
		Map<String, UserVariable> variables = new LinkedHashMap<>();
		for (Map.Entry<String, Object> value : values.entrySet()) {
			variables.put(value.getKey(), new UserVariable(value.getKey(), value.getValue()));
		}
		this.playerId = playerId;
		this.variables = variables;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isItMe() {
		return itMe;
	}

	public int getPlayerId() {
		return playerId;
	}

	public List<UserVariable> getVariables() {
		return new ArrayList<>(variables.values());
	}

	public UserVariable getVariable(String name) {
		return variables.get(name);
	}

	@Override
	public String toString() {
		return "[User: " + name + ", Id: " + id + "]";
	}
}
