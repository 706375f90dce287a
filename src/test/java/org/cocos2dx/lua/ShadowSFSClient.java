package org.cocos2dx.lua;

import static org.junit.Assert.fail;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Plays the native Lua layer: keeps and prints each event that SFSClient hands it. */
@Implements(SFSClient.class)
public class ShadowSFSClient {

	static final BlockingQueue<String[]> events = new LinkedBlockingQueue<>();

	@Implementation
	protected static void nativeDispatchSfsEvent(String type, String jsonString) {
		System.out.println(type + " " + jsonString);
		events.add(new String[] {type, jsonString});
	}

	/** Waits for the next event of this type, passing over others, and returns its JSON. */
	static String next(String type) throws InterruptedException {
		for (String[] event; (event = events.poll(5, TimeUnit.SECONDS)) != null; ) {
			if (event[0].equals(type)) {
				return event[1];
			}
		}
		fail("no " + type + " event");
		return null;
	}
}
