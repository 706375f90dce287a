/*
 * Connects the Cocos2d-x Lua game to a SmartFoxServer through one static SmartFox client, which
 * `init` creates and every other method then uses, so `init` must run first. Calls from the game
 * connect, log in, join and leave rooms, and send messages; outgoing JSON parameters are turned
 * into SFSObject/SFSArray trees. Room and user lookups read the client's local room and user
 * managers and return ids, names or JSON strings. Each registered server event reaches
 * `EventListener.dispatch`, which turns its arguments into a JSON string and passes that string
 * with the event type to native code on the GL thread.
 */
package org.cocos2dx.lua;

import android.os.Handler;
import android.util.Log;

import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSDataWrapper;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.entities.Room;
import sfs2x.client.entities.SFSRoom;
import sfs2x.client.entities.SFSUser;
import sfs2x.client.entities.User;
import sfs2x.client.entities.managers.IRoomManager;
import sfs2x.client.entities.managers.IUserManager;
import sfs2x.client.entities.variables.UserVariable;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.JoinRoomRequest;
import sfs2x.client.requests.LeaveRoomRequest;
import sfs2x.client.requests.LoginRequest;
import sfs2x.client.requests.PrivateMessageRequest;
import sfs2x.client.requests.PublicMessageRequest;

public class SFSClient {

	private static final String TAG = "SFSClient";
	private static final String TAG2 = "SFSClientTag2";
	/**
	 * Created in `init` on the calling thread.
	 */
	private static Handler sMainThreadHandler = null;
	/**
	 * Taken from the Cocos2d-x context in `init`; `dispatch` uses it to post native callbacks onto
	 * the GL thread.
	 */
	private static Cocos2dxActivity sActivity = null;
	/**
	 * Shared connection used by every static method; it is null until `init` runs.
	 */
	private static SmartFox sfsClient = null;
	private static EventListener sEventListener = null;
	
	private static void LOG(String msg) {
		Log.d(TAG2, msg);
	}

	/**
	 * Registers one listener for nine event types; events of any type not added here never reach
	 * `dispatch`.
	 */
	public static void init() {
		LOG("this initMethod");
		sActivity = (Cocos2dxActivity)Cocos2dxActivity.getContext();
		// Makes Java networking prefer IPv4 addresses when a host name resolves to both kinds.
		System.setProperty("java.net.preferIPv6Addresses","false");
		sMainThreadHandler = new Handler();
		sEventListener = new EventListener();
		sfsClient = new SmartFox(true);
		sfsClient.setDebug(false);
		sfsClient.addEventListener("connection", sEventListener);
		sfsClient.addEventListener("connectionLost", sEventListener);
		sfsClient.addEventListener("login", sEventListener);
		sfsClient.addEventListener("roomJoin", sEventListener);
		sfsClient.addEventListener("handshake", sEventListener);
		sfsClient.addEventListener("configLoadSuccess", sEventListener);
		sfsClient.addEventListener("publicMessage", sEventListener);
		sfsClient.addEventListener("privateMessage", sEventListener);
		sfsClient.addEventListener("extensionResponse", sEventListener);
	}
	
	/**
	 * Listeners are removed before disconnecting, so the disconnect's own events are not sent to
	 * native code.
	 */
	public static void destroy() {
		sfsClient.removeAllEventListeners();
		sfsClient.disconnect();
	}
	
	public static int getPlayerSeatNum() {
		User user = sfsClient.getMySelf();
		return user.getPlayerId();
	}
	
	/**
	 * Returns the id of the first user in the room who is not the local user, or 0 if the local
	 * user is alone. The room must exist locally, because `room` is dereferenced without a check.
	 */
	public static int getOpposeId(int roomId) {
		IRoomManager iRoomManager = sfsClient.getRoomManager();
		Room room = iRoomManager.getRoomById(roomId);
		List<User> userLists = room.getUserList();
		int i;
		for  (i = 0; i < userLists.size(); i++)    
		{
			User user = userLists.get(i);
			User myUser = sfsClient.getMySelf();
			if(user.getId() != myUser.getId())
			{
				return user.getId();
			}
		}
		return 0;
	}
	
	public static int getMyUserId() {
		User user = sfsClient.getMySelf();
		int myUserId = user.getId();
		LOG("myUserId11:" + myUserId);
		return myUserId;
	}
	
