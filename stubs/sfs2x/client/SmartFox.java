/*
 * Replacement for the SmartFox 2X client library's SmartFox class (not served by any registry
 * here), talking to the stand-in server com.smartfoxserver.v2.SmartFoxServer by Java serialization
 * over TCP. A reader thread keeps my user, the rooms and their users up to date and fires the
 * events that have listeners. It is its own room and user manager.
 */
package sfs2x.client;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.smartfoxserver.v2.exceptions.SFSException;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.entities.Room;
import sfs2x.client.entities.SFSRoom;
import sfs2x.client.entities.SFSUser;
import sfs2x.client.entities.User;
import sfs2x.client.entities.managers.IRoomManager;
import sfs2x.client.entities.managers.IUserManager;
import sfs2x.client.requests.BaseRequest;

public class SmartFox implements IRoomManager, IUserManager {

	private final Map<String, List<IEventListener>> listeners = new ConcurrentHashMap<>();
	private final Map<Integer, SFSRoom> rooms = new ConcurrentSkipListMap<>();
	private final Map<Integer, SFSUser> users = new ConcurrentSkipListMap<>();
	private volatile SFSUser mySelf;
	private volatile Socket socket;
	private volatile String lostReason;
	private ObjectOutputStream out;

	/**
	 * The debug flag is ignored in this stub; in the SmartFox client library it turns on debug
	 * logging.
	 */
	public SmartFox(boolean debug) {
	}

	/**
	 * Empty body in this stub, whereas the library switches its debug logging on or off here.
	 */
	public void setDebug(boolean debug) {
	}

	public void addEventListener(String type, IEventListener listener) {
		listeners.computeIfAbsent(type, key -> new CopyOnWriteArrayList<>()).add(listener);
	}

	public void removeAllEventListeners() {
		listeners.clear();
	}

	/**
	 * Connects synchronously and fires the connection event on the calling thread before the
	 * reader starts; the library's connect returns at once and reports the result later as an
	 * event.
	 */
	public void connect(String host, int port) {
		try {
			socket = new Socket(host, port);
			out = new ObjectOutputStream(socket.getOutputStream());
			out.flush();
			ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
			lostReason = "unknown";
			fire("connection", Map.of("success", true));
			new Thread(() -> read(in)).start();
		} catch (IOException e) {
			fire("connection", Map.of("success", false));
		}
	}

	public boolean isConnected() {
		return socket != null && !socket.isClosed();
	}

	public void disconnect() {
		if (isConnected()) {
			lostReason = "manual";
			close();
		}
	}

	private void close() {
		try {
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public synchronized void send(BaseRequest request) {
		try {
			out.writeObject(request.getMessage());
			out.reset();
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void read(ObjectInputStream in) {
		try {
			while (true) {
				receive((Object[]) in.readObject());
			}
		} catch (IOException | ClassNotFoundException e) {
			close();
			fire("connectionLost", Map.of("reason", lostReason));
		}
	}

	@SuppressWarnings("unchecked")
	private void receive(Object[] m) {
		String type = (String) m[0];
		Map<String, Object> args = new LinkedHashMap<>();
		SFSRoom room = m[1] instanceof Integer ? rooms.get(m[1]) : null;
		SFSUser user;
		switch (type) {
		case "login":
			mySelf = userOf((Object[]) m[1], true);
			for (Object[] r : (List<Object[]>) m[3]) {
				rooms.put((Integer) r[0], new SFSRoom((Integer) r[0], (String) r[1], (String) r[2]));
			}
			args.put("user", mySelf);
			args.put("zone", m[2]);
			args.put("data", m[4]);
			break;
		case "roomJoin":
			room.getUserList().clear();
			for (Object[] u : (List<Object[]>) m[2]) {
				room.getUserList().add(userOf(u, false));
			}
			args.put("room", room);
			break;
		case "userEnterRoom":
			user = userOf((Object[]) m[2], false);
			room.getUserList().add(user);
			args.put("user", user);
			args.put("room", room);
			break;
		case "userExitRoom":
			user = users.get(m[2]);
			room.getUserList().remove(user);
			args.put("user", user);
			args.put("room", room);
			break;
		case "publicMessage":
			args.put("sender", userOf((Object[]) m[2], false));
			args.put("message", m[3]);
			args.put("room", room);
			break;
		case "privateMessage":
			args.put("sender", userOf((Object[]) m[1], false));
			args.put("message", m[2]);
			break;
		case "extensionResponse":
			args.put("cmd", m[1]);
			args.put("params", m[2]);
			if (m[3] != null) {
				args.put("sourceRoom", m[3]);
			}
			break;
		default:
			args.put("errorMessage", m[1]);
		}
		fire(type, args);
	}

	/** Finds or adds the user that the server describes as {id, name, player id, variables}. */
	@SuppressWarnings("unchecked")
	private SFSUser userOf(Object[] u, boolean itMe) {
		SFSUser user = users.computeIfAbsent((Integer) u[0], id -> new SFSUser(id, (String) u[1], itMe));
		user.update((Integer) u[2], (Map<String, Object>) u[3]);
		return user;
	}

	private void fire(String type, Map<String, Object> args) {
		for (IEventListener listener : listeners.getOrDefault(type, List.of())) {
			try {
				listener.dispatch(new BaseEvent(type, args));
			} catch (SFSException e) {
				e.printStackTrace();
			}
		}
	}

	public User getMySelf() {
		return mySelf;
	}

	public IRoomManager getRoomManager() {
		return this;
	}

	public IUserManager getUserManager() {
		return this;
	}

	public Room getRoomById(int id) {
		return rooms.get(id);
	}

	public Room getRoomByName(String name) {
		for (SFSRoom room : rooms.values()) {
			if (room.getName().equals(name)) {
				return room;
			}
		}
		return null;
	}

	public boolean containsRoom(int id) {
		return rooms.containsKey(id);
	}

	/** The rooms whose users include me. */
	public List<Room> getJoinedRooms() {
		return getUserRooms(mySelf);
	}

	public List<Room> getUserRooms(User user) {
		List<Room> userRooms = new ArrayList<>();
		for (SFSRoom room : rooms.values()) {
			if (room.getUserList().contains(user)) {
				userRooms.add(room);
			}
		}
		return userRooms;
	}

	public void removeJoinedRoom(Room room) {
		room.getUserList().remove(mySelf);
	}

	public User getUserById(int id) {
		return users.get(id);
	}

	public List<User> getUserList() {
		return new ArrayList<>(users.values());
	}
}
