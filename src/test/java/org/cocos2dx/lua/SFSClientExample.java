/*
 * Drives SFSClient through one whole session in order: connect, log in, join a room, query room
 * and user state, chat, an extension call, leave and disconnect. It prints results rather than
 * asserting them. After each request, next blocks on ShadowSFSClient's event queue until an event
 * of that type arrives, and fails after five seconds, so one step never starts before the last one
 * has been answered. No server is started here, so one must already be listening at the chosen
 * host and port.
 */
package org.cocos2dx.lua;

import static org.cocos2dx.lua.ShadowSFSClient.next;

import java.io.FileReader;
import java.io.Reader;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Plays the Lua layer against a running stand-in game server. Settings: sfs.host, sfs.port,
 * sfs.user and sfs.room, with the host and port of stubs/server.properties by default.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSFSClient.class)
public class SFSClientExample {

	@Test
	public void run() throws Exception {
		Properties server = new Properties();
		try (Reader reader = new FileReader("stubs/server.properties")) {
			server.load(reader);
		}
		String host = System.getProperty("sfs.host", "127.0.0.1");
		// Integer.getInteger falls back to the file's port when sfs.port is absent or not a
		// number, so -Dsfs.port=9934 gives 9934 and no flag gives the file's value.
		int port = Integer.getInteger("sfs.port", Integer.parseInt(server.getProperty("port")));
		int roomId = Integer.getInteger("sfs.room", 1);

		// The activity is set up before SFSClient.init, as SFSClientTest also does before every
		// test.
		Robolectric.buildActivity(AppActivity.class).setup();
		SFSClient.init();
		SFSClient.connect(host, port);
		next("connection");
		SFSClient.sendLoginRequest(System.getProperty("sfs.user", "alice"), "secret", "zone", 1);
		next("login");
		SFSClient.joinRoomById(roomId, "");
		next("roomJoin");
		System.out.println("getRoomId " + SFSClient.getRoomId());
		System.out.println("getJoinedRooms " + SFSClient.getJoinedRooms());
		System.out.println("getRoomNameById " + SFSClient.getRoomNameById(roomId));
		System.out.println("getRoomGroupId " + SFSClient.getRoomGroupId(roomId));
		System.out.println("getMyUserId " + SFSClient.getMyUserId());
		System.out.println("getPlayerSeatNum " + SFSClient.getPlayerSeatNum());
		System.out.println("getUserInfo " + SFSClient.getUserInfo(SFSClient.getMyUserId()));
		SFSClient.sendPublicMessage("hello", SFSClient.getRoomNameById(roomId));
		next("publicMessage");
		SFSClient.sendExtensionMessage("echo", "{\"level\":3,\"items\":[1,\"sword\"],\"pvp\":{\"on\":true}}");
		next("extensionResponse");
		// No event is awaited after leaving, so the disconnect may reach the server before the
		// leave has been reported back.
		SFSClient.leaveRoom(roomId);
		SFSClient.disconnectNet();
		next("connectionLost");
		// Called only after connectionLost has arrived, so the session has fully ended first.
		SFSClient.destroy();
	}
}
