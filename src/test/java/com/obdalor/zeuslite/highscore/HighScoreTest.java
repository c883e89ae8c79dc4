package com.obdalor.zeuslite.highscore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.android.Facebook;
import com.obdalor.zeuslite.HighScoreStore;
import com.obdalor.zeuslite.Host;
import com.obdalor.zeuslite.MenuActivity;
import com.obdalor.zeuslite.R;
import com.obdalor.zeuslite.util.SHA1Encoder;

import example.scoreboard.ScoreServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** HighScoreActivity as the menu starts it, against the score-server stand-in on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public class HighScoreTest {

	private static final String DEVICE = "356938035643809";
	private ScoreServer server;
	private Host host;
	private MenuActivity menu;
	private SharedPreferences prefs;

	@Before
	public void start() throws IOException {
		// a selection reaches the listener once, after layout, as on a device (not also at once)
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		server = ScoreServer.start(0);
		System.setProperty("zeuslite.scoreserver", server.url());
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(DEVICE);
		prefs = app.getSharedPreferences("ZeusPrefs", Context.MODE_PRIVATE);
		prefs.edit().putBoolean("FirstTimeNames", false).putBoolean("FirstTimeSounds", false).putString("ZeusGlobalName", "Ann").commit();
		host = new Host();
		menu = host.launch();
	}

	@After
	public void stop() {
		server.stop();
		System.clearProperty("zeuslite.scoreserver");
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	/** As the menu's high-score screen does: extra "type" local or global. */
	private HighScoreActivity open(String type) throws InterruptedException {
		menu.startActivity(new Intent(menu, HighScoreActivity.class).putExtra("type", type));
		host.waitSeconds(0.1);
		HighScoreActivity a = (HighScoreActivity) host.top();
		until(() -> !busy());
		return a;
	}

	/** A progress dialog shows while the app's threads work. */
	private boolean busy() {
		return host.dialogs().stream().anyMatch(d -> d instanceof ProgressDialog);
	}

	/** Runs the main looper in real time (the app's threads and the stand-in work meanwhile) until cond holds. */
	private void until(BooleanSupplier cond) throws InterruptedException {
		for (int i = 0; i < 400 && !cond.getAsBoolean(); i++) {
			Thread.sleep(10);
			host.waitSeconds(0.05);
		}
		assertTrue(cond.getAsBoolean());
	}

	private void select(int spinner, int pos) throws InterruptedException {
		((Spinner) host.top().findViewById(spinner)).setSelection(pos);
		host.waitSeconds(0.1);
		until(() -> !busy());
	}

	/** The rows as the list shows them: "rank name score", with " *" on the highlighted own row. */
	private List<String> rows() {
		ListView list = host.top().findViewById(R.id.hslist);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			String row = ((TextView) v.findViewById(R.id.itemrank)).getText() + " " + ((TextView) v.findViewById(R.id.itemusername)).getText()
					+ " " + ((TextView) v.findViewById(R.id.itemscore)).getText();
			out.add(((ColorDrawable) v.getBackground()).getColor() == Color.parseColor("#4188b2") ? row + " *" : row);
		}
		return out;
	}

	/** A player already on the server (registered, with a best score), as a game would have put them there. */
	private void player(String device, String nick, String mode, String map, int score) {
		server.handle("/web_api", "register_user", Map.of("device_id", device, "user_nickname", nick));
		server.handle("/web_api", "update_highscore", Map.of("device_id", device, "game_mode", mode, "map", map, "score", "" + score));
	}

	/** A round's result stored on the device (local table with the player's row). */
	private void localScore(String table, int points) {
		HighScoreStore hst = new HighScoreStore(menu).open();
		hst.putHighScore(table, "Ann", "-", points, prefs.edit());
		hst.close();
	}

	@Test
	public void localListsShowTheChosenTable() throws Exception {
		localScore("farm_extrahardsurvival_table", 900);
		HighScoreActivity a = open("local");
		assertEquals("Local high scores", ((TextView) a.findViewById(R.id.globaltext)).getText().toString());
		assertEquals(Arrays.asList("1. Zeus 2000", "2. Ares 1600", "3. Poseidon 1200", "4. Demeter 800", "5. Aphrodite 400"), rows());
		assertEquals(1, ((LinearLayout) a.findViewById(R.id.adlay)).getChildCount());
		select(R.id.modespinner, 2); // map: Farm
		select(R.id.levelspinner, 4); // mode: survival extra hard
		assertEquals(Arrays.asList("1. Zeus 1000", "2. Ann 900", "3. Ares 800", "4. Poseidon 600", "5. Demeter 400"), rows());
	}

	@Test
	public void globalListUploadsTheBetterBestAndFindsTheOwnRow() throws Exception {
		player("dev-zeus", "Zeus", "1", "1", 3000);
		player("dev-hera", "Hera", "1", "1", 400);
		player(DEVICE, "Ann", "1", "1", 500);
		localScore("bus_timechallenge_table", 800);
		HighScoreActivity a = open("global");
		// all maps: each level's best that beats the server's is uploaded first
		List<Map<String, String>> sent = server.received("update_highscore");
		assertEquals(1, sent.size());
		assertEquals(Arrays.asList(DEVICE, "1", "1", "800"), Arrays.asList(sent.get(0).get("device_id"), sent.get(0).get("game_mode"), sent.get(0).get("map"), sent.get(0).get("score")));
		assertEquals(Arrays.asList("1. Zeus 3000", "2. Ann 800", "3. Hera 400"), rows());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.fbpostbutton).getVisibility());
		select(R.id.modespinner, 1); // map: Bus stop
		assertEquals(Arrays.asList("1. Zeus 3000", "2. Ann 800 *", "3. Hera 400"), rows());
		assertEquals(View.VISIBLE, a.findViewById(R.id.fbpostbutton).getVisibility());
	}

	private List<String> registered() {
		List<String> out = new ArrayList<>();
		for (Map<String, String> d : server.received("register_user")) {
			out.add(d.get("device_id") + " " + d.get("user_nickname") + " " + d.get("user_email") + " " + d.get("user_fbconnect_id"));
		}
		return out;
	}

	@Test
	public void registersOnOpeningWithAChangedNameAndThroughTheChangeNameDialog() throws Exception {
		player(DEVICE, "Ann", "1", "1", 500);
		prefs.edit().putBoolean("ZeusGlobalNameChanged", true).commit();
		open("global");
		assertEquals(Arrays.asList(DEVICE + " Ann nomail@nomail.com noID"), registered());
		assertFalse(prefs.getBoolean("ZeusGlobalNameChanged", true));
		assertEquals(Arrays.asList("1. Ann 500"), rows());
		host.menu("Change name");
		host.click("okaybtn"); // an empty name is refused
		assertTrue(host.texts().contains("Please enter a name."));
		host.clickButton("OK");
		host.type("editName", "Zed");
		host.click("okaybtn");
		until(() -> !busy() && registered().size() == 2);
		assertEquals(DEVICE + " Zed nomail@nomail.com noID", registered().get(1));
		assertFalse(prefs.getBoolean("ZeusGlobalNameChanged", true));
		assertTrue(host.dialogs().isEmpty());
		assertEquals(Arrays.asList("1. Zed 500"), rows());
	}

	@Test
	public void postsTheGlobalRankThroughFacebookAndRegistersItsUser() throws Exception {
		player("dev-zeus", "Zeus", "1", "1", 3000);
		player(DEVICE, "Ann", "1", "1", 800);
		open("global");
		select(R.id.modespinner, 1); // map: Bus stop
		host.click("fbpostbutton");
		until(() -> !busy() && registered().size() == 1);
		assertTrue(host.texts().contains("Your rank was posted to Facebook."));
		String post = Facebook.postedMessages.get(Facebook.postedMessages.size() - 1);
		assertTrue(post, post.startsWith("I hold place 2 on the Zeus Lite global high score list in Time challenge - Bus stop! Can you beat me?\n"));
		assertEquals(Facebook.userId, prefs.getString("facebookID", null));
		assertEquals(Facebook.userEmail, prefs.getString("facebookEmail", null));
		assertEquals(Arrays.asList(DEVICE + " Ann " + Facebook.userEmail + " " + Facebook.userId), registered());
	}

	@Test
	public void withoutNetworkTheAlertShowsAndTheListCloses() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		menu.startActivity(new Intent(menu, HighScoreActivity.class).putExtra("type", "global"));
		until(() -> host.texts().contains("No network connection. Please check your connection and try again."));
		host.clickButton("OK");
		assertTrue(host.top() instanceof MenuActivity);
		assertTrue(server.received("get_highscore_table").isEmpty());
	}

	@Test
	public void onlyABetterSignedBestIsUploaded() throws Exception {
		player(DEVICE, "Ann", "1", "1", 900); // Bus stop
		player(DEVICE, "Ann", "1", "4", 300); // Park
		open("global");
		localScore("bus_timechallenge_table", 800);
		localScore("park_timechallenge_table", 600);
		// the stored bests of Farm (5000) and Military field (700) share one signature, that of 700
		prefs.edit().putInt("Pointsbelow40030", 5000).putInt("Pointsbelow40040", 700).putString("PointsBelowSignature", SHA1Encoder.encryptEncode("700")).commit();
		for (int map = 1; map <= 4; map++) select(R.id.modespinner, map);
		List<String> sent = new ArrayList<>();
		for (Map<String, String> d : server.received("update_highscore")) sent.add(d.get("map") + ":" + d.get("score"));
		assertEquals(Arrays.asList("4:600", "3:700"), sent);
	}
}
