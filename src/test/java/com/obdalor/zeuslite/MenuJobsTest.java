/*
 * Robolectric tests that drive MenuActivity through each of its jobs the way a user would. Every
 * job goes through a Host helper that launches the menu, types, clicks and reads the dialogs and
 * started intents, then checks the shared preferences, the singletons and the views. freshProcess
 * must run before each test so that static state left by an earlier test cannot leak into the next
 * one. Most tests begin with start(), which answers the first-run dialogs so that the main menu is
 * showing.
 */
package com.obdalor.zeuslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;


import com.obdalor.zeuslite.badge.LockRegister;
import com.obdalor.zeuslite.shop.ShopRegister;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The jobs of MenuActivity, each through the menu as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuJobsTest {

	/**
	 * Tests read the preference file named here to check the keys that the menu's dialogs and
	 * toggles write.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Every test reads this same preference file for name, sound, round and rating flags.
	 */
	private final SharedPreferences prefs = app.getSharedPreferences("ZeusPrefs", Context.MODE_PRIVATE);
	private final Host host = new Host();

	/**
	 * The static fields survive between tests in the same JVM, so they are reset here in this
	 * order: shop, then music, then character.
	 */
	@Before
	public void freshProcess() throws Exception {
		// the app's singletons live as long as its process; each test is a new install
		Field f = ShopRegister.class.getDeclaredField("_instance");
		f.setAccessible(true);
		// Setting the private static _instance field to null forces the next
		// ShopRegister.getInstance() call to build a new register.
		f.set(null, null);
		MusicManager.release();
		// Character level and energy are set up again from the app context, so a test's
		// setCharacterLevel calls stay in that test.
		CharacterProperties.getInstance().init(app);
	}

	/** Launches and answers the first-run questions: name Ann (same name), no sound. */
	private MenuActivity start() {
		// The same-name box is left unticked, so button2 skips the local-name question and goes
		// straight to the sound question.
		MenuActivity menu = host.launch();
		host.type("editText1", "Ann");
		host.click("button2");
		// Answering No leaves sound off, which job3 relies on: its first toggle clicks turn
		// effects and music on.
		host.clickButton("No");
		return menu;
	}

	private String str(int id) {
		return app.getString(id);
	}

	@Test
	public void job1_firstRunAsksGlobalThenLocalNameThenSound() throws Exception {
		host.launch();
		host.type("editText1", "Ann");
		// Ticking the box means a separate local name is wanted, so a second name dialog follows,
		// as the next assertion checks.
		host.click("checkBox1"); // not the same name
		host.click("button2");
		assertTrue(host.texts().contains(str(R.string.givelocalname_dialog)));
		host.type("editText1", "Annie");
		host.click("button2");
		assertTrue(host.texts().contains(str(R.string.sounds_firsttime_dialog)));
		host.clickButton("Yes");
		// Both names are stored separately, and the first-time flags are cleared so the questions
		// are not asked at the next launch.
		assertEquals("Ann", prefs.getString("ZeusGlobalName", ""));
		assertEquals("Annie", prefs.getString("ZeusLocalName", ""));
		assertFalse(prefs.getBoolean("ZeusSameName", true));
		assertFalse(prefs.getBoolean("FirstTimeNames", true));
		assertFalse(prefs.getBoolean("FirstTimeSounds", true));
		assertTrue(prefs.getBoolean("sounds", false) && prefs.getBoolean("effects", false));
		assertTrue(Settings.isSounds() && Settings.effects);
		assertTrue(host.dialogs().isEmpty());
	}

	@Test
	public void job2_optionsMenuChangesNamesAndShowsNewStuff() {
		start();
		host.menu(str(R.string.name_settings));
		// start() chose the same name for both, so this dialog shows only the global name.
		assertTrue(host.texts().contains(String.format(str(R.string.current_globalname_dialog), "Ann")));
		host.click("button1"); // change
		host.type("editText1", "Bob");
		host.click("button2");
		assertTrue(host.dialogs().isEmpty());
		assertEquals("Bob", prefs.getString("ZeusGlobalName", ""));
		// Because the same-name choice from start() still holds, the single new name is written to
		// both keys.
		assertEquals("Bob", prefs.getString("ZeusLocalName", ""));
		host.menu(str(R.string.newstuff_info));
		assertTrue(host.find("scrollview").isShown());
		host.click("okbtn");
		assertTrue(host.dialogs().isEmpty());
	}

	@Test
	public void job3_soundTogglesAreKeptAndReachMusic() throws Exception {
		start();
		host.click("soundbutton");
		host.click("soundeffbutton");
		// Each toggle must update both the static Settings value and the stored preference.
		assertTrue(Settings.effects && prefs.getBoolean("effects", false));
		host.click("musiccbutton");
		assertTrue(Settings.isSounds() && prefs.getBoolean("sounds", false));
		// MusicManager keeps its player in a private static field, so reflection is the only way
		// to see whether the music really plays.
		Field f = MusicManager.class.getDeclaredField("mp");
		f.setAccessible(true);
		MediaPlayer mp = (MediaPlayer) f.get(null);
		assertTrue(mp.isPlaying());
		host.click("musiccbutton");
		// The second click turns music off, and the same player must then stop.
		assertFalse(Settings.isSounds() || prefs.getBoolean("sounds", true));
		assertFalse(mp.isPlaying());
	}

	@Test
	public void job4_tutorialShowsLabelledPictureAndBackReturns() {
		start();
		host.click("tutorialbutton");
		LinearLayout box = (LinearLayout) host.find("container2");
		TutoView tuto = (TutoView) box.getChildAt(0);
		assertNotNull(tuto.getDrawable());
		// The view is drawn into an offscreen ARGB bitmap so that single pixels can be read.
		Bitmap shot = Bitmap.createBitmap(tuto.getWidth(), tuto.getHeight(), Bitmap.Config.ARGB_8888);
		tuto.draw(new Canvas(shot));
		// the first label (tut_tch, box 284..412 x 32..133) is drawn whole: white text on its third line
		boolean white = false;
		// Scans columns 284 to 411 and rows 66 to 89 and stops at the first pure opaque white
		// pixel, so a label that is clipped or drawn in another colour leaves white false.
		for (int x = 284; x < 412 && !white; x++) for (int y = 66; y < 90 && !white; y++) white = shot.getPixel(x, y) == 0xFFFFFFFF;
		assertTrue(white);
		host.click("backbutton");
		assertTrue(host.find("startbutton").isShown());
	}

	@Test
	public void job5_modeLeadsOnAndKeepsLowGraphicsInTheDatabase() {
		start();
		host.click("startbutton");
		host.click("checkBox1"); // low graphics starts on; now off
		// The low-graphics choice must reach the database as well as Settings, so it is read back
		// through a new store, which is then closed.
		HighScoreStore store = new HighScoreStore(app).open();
		assertFalse(store.getGraphics());
		store.close();
		assertFalse(Settings.isLowGraphics);
		host.click("timechallengebutton");
		// Time challenge sets mode 1 and opens the map gallery, and survival sets mode 2 and opens
		// the difficulty screen.
		assertEquals(1, Map.getInstance().mode);
		assertTrue(host.find("gallery").isShown());
		host.back();
		host.click("survivalbutton");
		assertEquals(2, Map.getInstance().mode);
		assertTrue(host.find("easybutton").isShown());
	}

	@Test
	public void job6_difficultyOpensOnlyAtItsLevel() {
		CharacterProperties.getInstance().setCharacterLevel(1);
		start();
		host.click("startbutton");
		host.click("survivalbutton");
		// At level 1 easy is still locked, so its lock image shows and tapping it raises an alert
		// that names level 2.
		assertTrue(host.find("easybuttonLockImage").isShown());
		host.click("easybutton");
		assertTrue(host.texts().contains(String.format(str(R.string.alert_survival_lowlvl), 2, str(R.string.easy))));
		host.clickButton("OK");
		CharacterProperties.getInstance().setCharacterLevel(2);
		// The screen is left and entered again, so the lock images are read once more with the new
		// level 2.
		host.back();
		host.click("survivalbutton");
		// Only the easy lock goes away at level 2, and normal stays locked.
		assertEquals(View.GONE, host.top().findViewById(R.id.easybuttonLockImage).getVisibility());
		assertTrue(host.find("normalbuttonLockImage").isShown());
		host.click("easybutton");
		assertEquals(1, Map.getInstance().difficulty);
		assertTrue(host.find("gallery").isShown());
	}

	@Test
	public void job7_galleryShowsLocksUnlocksForEnergyAndLeadsOn() {
		start();
		host.click("startbutton");
		host.click("timechallengebutton");
		Gallery g = (Gallery) host.find("gallery");
		assertTrue(g.getSelectedView() instanceof GalleryImageView);
		g.setSelection(1); // the park (a tap would fling the gallery, which never settles on the paused looper)
		// A short wait lets the selection change take effect before the selected view is read.
		host.waitSeconds(0.1);
		assertEquals(1, g.getSelectedItemPosition());
		View park = g.getSelectedView();
		Bitmap shot = Bitmap.createBitmap(park.getWidth(), park.getHeight(), Bitmap.Config.ARGB_8888);
		park.draw(new Canvas(shot));
		Bitmap lock = BitmapFactory.decodeResource(app.getResources(), R.drawable.level_locked_icon_locked);
		// The centre pixel of the drawn park view must match a pixel of the locked icon, which
		// shows the lock is drawn over the map.
		assertEquals(lock.getPixel(32, 32), shot.getPixel(park.getWidth() / 2, park.getHeight() / 2));
		host.click("levelstartbutton");
		// At level 0 the park requirements are not met, and at level 3 the menu offers to unlock
		// it instead.
		assertTrue(host.texts().contains(str(R.string.requirements_not_met_map)));
		host.clickButton("OK");
		CharacterProperties.getInstance().setCharacterLevel(3);
		host.click("levelstartbutton");
		assertTrue(host.texts().contains(str(R.string.unlock_map)));
		host.clickButton("Yes");
		assertFalse(LockRegister.getInstance().isItemLocked(LockRegister.LockItem.MAP_PARK));
		// A fresh character shows 1000 energy (see job11), so the unlock is expected to cost 100
		// here.
		assertEquals(900, CharacterProperties.getInstance().getEnergyAmount());
		host.click("levelstartbutton");
		assertTrue(host.find("okbutton").isShown());
	}

	@Test
	public void job8_loadoutShowsActiveItemsOpensShopAndStartsTheGame() throws Exception {
		CharacterProperties.getInstance().setCharacterLevel(15);
		CharacterProperties.getInstance().setEnergyAmount(5000);
		ShopRegister shop = ShopRegister.getInstance();
		shop.initShopRegister(app);
		shop.buyAbility(ShopRegister.AbilityID.NUKE.getCode(), true);
		shop.buyPotion(ShopRegister.PotionID.AMBROSIA.getCode(), 1);
		// Set before start(), as in every test here that reads host.started.
		host.launchApp = false;
		start();
		host.click("startbutton");
		host.click("timechallengebutton");
		// the park, still locked, is centred; a tap on the bus stop beside it leads on with it
		((Gallery) host.find("gallery")).setSelection(1);
		host.waitSeconds(0.1);
		host.tap(100, 240);
		// One ability and one potion were bought, so only the first slot of each row holds an
		// image.
		assertNotNull(((ImageView) host.find("ability1")).getDrawable());
		assertNull(((ImageView) host.find("ability2")).getDrawable());
		assertNotNull(((ImageView) host.find("potion1")).getDrawable());
		assertNull(((ImageView) host.find("potion2")).getDrawable());
		host.click("potion1");
		// The last started intent is the newest one, so each check reads the end of host.started.
		Intent shopIntent = host.started.get(host.started.size() - 1);
		assertEquals("com.obdalor.zeuslite.shop.ShopActivity", shopIntent.getComponent().getClassName());
		assertEquals("potion", shopIntent.getStringExtra("type"));
		host.click("okbutton");
		Intent game = host.started.get(host.started.size() - 1);
		assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
		// The default of -1 makes a missing level extra fail the check, not pass as 0.
		assertEquals(0, game.getIntExtra("level", -1));
		assertEquals(0, Map.getInstance().level);
		assertTrue(prefs.getBoolean("isFirst", false));
	}

	@Test
	public void job9_highScoresLocalAndGlobalWithNetworkCheck() {
		host.launchApp = false;
		start();
		host.click("hsbutton");
		host.click("localhsbutton");
		Intent local = host.started.get(host.started.size() - 1);
		assertEquals("com.obdalor.zeuslite.highscore.HighScoreActivity", local.getComponent().getClassName());
		assertEquals("local", local.getStringExtra("type"));
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is kept so it can be restored after the no-network check.
		android.net.NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		int before = host.started.size();
		host.click("globalhsbutton");
		assertTrue(host.texts().contains(str(R.string.nonetwork)));
		// With no active network the menu only shows the alert and starts no high-score screen, so
		// the count of started intents is unchanged.
		assertEquals(before, host.started.size());
		host.clickButton("OK");
		shadowOf(cm).setActiveNetworkInfo(net);
		host.click("globalhsbutton");
		assertEquals("global", host.started.get(host.started.size() - 1).getStringExtra("type"));
	}

	@Test
	public void job10_backFromRoundUsesUpPotionsAndAsksForRatingAt1_3_5() throws Exception {
		CharacterProperties.getInstance().setCharacterLevel(10);
		ShopRegister.getInstance().initShopRegister(app);
		ShopRegister.getInstance().buyPotion(ShopRegister.PotionID.TIMEWARP.getCode(), 1);
		host.launchApp = false;
		Activity menu = start();
		String[] shown = new String[6];
		for (int round = 1; round <= 6; round++) {
			// what GameActivity leaves behind after a round that set a new high score
			prefs.edit().putBoolean("isplayed", true).putBoolean("normalend", true).commit();
			Map.getInstance().newHighScored = true;
			new Instrumentation().callActivityOnPause(menu);
			new Instrumentation().callActivityOnResume(menu);
			host.waitSeconds(0.1);
			shown[round - 1] = host.texts().contains(str(R.string.rateit)) ? "rate" : "-";
			// In rounds 1 to 4 any rating dialog is dismissed with Later. In round 5 Rate is
			// clicked, so round 6 shows nothing.
			if (round < 5 && !host.dialogs().isEmpty()) host.clickButton(str(R.string.later));
			if (round == 5) {
				assertTrue(host.find("startbutton").isShown());
				host.clickButton(str(R.string.rate));
				assertEquals("https://market.android.com/details?id=com.obdalor.zeuslite", host.started.get(host.started.size() - 1).getDataString());
			}
		}
		// The rating dialog must appear after rounds 1, 3 and 5 only, as recorded in shown.
		assertEquals("rate - rate - rate -", String.join(" ", shown));
		assertFalse(prefs.getBoolean("isplayed", true));
		// Coming back from a round clears isplayed and uses up the potion bought before the start.
		assertTrue(ShopRegister.getInstance().getActivePotions().isEmpty());
		HighScoreStore store = new HighScoreStore(app).open();
		assertTrue(store.isRateClicked());
		store.close();
	}

	@Test
	public void job11_backStepsShopOverlayBadgesAndLinks() {
		host.launchApp = false;
		Activity menu = start();
		host.click("startbutton");
		host.click("survivalbutton");
		// Back steps through the screens one at a time: difficulty to mode, loadout to gallery,
		// gallery to mode.
		host.back();
		assertTrue(host.find("timechallengebutton").isShown());
		host.click("timechallengebutton");
		host.click("levelstartbutton");
		host.back();
		assertTrue(host.find("gallery").isShown());
		host.back();
		assertTrue(host.find("survivalbutton").isShown());
		// The overlay shows the level and energy of a fresh character: level 0 and 1000 energy.
		assertTrue(host.texts().contains(String.format(str(R.string.charlvl), 0)));
		assertTrue(host.texts().contains(String.format(str(R.string.energy), 1000)));
		clickOverlay(menu.getWindow().getDecorView());
		Intent shop = host.started.get(host.started.size() - 1);
		assertEquals("com.obdalor.zeuslite.shop.ShopActivity", shop.getComponent().getClassName());
		assertEquals("ability", shop.getStringExtra("type"));
		host.back();
		host.click("badgebutton");
		assertEquals("com.obdalor.zeuslite.badge.BadgeActivity", host.started.get(host.started.size() - 1).getComponent().getClassName());
		String[][] links = {{"webbutton", "http://www.game-site.example"}, {"fbbutton", "http://social.example/pages/game-page"},
				{"twbutton", "http://microblog.example/gamepage"}};
		// Each social button must start an ACTION_VIEW intent with its own address.
		for (String[] link : links) {
			host.click(link[0]);
			Intent web = host.started.get(host.started.size() - 1);
			assertEquals(Intent.ACTION_VIEW, web.getAction());
			assertEquals(link[1], web.getDataString());
		}
		host.back();
		// Back from the main menu finishes the activity.
		assertTrue(menu.isFinishing());
	}

	/** Taps the level/energy/shop panel that addShopLayout put over the screen. */
	private void clickOverlay(View v) {
		// The panel is found by the shop label text, because the code here sets no id on it.
		View shopText = find(v, str(R.string.shop));
		View p = shopText;
		while (!p.hasOnClickListeners()) p = (View) p.getParent();
		p.performClick();
		host.waitSeconds(0.1);
	}

	/**
	 * Depth-first search in child order that returns the first TextView whose text matches, or
	 * null when none does. contentEquals compares the characters, so styled text matches too.
	 */
	private static View find(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		}
		return null;
	}
}
