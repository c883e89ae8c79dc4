/*
 * Keeps one static MediaPlayer for the menu track, shared by every caller. start creates it on
 * first use or after release, sets its volume from the device's music stream and plays it. pause
 * and release act on whatever player exists, and all three are synchronized on the class, so they
 * never race over the field. getMusicVolume turns the stream volume into the 0 to 1 scale the
 * player takes.
 */
package com.obdalor.zeuslite;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * The menu music, one looping player shared by all the menu activities. An activity starts it
 * in onResume and pauses it in onPause unless it hands the music on to the next activity.
 */
public class MusicManager {

	/**
	 * Null until the first start and again after release; start builds a new player in both cases.
	 */
	private static MediaPlayer mp;

	/**
	 * Starts the music, or resumes the player that is already there. Every screen plays the same
	 * track, so screenId does not change what plays.
	 */
	public static synchronized void start(Context context, int screenId) {
		if (mp == null) {
			// The application context keeps the long-lived player from holding on to the activity
			// that started it.
			mp = MediaPlayer.create(context.getApplicationContext(), R.raw.brown);
			// no player could be made (no media for the track): stay silent
			if (mp == null) return;
			mp.setLooping(true);
		}
		// The volume is read again on every call, so a change of the device's music volume shows
		// at the next start.
		float volume = getMusicVolume(context);
		mp.setVolume(volume, volume);
		if (!mp.isPlaying()) mp.start();
	}

	public static synchronized void pause() {
		if (mp != null && mp.isPlaying()) mp.pause();
	}

	/**
	 * Frees the player; the next start makes a new one.
	 */
	public static synchronized void release() {
		if (mp != null) {
			mp.release();
			mp = null;
		}
	}

	/**
	 * @return the music stream's volume over its maximum, 0 to 1, for MediaPlayer.setVolume
	 */
	public static float getMusicVolume(Context context) {
		return getMusicVolume(context, false);
	}

	/**
	 * @param ambience true for a background sound played under the music (the game's rain): it
	 *            gets half the music volume
	 */
	public static float getMusicVolume(Context context, boolean ambience) {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		float volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		// volume is a float, so this is a fraction and not an integer division: a stream at 9 of
		// 15 gives 0.6, or 0.3 with ambience.
		volume = volume / am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		if (ambience) volume = volume / 2;
		return volume;
	}
}
