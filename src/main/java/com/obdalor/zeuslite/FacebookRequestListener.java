/*
 * Turns the JSON reply of a Facebook user request into stored prefs and then a registration.
 * onComplete parses the reply, puts the id and, when present, the email into the editor and
 * commits, and only then hands the registering call to the activity's UI thread. A reply that
 * fails to parse, or an IOException, ends in a logged stack trace and no registration.
 */
package com.obdalor.zeuslite;

import android.app.Activity;
import android.content.SharedPreferences;

import com.facebook.android.AsyncFacebookRunner;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Takes the reply of the "me" request: stores the user's Facebook id and email in the prefs
 * ("facebookID", "facebookEmail") and then asks the UserRegisterActivity to register the user
 * with them. AsyncFacebookRunner calls back on its own thread, so the registering call is passed
 * to the UI thread of the given activity.
 */
public class FacebookRequestListener implements AsyncFacebookRunner.RequestListener {

	private Activity activity;
	private UserRegisterActivity registerActivity;
	private SharedPreferences.Editor mPrefsEditor;

	public FacebookRequestListener(Activity activity, UserRegisterActivity registerActivity,
			SharedPreferences prefs, SharedPreferences.Editor editor) {
		this.activity = activity;
		this.registerActivity = registerActivity;
		this.mPrefsEditor = editor;
	}

	public void onComplete(String response, Object state) {
		try {
			JSONObject me = new JSONObject(response);
			// getString throws when "id" is absent, so such a reply skips both the commit and the
			// registration.
			mPrefsEditor.putString("facebookID", me.getString("id"));
			// the email is only there when the user granted it
			if (me.has("email")) mPrefsEditor.putString("facebookEmail", me.getString("email"));
			// The commit is synchronous and comes before the post below, so the new values are
			// stored by the time registering runs; a reply without an email leaves any
			// facebookEmail stored earlier as it was.
			mPrefsEditor.commit();
		} catch (JSONException e) {
			// no user in the reply (e.g. an error reply): nothing to register
			e.printStackTrace();
			return;
		}
		// runOnUiThread runs the Runnable at once when already on the UI thread, and otherwise
		// queues it there.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// a Facebook registration, not a name change
				registerActivity.registering(true, false);
			}
		});
	}

	public void onIOException(IOException e, Object state) {
		e.printStackTrace();
	}
}