	/**
	 * Looks the user up in the global user manager and returns its player id (seat) from the
	 * server.
	 */
	public static int getMySeatId(int userId) {
		User user = sfsClient.getUserManager().getUserById(userId);
		int mySeatId = user.getPlayerId();
		LOG("mySeatId22:" + mySeatId);
		return mySeatId;
	}
	
	/**
	 * Removes the room only from the client's local list of joined rooms; no leave request goes to
	 * the server, and an unknown id does nothing.
	 */
	public static void removeRoom(int roomId) {
		IRoomManager iRoomManager = sfsClient.getRoomManager();
		Room room = iRoomManager.getRoomById(roomId);
		LOG("roomId:33" + roomId);
		if(room != null) {
			sfsClient.removeJoinedRoom(room);
		}
	}
	
	/**
	 * Uses the same rival search as `getOpposeId`, but returns the rival's `getUserInfo` JSON
	 * instead of the id, or "" if no other user is in the room.
	 */
	public static String roomIdGetBattleRivalInfo(int roomId) {
		String userInfo = "";
		LOG("userInfo111:" + userInfo);
		IRoomManager iRoomManager = sfsClient.getRoomManager();
		Room room = iRoomManager.getRoomById(roomId);
		LOG("userInfo222:" + userInfo);
		List<User> userLists = room.getUserList();
		int i;
		for  (i = 0; i < userLists.size(); i++)    
		{
			User user = userLists.get(i);
			User myUser = sfsClient.getMySelf();
			if(user.getId() != myUser.getId())
			{
				int rivalId = user.getId();
				userInfo = getUserInfo(rivalId);
				LOG("userInfo333:" + userInfo);
				return userInfo;
			}
		}
		LOG("userInfo44444:" + userInfo);
		return userInfo;
	}
	
	/**
	 * Joins the names of the local user's rooms with commas and no spaces, e.g. rooms A and B give
	 * "A,B"; it returns "" if there are none.
	 */
	public static String getJoinedRooms() {
		String roomNames = "";
		IRoomManager iRoomManager = sfsClient.getRoomManager();
		User myUser = sfsClient.getMySelf();
		List<Room> roomList = iRoomManager.getUserRooms(myUser);
		for (int i = 0; i < roomList.size(); i++) {
			Room room = roomList.get(i);
			if (i > 0) {
				roomNames = roomNames + "," +room.getName();
			} else {
				roomNames = room.getName();
			}
		}
		return roomNames;
	}
	
	/**
	 * Looks the room up by name and returns its group id as text; the room must be known locally.
	 */
	public static String getSFSRoomGroupId(String roomName) {
		IRoomManager iRoomManager = sfsClient.getRoomManager();
		Room myRoom = iRoomManager.getRoomByName(roomName);
		return myRoom.getGroupId().toString();
	}
	
	public static String getRoomGroupId(int roomId) {
		IRoomManager iRoomManager = sfsClient.getRoomManager();
		Room myRoom = iRoomManager.getRoomById(roomId);
		return myRoom.getGroupId().toString();
	}
	
	/**
	 * The connect call runs on a new thread so the caller does not wait for it; the result arrives
	 * later as a "connection" event through `dispatch`.
	 */
	public static void connect(final String ip, final int port) {
		new Thread(){
            @Override
            public void run() {
            	try {
            		LOG( "ip:" + ip + ",port:" + port );
                    sfsClient.connect(ip, port);
                } catch (Exception e) {
                	// Failures are only logged; the caller gets no result, so any later failure
                	// report can only come back through events.
                	LOG("1111111111111111111");
                    e.printStackTrace();
                }
            }
        }.start();
	}
	
