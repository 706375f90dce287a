/*
 * Stand-in for the game server, SmartFoxServer with the game's own extension, which is not
 * rebuilt. It serves the replacement client in sfs2x.client on loopback: logs users in with the
 * profiles of a settings file (stubs/server.properties), keeps the rooms that file lists and their
 * users, relays chat, and answers each extension request with the same cmd and params.
 * Start it with: java -cp target/classes com.smartfoxserver.v2.SmartFoxServer stubs/server.properties
 */
package com.smartfoxserver.v2;

import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class SmartFoxServer implements Runnable {

	private final Properties settings;
	private final ServerSocket serverSocket;
	private final Map<Integer, Object[]> rooms = new TreeMap<>();
	private final Map<Integer, Map<Link, Integer>> roomPlayerIds = new HashMap<>();
	private final Map<Integer, Link> logins = new HashMap<>();
	private int lastUserId = 0;

	public static void main(String[] args) throws IOException {
		Properties settings = new Properties();
		try (Reader reader = new FileReader(args[0])) {
			settings.load(reader);
		}
		new SmartFoxServer(settings, Integer.parseInt(settings.getProperty("port"))).run();
	}

	/** Port 0 takes a free one. Rooms are read from "room.<id>=<name>,<group id>" settings. */
	public SmartFoxServer(Properties settings, int port) throws IOException {
		this.settings = settings;
		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		for (String key : settings.stringPropertyNames()) {
			if (key.startsWith("room.")) {
				Integer id = Integer.valueOf(key.substring(5));
				String[] room = settings.getProperty(key).split(",");
				rooms.put(id, new Object[] {id, room[0], room[1]});
				roomPlayerIds.put(id, new LinkedHashMap<>());
			}
		}
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	public void close() throws IOException {
		serverSocket.close();
	}

	@Override
	public void run() {
		try {
			while (true) {
				new Link(serverSocket.accept()).start();
			}
		} catch (IOException e) {
			// closed
		}
	}

	private synchronized void handle(Link link, Object[] m) {
		switch ((String) m[0]) {
		case "login":
			link.userId = ++lastUserId;
			link.name = (String) m[1];
			String prefix = "user." + link.name + ".";
			for (String key : settings.stringPropertyNames()) {
				if (key.startsWith(prefix)) {
					String value = settings.getProperty(key);
					link.variables.put(key.substring(prefix.length()), value.matches("-?\\d+") ? Integer.valueOf(value) : value);
				}
			}
			logins.put(link.userId, link);
			link.send("login", link.describe(), m[2], new ArrayList<>(rooms.values()), m[3]);
			break;
		case "join":
			Map<Link, Integer> playerIds = roomPlayerIds.get(m[1]);
			if (playerIds == null) {
				link.send("roomJoinError", "Room " + m[1] + " does not exist");
				break;
			}
			leave(link, roomOrLast(link, m[2]));
			int playerId = -1;
			if (!(Boolean) m[3]) {
				for (playerId = 1; playerIds.containsValue(playerId); playerId++) {
				}
			}
			playerIds.put(link, playerId);
			link.playerId = playerId;
			link.lastRoomId = (Integer) m[1];
			List<Object[]> users = new ArrayList<>();
			for (Link user : playerIds.keySet()) {
				users.add(user.describe());
				if (user != link) {
					user.send("userEnterRoom", m[1], link.describe());
				}
			}
			link.send("roomJoin", m[1], users);
			break;
		case "leave":
			leave(link, roomOrLast(link, m[1]));
			break;
		case "public":
			Integer roomId = roomOrLast(link, m[2]);
			for (Link user : roomPlayerIds.getOrDefault(roomId, Map.of()).keySet()) {
				user.send("publicMessage", roomId, link.describe(), m[1]);
			}
			break;
		case "private":
			Link recipient = logins.get(m[2]);
			if (recipient != null) {
				recipient.send("privateMessage", link.describe(), m[1]);
				link.send("privateMessage", link.describe(), m[1]);
			}
			break;
		case "extension":
			link.send("extensionResponse", m[1], m[2], m[3]);
			break;
		}
	}

	/** A request that names no room means the user's last joined room. */
	private static Integer roomOrLast(Link link, Object roomId) {
		return roomId == null ? link.lastRoomId : (Integer) roomId;
	}

	/** Tells the room's users, the leaving one included, and takes it out of the room. */
	private void leave(Link link, Integer roomId) {
		Map<Link, Integer> playerIds = roomPlayerIds.get(roomId);
		if (playerIds != null && playerIds.containsKey(link)) {
			for (Link user : playerIds.keySet()) {
				user.send("userExitRoom", roomId, link.userId);
			}
			playerIds.remove(link);
		}
	}

	private synchronized void closed(Link link) {
		for (Integer roomId : rooms.keySet()) {
			leave(link, roomId);
		}
		logins.remove(link.userId);
	}

	/** One client's connection and its logged-in user. */
	private class Link extends Thread {

		private final Socket socket;
		private final Map<String, Object> variables = new LinkedHashMap<>();
		private ObjectOutputStream out;
		private int userId;
		private String name;
		private int playerId = 0;
		private Integer lastRoomId;

		Link(Socket socket) {
			this.socket = socket;
		}

		/** The user as the client reads it: {id, name, player id, variables}. */
		Object[] describe() {
			return new Object[] {userId, name, playerId, variables};
		}

		void send(Object... message) {
			try {
				out.writeObject(message);
				out.reset();
				out.flush();
			} catch (IOException e) {
				// the link's own thread sees the closed connection
			}
		}

		@Override
		public void run() {
			try {
				out = new ObjectOutputStream(socket.getOutputStream());
				out.flush();
				ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
				while (true) {
					handle(this, (Object[]) in.readObject());
				}
			} catch (IOException | ClassNotFoundException e) {
				closed(this);
			}
		}
	}
}
