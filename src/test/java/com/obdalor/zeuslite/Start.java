package com.obdalor.zeuslite;

import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;

import com.facebook.android.Facebook;

import example.scoreboard.ScoreServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the launcher run in its host. `mvn -q test -Dtest=Start -Dsteps="click:startbutton;wait:1"`
 * launches MenuActivity, lets the splash run out, then carries out the steps one after another:
 * click:ID, button:TEXT (a dialog's button), pick:TEXT (a row of a list), type:ID=TEXT, tap:X,Y, back,
 * menu:TITLE, wait:SECONDS. After each it prints the texts on screen and the new posts to the wall, and
 * saves a picture under target/screens/. When the app has closed the run ends there, and a further step fails.
 * The global high scores go to -Dzeuslite.scoreserver=http://HOST:PORT, else to a score-server stand-in
 * (example.scoreboard.ScoreServer) started here on a free loopback port.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void run() throws Exception {
		// the global high scores go to the score-server stand-in: the one given, else one started here
		if (System.getProperty("zeuslite.scoreserver") == null) {
			System.setProperty("zeuslite.scoreserver", ScoreServer.start(0).url());
		}
		System.out.println("score server: " + System.getProperty("zeuslite.scoreserver"));
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
		// a spinner's listener fires once for its selection, as on a device
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		Host host = new Host();
		host.launch();
		show(host, 0, "start");
		String steps = System.getProperty("steps", "").trim();
		int n = 0;
		for (String step : steps.isEmpty() ? new String[0] : steps.split(";")) {
			step = step.trim();
			if (host.top() == null) throw new AssertionError("step " + step + ": the app has closed");
			String verb = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
			String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
			switch (verb) {
				case "click": host.click(arg); break;
				case "button": host.clickButton(arg); break;
				case "pick": host.pick(arg); break;
				case "type": host.type(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1)); break;
				case "tap": String[] xy = arg.split(","); host.tap(Float.parseFloat(xy[0]), Float.parseFloat(xy[1])); break;
				case "back": host.back(); break;
				case "menu": host.menu(arg); break;
				case "wait": host.waitSeconds(Double.parseDouble(arg)); break;
				default: throw new IllegalArgumentException("unknown step " + step);
			}
			show(host, ++n, step);
		}
	}

	private static int posts = Facebook.postedMessages.size();

	private static void show(Host host, int n, String step) throws Exception {
		if (host.top() == null) {
			System.out.println("== " + n + " " + step + " -> the app has closed");
			wall();
			return;
		}
		String name = String.format("%02d-%s.png", n, step.replaceAll("[^A-Za-z0-9]+", "_"));
		File shot = host.screenshot(new File("target/screens", name));
		System.out.println("== " + n + " " + step + " -> " + host.top().getClass().getSimpleName()
				+ ", " + host.dialogs().size() + " dialog(s), picture " + shot);
		for (String t : host.texts()) System.out.println("   " + t);
		wall();
	}

	/** What was posted to the wall since the last step. */
	private static void wall() {
		while (posts < Facebook.postedMessages.size()) System.out.println("[wall] " + Facebook.postedMessages.get(posts++));
	}
}