	/**
	 * The password and server id travel in the login parameter object, not in the request's
	 * password field, which is null; the result arrives as a "login" event.
	 */
	public static void sendLoginRequest(final String userName, final String password,final String zoneName, final int serverId) {
		new Thread(){
            @Override
            public void run() {
            	try {
            		LOG( "userName:11111" + userName + ",zoneName:" + zoneName + "serverId:"+serverId);
            		SFSObject param = SFSObject.newInstance();
            		param.putUtfString("pass", password);
            		param.putInt("serverId", serverId);
                    sfsClient.send(new LoginRequest(userName, null, zoneName, param));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
	}
	
	public static void sendPublicMessage(String msg, String room) {
		LOG( "msg:" + msg + ",room:" + room);
		// The room is resolved by name when the request is built, so it must already be in the
		// client's room list.
		sfsClient.send(new PublicMessageRequest(msg, null, sfsClient.getRoomByName(room)));
	}
	
	public static void sendPrivateMessage(String msg,int playId) {
		sfsClient.send(new PrivateMessageRequest(msg,playId));
	}
	
	/**
	 * Scans every user the client knows and compares each one's "nickname" user variable with
	 * `userName`; users without that variable are compared as "". A match returns its id only when
	 * the id is positive, otherwise the scan goes on. The result is 0 when nothing matches.
	 */
	public static int getUserId(String userName) {
		LOG("userName:" + userName);
		IUserManager mg = sfsClient.getUserManager();
		List<User> userList = mg.getUserList();
		Iterator<User> it = userList.iterator();
		while (it.hasNext())
		{
			User user=it.next();
			Log.d(TAG2, user.toString());
			List<UserVariable> var=user.getVariables();
			Iterator<UserVariable> varit=var.iterator();
			String name="";
			while (varit.hasNext()) {
				UserVariable us=varit.next();
				if (us.getName().equals("nickname")) {
					name=us.getStringValue();
					break;
				}
			}
			if (name.equals(userName)) {
				int usid = user.getId();
				if(usid > 0)
				{
					return usid;
				}
			}
		}
		return 0;
	}
	
	/**
	 * Collects six known user variables into a fixed-shape JSON string, where variables that are
	 * missing keep "" or 0. For example, a user with only nickname "Ann" and level 7 gives
	 * {"nickname":"Ann","head":0,"serverName":"","title":0,"level":7,"fighter_id":0}.
	 */
	public static String getUserInfo(int userId) {
		LOG("userId:" + userId);
		IUserManager mg = sfsClient.getUserManager();
		User user = mg.getUserById(userId);
		List<UserVariable> var=user.getVariables();
		Iterator<UserVariable> varit=var.iterator();
		String name_str="";
		String serverName_str = "";
		int head_int=0;
		int level_int = 0;
		int title_int = 0;
		int fighterId_int = 0;
		while (varit.hasNext()) {
			UserVariable us=varit.next();
			if (us.getName().equals("nickname")) {
				name_str = us.getStringValue();
			} else if(us.getName().equals("head")) {
				head_int = us.getIntValue();
			} else if(us.getName().equals("level")) {
				level_int = us.getIntValue();
			} else if(us.getName().equals("serverName")) {
				serverName_str = us.getStringValue();
			} else if(us.getName().equals("title")) {
				title_int = us.getIntValue();
			} else if(us.getName().equals("fighter_id")) {
				fighterId_int = us.getIntValue();
			}
		}
		// string values are quoted and escaped so the result stays valid JSON
		String userJson="{\"nickname\":" + JSONObject.quote(name_str) + ",\"head\":" + head_int + ",\"serverName\":" + JSONObject.quote(serverName_str) + ",\"title\":"+ title_int +",\"level\":" + level_int + ",\"fighter_id\":" + fighterId_int + "}";
		LOG("str:"+userJson);
		return userJson;
	}

	/**
	 * Maps one `org.json` value to a typed SFSObject entry, recursing into nested objects and
	 * arrays. Long values are stored through `putDouble`, and types not matched here are stored as
	 * their `toString()` text.
	 */
	private static void putObjectToSFSObject(SFSObject obj, String key, Object value) {
		if (value instanceof JSONObject) {
			obj.putSFSObject(key, convertJsonObjectToSFSObject((JSONObject) value));
		} else if (value instanceof JSONArray) {
			obj.putSFSArray(key, convertJsonArrayToSFSArray((JSONArray) value));
		} else {
			if (value instanceof Boolean) {
				obj.putBool(key, (Boolean) value);
			} else if (value instanceof Integer) {
				obj.putInt(key, (Integer) value);
			} else if (value instanceof Float) {
				obj.putFloat(key, (Float) value);
			} else if (value instanceof Double) {
				obj.putDouble(key, (Double) value);
			} else if (value instanceof Long) {
				obj.putDouble(key, (Long) value);
			} else if (value instanceof String) {
				obj.putUtfString(key, (String) value);
			} else {
				obj.putUtfString(key, value.toString());
				Log.w(TAG2, "putObjectToSFSObject: json type unknown.");
			}
			Log.d(TAG2, "{" + key + ": " + value.toString() + "}");
		}
	}
	
	/**
	 * Uses the same type mapping as putObjectToSFSObject, but appends to an array instead of
	 * storing under a key.
	 */
	private static void putObjectToSFSArray(SFSArray arr, Object value) {
		if (value instanceof JSONObject) {
			arr.addSFSObject(convertJsonObjectToSFSObject((JSONObject) value));
		} else if (value instanceof JSONArray) {
			arr.addSFSArray(convertJsonArrayToSFSArray((JSONArray) value));
		} else {
			if (value instanceof Boolean) {
				arr.addBool((Boolean) value);
			} else if (value instanceof Integer) {
				arr.addInt((Integer) value);
			} else if (value instanceof Float) {
				arr.addFloat((Float) value);
			} else if (value instanceof Double) {
				arr.addDouble((Double) value);
			} else if (value instanceof Long) {
				arr.addDouble((Long) value);
			} else if (value instanceof String) {
				arr.addUtfString((String) value);
			} else {
				arr.addUtfString(value.toString());
				Log.w(TAG2, "putObjectToSFSArray: json type unknown.");
			}
			Log.d(TAG2, "value:" + value.toString());
		}
	}
	
	/**
	 * Copies each key of the JSON object. If a `JSONException` occurs, the keys copied so far are
	 * returned and the rest are dropped.
	 */
	private static SFSObject convertJsonObjectToSFSObject(JSONObject jsonObj) {
		
		SFSObject ret = SFSObject.newInstance();
	
		try {
			for (Iterator<?> it = jsonObj.keys(); it.hasNext();) {
				String key = it.next().toString();

				Object value = jsonObj.get(key);
				putObjectToSFSObject(ret, key, value);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * If reading an element fails, the loop stops, and the array holds only the elements before
	 * it.
	 */
	private static SFSArray convertJsonArrayToSFSArray(JSONArray jsonArray) {
		
		SFSArray ret = SFSArray.newInstance();

		int length = jsonArray.length();
		
		for (int i = 0; i < length; i++) {
			try {
				Object obj=jsonArray.get(i);
				putObjectToSFSArray(ret, obj);
			} catch (JSONException e) {
				e.printStackTrace();
				break;
			}
		}

		return ret;
	}

	/**
	 * A null `jsonParam` sends the command with no parameters. Text that does not parse as a JSON
	 * object makes the `JSONObject` constructor throw before `send`, so nothing is sent.
	 */
	public static void sendExtensionMessage(String cmd, String jsonParam) {
		
		LOG( "cmd:" + cmd + ",jsonParam:" + jsonParam);
		try {
			if(jsonParam != null) {
				
				SFSObject param = convertJsonObjectToSFSObject(new JSONObject(jsonParam));
				
				sfsClient.send(new ExtensionRequest(cmd, param));
			} else {
				sfsClient.send(new ExtensionRequest(cmd, null));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same as `sendExtensionMessage`, but the request targets the room with `roomID`, resolved
	 * from the client's room list.
	 */
	public static void sendExtensionRoomMessage(String cmd, String jsonParam,int roomID) {
		LOG( "cmd:" + cmd + "roomID"+roomID+",jsonParam:" + jsonParam);
		try {
			if(jsonParam != null) {
				
				SFSObject param = convertJsonObjectToSFSObject(new JSONObject(jsonParam));
				sfsClient.send(new ExtensionRequest(cmd, param,sfsClient.getRoomById(roomID)));
			} else {
				sfsClient.send(new ExtensionRequest(cmd, null,sfsClient.getRoomById(roomID)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static void disconnectNet() {
		sfsClient.disconnect();
	}
	
	/**
	 * Joins one room and leaves `roomIdToLeave` in the same request.
	 */
	public static void joinRoom(int roomId, String pass, int roomIdToLeave, boolean asSpectator)
	{
		Log.i("main", "加入房间"+roomId+pass+roomIdToLeave+asSpectator);
		sfsClient.send(new JoinRoomRequest(roomId, pass, roomIdToLeave, asSpectator));
	}
	
	public static void joinRoomById(int roomId, String pass)
	{
		Log.i("main", "加入房间通过ID"+roomId+pass);
		sfsClient.send(new JoinRoomRequest(roomId, pass));
	}
	
	/**
	 * Checks only the client's local room manager and sends nothing to the server.
	 */
	public static boolean checkRoomById(int roomId)
	{
		IRoomManager roommanager = sfsClient.getRoomManager();

		Log.i("main", "加入房间通过ID1"+roomId);
		return roommanager.containsRoom(roomId);
	}
	public static String getRoomNameById(int roomId)
	{
		Room room = sfsClient.getRoomById(roomId);
		String roomName = room.getName();
		Log.i("main", "加入房间通过ID2"+roomName);
		return roomName;
	}
	public static void leaveRoom(int roomId)
	{
		Log.i("mian", "\u79bb\u5f00\u623f\u95f44444444444444444444");
		Room room = sfsClient.getRoomById(roomId);
		sfsClient.send(new LeaveRoomRequest(room));
	}
	/**
	 * Returns the id of the first joined room, or 0 when no room is joined, so 0 also stands for
	 * "not in a room".
	 */
	public static int getRoomId()
	{
		int id = 0;
		List<Room> array = sfsClient.getJoinedRooms();

		if (array.size() > 0)
		{
			Room room = array.get(0);
			id = room.getId();
			Log.i("main", "加入房间通过ID2"+id);
		}
		return id;
	}

	/**
	 * Returns 0 for a room the client does not know. For two or more users, two is subtracted from
	 * the count, e.g. 5 users give 3 and 2 users give 0, while 0 or 1 user are returned unchanged.
	 */
	public static int getRoomUserList(int roomId) {
		if(!checkRoomById(roomId)) {
			return 0;
		}
		IRoomManager roommanager = sfsClient.getRoomManager();
		Room room = roommanager.getRoomById(roomId);
		List<User> userList = room.getUserList();
		int listNum =  userList.size();
		if(listNum >= 2) {
			listNum = listNum - 2;
		}
		return listNum;
	}

	public static boolean isconnect() {
		return sfsClient.isConnected();
	}
	
	/**
	 * Implemented in native code and called only from the GL thread, through `dispatch`.
	 */
	static native void nativeDispatchSfsEvent(String type, String jsonString);
	
	/**
	 * Turns SmartFox event payloads into JSON text for the native side; the recursive converters
	 * below handle nested SFS data.
	 */
	public static class EventListener implements IEventListener {
		
		/**
		 * Nested objects and arrays are converted recursively. Users and rooms become small
		 * summary objects, null becomes "", and any other value becomes its `toString()` text, so
		 * numbers and booleans arrive as strings.
		 */
		private static JSONArray convertSFSArrayToJson(SFSArray arr) {
			JSONArray jsonArray = new JSONArray();

			try {
				
				int size = arr.size();
				for (int i = 0; i < size; i++) {
					Object o = arr.getElementAt(i);
					if (o instanceof SFSObject) {
						jsonArray.put(convertSFSObjectToJson((SFSObject)o));
					} else if (o instanceof SFSArray) {
						jsonArray.put(convertSFSArrayToJson((SFSArray)o));
					} else if(o instanceof SFSUser) {
						SFSUser user = (SFSUser)o;
						JSONObject jsonUser = new JSONObject();
						jsonUser.put("User", user.getName());
						jsonUser.put("Id", user.getId());
						jsonUser.put("isMe", user.isItMe());
						jsonArray.put(jsonUser);
					} else if(o instanceof SFSRoom){
						SFSRoom room = (SFSRoom)o;
						JSONObject jsonRoom = new JSONObject();
						jsonRoom.put("Room", room.getName());
						jsonRoom.put("Id", room.getId());
						jsonRoom.put("GroupId", room.getGroupId());
						jsonArray.put(jsonRoom);
					} 
					else {
						if(o == null) {
							jsonArray.put("");
						} else {
							jsonArray.put(o.toString());
						}
					}
				}
			} catch (JSONException e) {
				// A `JSONException` is rethrown unchecked, so it can leave `dispatch`'s conversion
				// loop and end up in that method's catch.
				throw new RuntimeException(e);
			}

			return jsonArray;
		}

		/**
		 * Each entry's wrapped value is unwrapped, then converted recursively if it is an
		 * SFSObject or SFSArray. Other values are stored as their text, or as "" when null.
		 */
		private static JSONObject convertSFSObjectToJson(SFSObject obj) {
			JSONObject jsonObj = new JSONObject();
			try {
				for (Iterator<Map.Entry<String, SFSDataWrapper>> it = obj.iterator(); it
						.hasNext();) {
					Map.Entry<String, SFSDataWrapper> o = it.next();

					String objKey = o.getKey();
					SFSDataWrapper objValue = o.getValue();
					
					Object subObj = objValue.getObject();
					if (subObj instanceof SFSObject) {
						jsonObj.put(objKey, convertSFSObjectToJson((SFSObject)subObj));
					} else if (subObj instanceof SFSArray) {
						jsonObj.put(objKey, convertSFSArrayToJson((SFSArray)subObj));
					} else if(o instanceof SFSUser) {
						SFSUser user = (SFSUser)o;
						JSONObject jsonUser = new JSONObject();
						jsonUser.put("User", user.getName());
						jsonUser.put("Id", user.getId());
						jsonUser.put("isMe", user.isItMe());
						jsonObj.put(objKey, jsonUser);
					} else if(o instanceof SFSRoom){
						SFSRoom room = (SFSRoom)o;
						JSONObject jsonRoom = new JSONObject();
						jsonRoom.put("Room", room.getName());
						jsonRoom.put("Id", room.getId());
						jsonRoom.put("GroupId", room.getGroupId());
						jsonObj.put(objKey, jsonRoom);
					} else {
						if(subObj == null) {
							jsonObj.put(objKey, "");
						} else {
							jsonObj.put(objKey, subObj.toString());
						}
					}
				}
				
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
			return jsonObj;
		}
		
		/**
		 * Builds one JSON object whose keys are the event's argument names, then queues the native
		 * call on the GL thread. If a conversion throws, the exception is printed, and the keys
		 * added before it are still sent.
		 */
		@Override
		public void dispatch(BaseEvent event) throws SFSException {
			
			if(event.getType().equalsIgnoreCase("login")) {
				Log.d(TAG2, "LOGIN");
			}

			Log.d(TAG2, "type:" + event.getType() + ", param:" + event.getArguments().toString());
			

			JSONObject jsonRootObj = new JSONObject();

			try {
				Map<String, Object> paramMap = event.getArguments();
		
				for (String key : paramMap.keySet()) {
					Object value = paramMap.get(key);
					// Most values are converted into JSON objects or arrays, except the catch-all
					// branch below, which stores the raw value.
					if (value instanceof SFSObject) {
						jsonRootObj.put(key, convertSFSObjectToJson((SFSObject)value));
					} else if (value instanceof SFSArray) {
						jsonRootObj.put(key, convertSFSArrayToJson((SFSArray)value));
					} else if(value instanceof SFSUser) {
						SFSUser user = (SFSUser)value;
						JSONObject jsonUser = new JSONObject();
						jsonUser.put("User", user.getName());
						jsonUser.put("Id", user.getId());
						jsonUser.put("isMe", user.isItMe());
						// Unlike the nested converters, this adds the user's "nickname" variable;
						// a user without it causes an exception that stops the loop.
						jsonUser.put("nickname", user.getVariable("nickname").getValue());
						jsonRootObj.put(key, jsonUser);
					} else if(value instanceof SFSRoom){
						SFSRoom room = (SFSRoom)value;
						JSONObject jsonRoom = new JSONObject();
						jsonRoom.put("Room", room.getName());
						jsonRoom.put("Id", room.getId());
						jsonRoom.put("GroupId", room.getGroupId());
						jsonRootObj.put(key, jsonRoom);
					}
					else {
						if(value==null) {
							jsonRootObj.put(key, "");
						}
						else
						{
							// The raw value is stored and `JSONObject` serializes it later, unlike
							// the nested converters, which store text.
							jsonRootObj.put(key, value);
						}
						Log.d(TAG2, "key=" + key + " value=" + value );
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			Log.d(TAG2, jsonRootObj.toString());
			

			// Type and JSON text are copied into final locals before the Runnable is posted, so
			// the GL thread gets a fixed string and never reads the event again.
			final String type = event.getType();
			final String jsonStr = jsonRootObj.toString();
			
			sActivity.runOnGLThread(new Runnable() {
				
				@Override
				public void run() {
					SFSClient.nativeDispatchSfsEvent(type, jsonStr);
				}
			});
		}
	}
}
