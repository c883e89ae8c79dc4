// Stand-in for the old Facebook Android SDK's Facebook class (com.facebook.android), which is not
// available: authorizing succeeds at once, and the Graph requests the game makes are answered
// here without a network. A "me/feed" POST keeps its message in postedMessages; "me" answers with
// userId and userEmail.
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Facebook {

	/** The messages posted to the wall, oldest first. */
	public static final List<String> postedMessages = Collections.synchronizedList(new ArrayList<String>());

	/** The signed-in user that "me" answers with. */
	public static volatile String userId = "100000000000001";
	public static volatile String userEmail = "player@example.com";

	private static int lastPostId = 0;

	private boolean sessionValid = false;

	public Facebook(String appId) {
	}

	/**
	 * Signs in at once: the session becomes valid and listener.onComplete runs before this returns.
	 */
	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		sessionValid = true;
		listener.onComplete(new Bundle());
	}

	public boolean isSessionValid() {
		return sessionValid;
	}

	/**
	 * Nothing to finish, since authorize starts no activity.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public String request(String graphPath) throws IOException {
		return request(graphPath, new Bundle(), "GET");
	}

	/**
	 * Blocking Graph request.
	 * @return the JSON reply as text: {"id","email"} for "me", {"id"} of the new post for a
	 *         "me/feed" POST, an {"error"} object for anything else
	 */
	public String request(String graphPath, Bundle parameters, String httpMethod) throws IOException {
		JSONObject reply = new JSONObject();
		try {
			if (graphPath.equals("me")) {
				reply.put("id", userId);
				reply.put("email", userEmail);
			} else if (graphPath.equals("me/feed") && "POST".equals(httpMethod)) {
				postedMessages.add(parameters.getString("message"));
				reply.put("id", String.valueOf(nextPostId()));
			} else {
				JSONObject error = new JSONObject();
				error.put("type", "GraphMethodException");
				error.put("message", "Unsupported request: " + httpMethod + " " + graphPath);
				reply.put("error", error);
			}
		} catch (JSONException e) {
			throw new IOException(e.getMessage());
		}
		return reply.toString();
	}

	private static synchronized int nextPostId() {
		return ++lastPostId;
	}

	public static interface DialogListener {

		public void onComplete(Bundle values);

		public void onFacebookError(FacebookError e);

		public void onError(DialogError e);

		public void onCancel();
	}
}
