/*
 * Checks SFSClient end to end against a SmartFoxServer run in the same process. The server is
 * started once for the class on a free loopback port, with the rooms and user profiles of
 * stubs/server.properties. Before each test the shared static events queue is cleared, the
 * activity is built and SFSClient.init runs; destroy runs after each test. Results reach
 * ShadowSFSClient as JSON strings, and next returns the first one of a given type, skipping
 * others. Where a test needs a second user, rival supplies it as a raw SmartFox client whose
 * events never enter that queue.
 */
package org.cocos2dx.lua;

import static org.cocos2dx.lua.ShadowSFSClient.events;
import static org.cocos2dx.lua.ShadowSFSClient.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.smartfoxserver.v2.SmartFoxServer;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.io.FileReader;
import java.io.Reader;
import java.net.ServerSocket;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import sfs2x.client.SmartFox;
import sfs2x.client.requests.JoinRoomRequest;
import sfs2x.client.requests.LoginRequest;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSFSClient.class)
public class SFSClientTest {

	/**
	 * One server serves every test in the class, so its user ids keep rising from test to test.
	 */
	private static SmartFoxServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		Properties settings = new Properties();
		try (Reader reader = new FileReader("stubs/server.properties")) {
			settings.load(reader);
		}
		// Port 0 lets the system pick a free port; tests read the actual one through getPort.
		server = new SmartFoxServer(settings, 0);
		// run loops on accept until close makes accept throw, so this thread ends only in
		// stopServer.
		new Thread(server).start();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.close();
	}

	@Before
	public void start() {
		// Cleared before init so that an event left over from an earlier test cannot satisfy a
		// later next.
		events.clear();
		Robolectric.buildActivity(AppActivity.class).setup();
		SFSClient.init();
	}

	@After
	public void stop() {
		SFSClient.destroy();
	}

	private static String login(String userName) throws Exception {
		SFSClient.connect("127.0.0.1", server.getPort());
		next("connection");
		// The trailing 7 comes back as the string "7" under serverId in the login event's data, as
		// loginCarriesUserZoneAndData asserts.
		SFSClient.sendLoginRequest(userName, "secret", "zone", 7);
		return next("login");
	}

	/** Waits until the server has handled every request sent before it. */
	private static void sync() throws Exception {
		// The server handles each connection's messages in order and echoes extension requests at
		// once, so this reply proves every earlier request was processed.
		SFSClient.sendExtensionMessage("sync", null);
		next("extensionResponse");
	}

	/** A second client, logged in and, for a room id above 0, joined there. */
	private static SmartFox rival(String userName, int roomId) throws Exception {
		// Used directly rather than through SFSClient, so its events go to its own listeners and
		// not to the shadow's queue.
		SmartFox rival = new SmartFox(false);
		CountDownLatch ready = new CountDownLatch(1);
		// Registered before connect so that the login or join event cannot fire before anyone is
		// listening.
		rival.addEventListener(roomId > 0 ? "roomJoin" : "login", event -> ready.countDown());
		rival.connect("127.0.0.1", server.getPort());
		rival.send(new LoginRequest(userName, null, "zone", SFSObject.newInstance()));
		if (roomId > 0) {
			rival.send(new JoinRoomRequest(roomId, ""));
		}
		assertTrue(ready.await(5, TimeUnit.SECONDS));
		return rival;
	}

	@Test
	public void destroyUndoesInit() throws Exception {
		SFSClient.connect("127.0.0.1", server.getPort());
		assertEquals("{\"success\":true}", next("connection"));
		SFSClient.destroy();
		assertFalse(SFSClient.isconnect());
		// Any event at all within 500 ms, including a connectionLost, fails the test, showing
		// destroy left nothing dispatching.
		assertNull(events.poll(500, TimeUnit.MILLISECONDS));
	}

	@Test
	public void connectionIsReportedAndLost() throws Exception {
		SFSClient.connect("127.0.0.1", server.getPort());
		assertEquals("{\"success\":true}", next("connection"));
		assertTrue(SFSClient.isconnect());
		SFSClient.disconnectNet();
		assertEquals("{\"reason\":\"manual\"}", next("connectionLost"));
		assertFalse(SFSClient.isconnect());

		int closedPort;
		// The socket is bound and closed again, so nothing listens on closedPort and the connect
		// below is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		SFSClient.connect("127.0.0.1", closedPort);
		assertEquals("{\"success\":false}", next("connection"));
		assertFalse(SFSClient.isconnect());
	}

	@Test
	public void loginCarriesUserZoneAndData() throws Exception {
		JSONObject login = new JSONObject(login("alice"));
		JSONObject user = login.getJSONObject("user");
		assertEquals("alice", user.getString("User"));
		assertEquals(SFSClient.getMyUserId(), user.getInt("Id"));
		assertTrue(user.getBoolean("isMe"));
		// "Alice" comes from the server's profile for alice, not from the login name.
		assertEquals("Alice", user.getString("nickname"));
		assertEquals("zone", login.getString("zone"));
		assertEquals("{\"pass\":\"secret\",\"serverId\":\"7\"}", login.getJSONObject("data").toString());
	}

	@Test
	public void loginWithoutNicknameDispatchesWhatCameBefore() throws Exception {
		// For dave the login event carries an empty JSON object.
		assertEquals("{}", login("dave"));
	}

	@Test
	public void roomsAreJoinedLeftAndQueried() throws Exception {
		login("alice");
		SFSClient.joinRoomById(1, "");
		assertEquals("{\"room\":{\"Room\":\"Lobby\",\"Id\":1,\"GroupId\":\"lobby\"}}", next("roomJoin"));
		assertEquals(1, SFSClient.getRoomId());
		assertEquals("Lobby", SFSClient.getJoinedRooms());
		assertTrue(SFSClient.checkRoomById(1));
		assertEquals("Lobby", SFSClient.getRoomNameById(1));
		assertEquals("lobby", SFSClient.getSFSRoomGroupId("Lobby"));
		assertEquals("lobby", SFSClient.getRoomGroupId(1));
		// With alice alone in Lobby this gives 1; in playersAreFoundAgainstARival, with the rival
		// also present, the same call gives 0.
		assertEquals(1, SFSClient.getRoomUserList(1));

		// With these arguments the server gives alice player id -1 and drops her from Lobby, so
		// only Battle remains joined.
		SFSClient.joinRoom(2, "", 1, true);
		next("roomJoin");
		assertEquals("Battle", SFSClient.getJoinedRooms());
		assertEquals(-1, SFSClient.getPlayerSeatNum());
		// Takes effect locally at once, with no event awaited, as the next two asserts show.
		SFSClient.removeRoom(2);
		assertEquals("", SFSClient.getJoinedRooms());
		assertEquals(0, SFSClient.getRoomId());

		SFSClient.joinRoomById(1, "");
		next("roomJoin");
		SFSClient.leaveRoom(1);
		// leaveRoom is answered asynchronously, so sync is needed before getRoomId is checked.
		sync();
		assertEquals(0, SFSClient.getRoomId());
	}

	@Test
	public void unknownRoomsAndNoRoomJoined() throws Exception {
		login("alice");
		assertEquals(0, SFSClient.getRoomId());
		assertEquals("", SFSClient.getJoinedRooms());
		assertFalse(SFSClient.checkRoomById(99));
		assertEquals(0, SFSClient.getRoomUserList(99));
		// Room 99 is unknown, so removeRoom does nothing, and the join gets a roomJoinError from
		// the server rather than a roomJoin.
		SFSClient.removeRoom(99);
		SFSClient.joinRoomById(99, "");
		sync();
		assertEquals(0, SFSClient.getRoomId());
	}

	@Test
	public void playersAreFoundAgainstARival() throws Exception {
		// The rival joins Lobby first and takes player id 1, so alice gets the next free id, 2.
		SmartFox rival = rival("bob", 1);
		int rivalId = rival.getMySelf().getId();
		login("alice");
		SFSClient.joinRoomById(1, "");
		next("roomJoin");
		assertEquals(2, SFSClient.getPlayerSeatNum());
		assertEquals(1, SFSClient.getMySeatId(rivalId));
		assertEquals(rivalId, SFSClient.getOpposeId(1));
		assertEquals(0, SFSClient.getRoomUserList(1));
		// Lookup goes by nickname, not login name, so "bob" finds no one and gives 0.
		assertEquals(rivalId, SFSClient.getUserId("Bob \"the Bold\""));
		assertEquals(0, SFSClient.getUserId("bob"));
		String rivalInfo = SFSClient.roomIdGetBattleRivalInfo(1);
		assertEquals(SFSClient.getUserInfo(rivalId), rivalInfo);
		assertEquals("Bob \"the Bold\"", new JSONObject(rivalInfo).getString("nickname"));
		// Disconnecting makes the server drop the rival from Lobby, so later tests start with an
		// empty room.
		rival.disconnect();
	}

	@Test
	public void aloneInARoomWithMissingVariables() throws Exception {
		login("carol");
		SFSClient.joinRoomById(2, "");
		next("roomJoin");
		// Carol is alone in Battle, so there is no opponent: the id is 0 and the rival info is an
		// empty string.
		assertEquals(0, SFSClient.getOpposeId(2));
		assertEquals("", SFSClient.roomIdGetBattleRivalInfo(2));
		// The expected string fixes the key order and every value of getUserInfo's JSON for carol.
		assertEquals("{\"nickname\":\"Carol\",\"head\":0,\"serverName\":\"\",\"title\":0,\"level\":3,\"fighter_id\":0}",
				SFSClient.getUserInfo(SFSClient.getMyUserId()));
	}

	@Test
	public void chatMessagesArrive() throws Exception {
		// Room id 0 means the rival only logs in, which is enough to receive a private message.
		SmartFox rival = rival("bob", 0);
		CountDownLatch received = new CountDownLatch(1);
		rival.addEventListener("privateMessage", event -> received.countDown());
		login("alice");
		SFSClient.joinRoomById(1, "");
		next("roomJoin");
		SFSClient.sendPublicMessage("hi", "Lobby");
		JSONObject message = new JSONObject(next("publicMessage"));
		assertEquals("hi", message.getString("message"));
		assertEquals("Alice", message.getJSONObject("sender").getString("nickname"));
		assertEquals("Lobby", message.getJSONObject("room").getString("Room"));
		// The server sends a private message both to the recipient and back to the sender, so
		// alice gets an event too and the rival's latch counts down.
		SFSClient.sendPrivateMessage("psst", rival.getMySelf().getId());
		message = new JSONObject(next("privateMessage"));
		assertEquals("psst", message.getString("message"));
		assertTrue(received.await(5, TimeUnit.SECONDS));
		rival.disconnect();
	}

	@Test
	public void extensionJsonTravelsAsSFSObject() throws Exception {
		login("alice");
		SFSClient.sendExtensionMessage("echo",
				"{\"i\":1,\"d\":2.5,\"l\":12345678901,\"b\":true,\"s\":\"x\",\"n\":null,\"o\":{\"a\":[1,{\"c\":false}]}}");
		// Every scalar comes back as a string: 1 as "1", null as "null", and 12345678901 as
		// "1.2345678901E10".
		assertEquals("{\"cmd\":\"echo\",\"params\":{\"i\":\"1\",\"d\":\"2.5\",\"l\":\"1.2345678901E10\",\"b\":\"true\","
				+ "\"s\":\"x\",\"n\":\"null\",\"o\":{\"a\":[\"1\",{\"c\":\"false\"}]}}}", next("extensionResponse"));
		SFSClient.sendExtensionMessage("empty", null);
		// Null params arrive as an empty string, not as an object.
		assertEquals("{\"cmd\":\"empty\",\"params\":\"\"}", next("extensionResponse"));
		SFSClient.sendExtensionMessage("malformed", "{\"i\":");
		SFSClient.sendExtensionMessage("after", "{}");
		// If malformed input had produced an extensionResponse, next would return it with cmd
		// "malformed"; getting "after" shows the bad JSON sent none and later requests still go
		// through.
		assertEquals("after", new JSONObject(next("extensionResponse")).getString("cmd"));
	}

	@Test
	public void topLevelScalarsKeepTheirTypeAndNestedOnesBecomeStrings() throws Exception {
		login("alice");
		SFSClient.sendExtensionRoomMessage("room", "{\"n\":1}", 2);
		// The room argument, 2, comes back as sourceRoom even though alice has not joined that
		// room.
		assertEquals("{\"cmd\":\"room\",\"params\":{\"n\":\"1\"},\"sourceRoom\":2}", next("extensionResponse"));
	}
}
