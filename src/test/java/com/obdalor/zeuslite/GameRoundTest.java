/*
 * Plays rounds of GameActivity end to end under Robolectric through a Host, which launches the
 * menu, follows started activities and moves the clock frame by frame. Each test starts a round
 * through start, which fills the shared Map singleton the way the loadout screen does. The test
 * then reads the round's private state by reflection (get, sprites, powerUps) and acts as a
 * player: target picks a walker, and strike taps it and tells whether the score rose. Assertions
 * check the shared singletons, the views shown and the stored databases.
 */
package com.obdalor.zeuslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.android.Facebook;
import com.obdalor.zeuslite.badge.BadgeConditionCounter;
import com.obdalor.zeuslite.badge.BadgeRegister;
import com.obdalor.zeuslite.shop.ShopRegister;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A round of GameActivity, started from the menu the way its loadout screen starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameRoundTest {

	/**
	 * A new Host per test instance restores the app's static fields, so each test starts as a
	 * fresh process.
	 */
	private final Host host = new Host();
	/**
	 * Made once per test by menu() and reused by every later start.
	 */
	private MenuActivity menu;

	/** The menu after its first run (name Ann, sound on), as a player reaches it. */
	private MenuActivity menu() {
		// Only the first call goes through the first-run screen; later calls return the same
		// activity.
		if (menu == null) {
			menu = host.launch();
			host.type("editText1", "Ann");
			host.click("button2");
			host.clickButton("Yes");
		}
		return menu;
	}

	/** What the loadout screen and MenuActivity.startGame do, then the loading. */
	private GameActivity start(int level, int mode, int difficulty) {
		MenuActivity m = menu();
		// The shop register is set up against the application context before the round is started.
		ShopRegister.getInstance().initShopRegister(m.getApplicationContext());
		Map.getInstance().mode = mode;
		Map.getInstance().difficulty = difficulty;
		Map.getInstance().level = level;
		m.getSharedPreferences("ZeusPrefs", Context.MODE_PRIVATE).edit().putBoolean("isFirst", true).commit();
		// The round is started from the menu, so Host.follow puts GameActivity on top of it; the
		// half second lets its loading finish.
		m.startActivityForResult(new Intent(m, GameActivity.class).putExtra("level", level), 0);
		host.waitSeconds(0.5);
		GameActivity game = (GameActivity) host.top();
		// playtime being true shows that the loading ended and the round runs.
		assertTrue(Map.getInstance().playtime);
		return game;
	}

	static Object get(Object o, String name) {
		// Walks up the superclass chain, so a field declared in a base class is found too; a name
		// found nowhere throws IllegalArgumentException.
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new IllegalArgumentException(name);
	}

	private static Renderable[] sprites(GameActivity game) {
		return (Renderable[]) get(game, "renderableArray");
	}

	private static PowerUp[] powerUps(GameActivity game) {
		return (PowerUp[]) get(get(game, "simulationRuntime"), "mPowerUps");
	}

	/**
	 * A walker on its feet, away from the pause button and the ad row, with no Santa and as many
	 * (crowd) or as few others as can be inside the bolt's reach; null if none.
	 */
	private static CanvasSprite target(GameActivity game, boolean crowd) {
		// Radius is indexed from power 1, so this is the bolt's reach at the current power.
		float reach = Settings.Radius[Map.getInstance().getPower() - 1];
		CanvasSprite best = null;
		int most = -1;
		for (Renderable r : sprites(game)) {
			if (!up(r) || r.myIdentity == 0 || r.x < 20 || r.x > 700 || r.y < 20 || r.y > 420) continue;
			// near counts every walker within reach plus 10, the candidate itself included at
			// distance 0.
			int near = 0;
			for (Renderable o : sprites(game)) {
				if (!up(o) || Math.hypot(o.x - r.x, o.y - r.y) > reach + 10) continue;
				// A Santa in reach drives the count to about -100, so that candidate can never be
				// chosen.
				if (o.myIdentity == 0) near = -100;
				near++;
			}
			// Without crowd only a lone walker (near 1) can win, since any group is set to 0.
			// Example: one walker alone (1), a pair (2) and one beside a Santa (-99): crowd picks
			// the pair, and otherwise the lone walker wins.
			if (!crowd && near > 1) near = 0;
			if (near > most) {
				most = near;
				best = (CanvasSprite) r;
			}
		}
		// most stays at -1 or 0 when no candidate qualifies, and that gives null.
		return most > 0 ? best : null;
	}

	private static boolean up(Renderable r) {
		return r instanceof CanvasSprite && r.isHuman && !((CanvasSprite) r).isflyer && !r.isDead && !r.isHit;
	}

	/** Throws a bolt at a walker (at a crowd of them) and lets the flash play out; whether the score rose. */
	private boolean strike(GameActivity game, boolean crowd) {
		CanvasSprite t = target(game, crowd);
		if (t == null) {
			// With nothing to hit, one frame passes so the sprites move before the next try.
			host.waitSeconds(Host.FRAME_MS / 1000.0);
			return false;
		}
		int before = Map.getInstance().peopleKilledR;
		// The tap lands on the walker's current position, and 0.1 s lets the bolt and the score
		// update play out.
		host.tap(t.x, t.y);
		host.waitSeconds(0.1);
		return Map.getInstance().peopleKilledR > before;
	}

	private String after(String label) {
		List<String> texts = host.texts();
		// The value is the text that comes right after its label in screen order, so the label
		// must be among the texts shown.
		return texts.get(texts.indexOf(label) + 1);
	}

	@Test
	public void timeChallengeRunsOutIntoSuddenDeathAndStoresTheSummary() {
		GameActivity game = start(0, Map.TIME_CHALLENGE, 0);
		// Up to 2000 strikes, stopping once the score passes 400 or sudden death begins.
		for (int i = 0; i < 2000 && Map.getInstance().peopleKilledR <= 400 && !Map.getInstance().suddendeath; i++) strike(game, true);
		int score = Map.getInstance().peopleKilledR;
		assertTrue("score " + score, score > 400);
		assertTrue(Map.getInstance().newHighScored);
		// 200 s outlasts the round, so its time runs out and sudden death ends it.
		host.waitSeconds(200);
		assertTrue(Map.getInstance().suddendeath);
		assertTrue(game.gameEnd);
		assertEquals(View.VISIBLE, game.findViewById(R.id.endgame).getVisibility());
		assertTrue(host.texts().contains("Your Score: " + score));
		// energy, level, high score and badges are stored
		int gained = Integer.parseInt(after("Overall Energy gained:"));
		SharedPreferences prefs = game.getSharedPreferences("ZeusPrefs", Context.MODE_PRIVATE);
		// The test expects the player to start with 1000 energy, so the stored amount must be that
		// plus what the end screen reports.
		assertEquals(1000 + gained, CharacterProperties.getInstance().getEnergyAmount());
		assertTrue(prefs.getInt("ZeusCharacterLevel", 0) >= 2);
		HighScoreStore hs = new HighScoreStore(game).open();
		Cursor c = hs.getAllHighScores("bus_timechallenge_table");
		// Set by any row with the name Ann and exactly this score.
		boolean found = false;
		while (c.moveToNext()) found |= c.getString(HighScoreStore.INDEX_NAME).equals("Ann") && c.getInt(HighScoreStore.INDEX_POINTS) == score;
		c.close();
		hs.close();
		assertTrue(found);
		SQLiteDatabase db = SQLiteDatabase.openDatabase(game.getDatabasePath("badge_store").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor b = db.rawQuery("SELECT level FROM badges_table WHERE id = 33", null);
		assertTrue(b.moveToFirst());
		assertEquals(1, b.getInt(0));
		b.close();
		db.close();
		host.click("okbtn");
		assertTrue(host.top() instanceof MenuActivity);
	}

	@Test
	public void twoEscapesInOneFrameOfSuddenDeathEndTheRoundOnce() {
		GameActivity game = start(0, Map.TIME_CHALLENGE, 0);
		// Sudden death is set by hand, so a single escape ends the round.
		Map.getInstance().suddendeath = true;
		int out = 0;
		for (Renderable r : sprites(game)) {
			// Two live, unhit walkers move past the left edge in the same step, so both escape in
			// one frame.
			if (out < 2 && r instanceof CanvasSprite && r.isHuman && !((CanvasSprite) r).isflyer) {
				r.isDead = false;
				r.isHit = false;
				r.myIdentity = 1;
				r.x = -10;
				out++;
			}
		}
		host.waitSeconds(0.2);
		assertTrue(game.gameEnd);
		String score = "Your Score: " + Map.getInstance().peopleKilledR;
		List<String> texts = host.texts();
		// The score line appears only once, so the end screen was built once, and the energy check
		// below shows it was added once.
		assertEquals(texts.indexOf(score), texts.lastIndexOf(score));
		assertEquals(1000 + Integer.parseInt(after("Overall Energy gained:")), CharacterProperties.getInstance().getEnergyAmount());
	}

	@Test
	public void survivalEndsWhenThePeopleHaveEscaped() {
		GameActivity game = start(4, Map.SURVIVAL, 1);
		// Level 4 at difficulty 1 starts with 20 people to save, and 300 s is long enough for
		// every one of them to escape.
		assertEquals(20, Map.getInstance().peopleSafe);
		host.waitSeconds(300);
		assertEquals(0, Map.getInstance().peopleSafe);
		assertTrue(game.gameEnd);
		assertTrue(host.texts().contains("Your Score: " + Map.getInstance().peopleKilledR));
		host.back();
		assertTrue(host.top() instanceof MenuActivity);
	}

	@Test
	public void touchesKillChainMissHitSantaAndFlyers() {
		GameActivity game = start(1, Map.TIME_CHALLENGE, 0);
		host.waitSeconds(5);
		assertTrue(strike(game, false));
		int one = Map.getInstance().peopleKilledR;
		// A second kill right after the first sets the double state and adds 2 instead of 1.
		assertTrue(strike(game, false));
		assertEquals("double", Settings.state);
		assertEquals(one + 2, Map.getInstance().peopleKilledR);
		// A tap at the right edge near the top, where no walker stands, is a miss and drops the
		// power back to 1.
		host.tap(790, 30);
		host.waitSeconds(0.2);
		assertEquals("missed", Settings.state);
		assertEquals(1, Map.getInstance().getPower());
		// a Santa is the wrong target; a bird or a plane is worth 50 or 150
		boolean santa = false, flyer = false;
		// Up to 3000 frames, until both a flyer and a lone Santa have been tapped.
		for (int i = 0; i < 3000 && !(santa && flyer); i++) {
			host.waitSeconds(Host.FRAME_MS / 1000.0);
			for (Renderable r : sprites(game)) {
				if (!(r instanceof CanvasSprite) || r.isDead || r.isHit || r.x < 20 || r.x > 700 || r.y < 20 || r.y > 420) continue;
				int before = Map.getInstance().peopleKilledR;
				if (((CanvasSprite) r).isflyer && !flyer) {
					// At most one tap per frame: after a tap the scan breaks, since the sprites
					// move before the next one.
					host.tap(r.x, r.y);
					host.waitSeconds(0.2);
					flyer = true;
					assertEquals(r.myIdentity == 0 ? 50 : 150, Map.getInstance().peopleKilledR - before);
				} else if (up(r) && r.myIdentity == 0 && !santa && alone(game, r)) {
					// The Santa must be alone, so the bolt hits nobody else and the score changes
					// by exactly -1.
					host.tap(r.x, r.y);
					host.waitSeconds(0.2);
					santa = true;
					assertEquals("wrong", Settings.state);
					assertEquals(-1, Map.getInstance().peopleKilledR - before);
				} else continue;
				break;
			}
		}
		assertTrue(santa && flyer);
	}

	/** No other walker within the largest reach of r. */
	private static boolean alone(GameActivity game, Renderable r) {
		// 100 is taken as the largest reach, so no other walker can share the bolt.
		for (Renderable o : sprites(game)) if (o != r && up(o) && Math.hypot(o.x - r.x, o.y - r.y) < 100) return false;
		return true;
	}

	@Test
	public void aPowerUpPopsAndIsTaken() {
		GameActivity game = start(2, Map.TIME_CHALLENGE, 0);
		// The loop below ends when a power-up shows or sudden death begins; in the second case the
		// assert fails.
		PowerUp shown = null;
		// a kill pops one with a chance of 4 %: a round of kills all but surely brings one
		while (shown == null && !Map.getInstance().suddendeath) {
			strike(game, true);
			// one out in the field (not under the pause button)
			for (PowerUp p : powerUps(game)) if (p.isOnField() && p.x < 700 && p.y < 420) shown = p;
		}
		assertTrue(shown != null);
		long time = Map.getInstance().time;
		int score = Map.getInstance().peopleKilledR, type = shown.getType();
		host.tap(shown.x, shown.y);
		host.waitSeconds(0.05);
		// Each kind is checked by its own effect: the nuke kills, the hourglass adds time, and any
		// other becomes the active buff; the last two also leave the field.
		switch (type) {
			// the nuke's kills may pop the same power-up again
			case PowerUp.NUKE: assertTrue(Settings.state.equals("nuke") && Map.getInstance().peopleKilledR > score); break;
			case PowerUp.HOURGLASS: assertTrue(Map.getInstance().time > time && !shown.isOnField()); break;
			default: assertTrue(Map.getInstance().getActiveBuff() == shown && !shown.isOnField());
		}
	}

	@Test
	public void theNukeAbilityFiresAndTheChristmasGiftIsTaken() throws Exception {
		// a player of level 15 with the energy for the ability buys it
		ShopRegister.getInstance().initShopRegister(menu().getApplicationContext());
		CharacterProperties.getInstance().setCharacterLevel(15);
		CharacterProperties.getInstance().setEnergyAmount(2000);
		ShopRegister.getInstance().buyAbility(ShopRegister.AbilityID.NUKE.getCode(), true);
		GameActivity game = start(1, Map.TIME_CHALLENGE, 0);
		// 62 s of play let the bought ability come ready.
		host.waitSeconds(62);
		assertTrue(Map.getInstance().dropNukeReady);
		// a walker by the button, whom the bolt on it kills too
		for (Renderable r : sprites(game)) {
			if (up(r)) {
				r.x = Map.getInstance().nukeAbiX;
				r.y = Map.getInstance().nukeAbiY;
				break;
			}
		}
		host.tap(Map.getInstance().nukeAbiX, Map.getInstance().nukeAbiY);
		assertFalse(Map.getInstance().dropNukeReady);
		// After the tap, every walker still alive has been hit by the nuke at once.
		for (Renderable r : sprites(game)) if (r.isHuman && !r.isDead) assertTrue(r.isHit);
		// the first bolt after the nuke's kills hits again
		host.waitSeconds(2);
		// Waits up to 500 frames for a lone walker to be in the field again.
		for (int i = 0; i < 500 && target(game, false) == null; i++) host.waitSeconds(Host.FRAME_MS / 1000.0);
		assertTrue(strike(game, false));
		// Pause, menu and the OK of the confirm dialog leave the round for the menu, and the next
		// start begins a new round.
		host.click("pausebutton");
		host.click("menubtn");
		host.clickButton("OK");
		// the theme as the shop turns it on: snowballs, and a gift within the first minute, drawn
		// where a tap takes it
		Settings.isXmasOn = true;
		game = start(0, Map.TIME_CHALLENGE, 0);
		XmasGift gift = (XmasGift) get(game, "xmasGift");
		// Up to 1500 frames of 40 ms, one minute, for the gift to appear.
		for (int i = 0; i < 1500 && !gift.isOn(); i++) host.waitSeconds(Host.FRAME_MS / 1000.0);
		Bitmap drawn = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
		gift.draw(new Canvas(drawn));
		// A pixel a quarter of the gift's width and height up and left of its coordinates must not
		// be transparent, so the gift is drawn where a tap finds it.
		assertTrue(Color.alpha(drawn.getPixel(gift.getCoordX() - gift.getWidth() / 4, gift.getCoordY() - gift.getHeight() / 4)) > 0);
		host.tap(gift.getCoordX(), gift.getCoordY());
		host.waitSeconds(0.3);
		// The static counter starts at 0 in a fresh Host, so one tap gives exactly 1.
		assertEquals(1, BadgeConditionCounter.giftTappedCounter);
		host.click("pausebutton");
		host.click("menubtn");
		host.clickButton("OK");
		// the maps with no snow layer of their own load under the theme too
		start(6, Map.TIME_CHALLENGE, 0);
		host.waitSeconds(65);
		// time is below 60000 after 65 s, so the round's timer kept running on map 6 under the
		// theme.
		assertTrue(Map.getInstance().time < 60000);
	}

	@Test
	public void pauseStopsTheRoundTogglesSoundAndReplays() {
		GameActivity game = start(7, Map.SURVIVAL, 2);
		// The walker count is kept so it can be compared after the replay, which must restore the
		// same value.
		Object runners = get(get(game, "simulationRuntime"), "runnermax");
		host.waitSeconds(3);
		host.back();
		assertFalse(Map.getInstance().playtime);
		assertTrue(host.find("contbtn").isShown());
		int safe = Map.getInstance().peopleSafe;
		// While paused for 20 s, nobody escapes.
		host.waitSeconds(20);
		assertEquals(safe, Map.getInstance().peopleSafe);
		// Effects and music are turned off from the pause screen, and the round's own player stops
		// with the music.
		host.click("volumonbt");
		assertFalse(Settings.effects);
		host.click("musiconbt");
		assertFalse(Settings.isSounds());
		assertFalse(((MediaPlayer) get(game, "mp")).isPlaying());
		host.click("contbtn");
		assertTrue(Map.getInstance().playtime);
		strike(game, true);
		host.click("pausebutton");
		host.click("replaybutton");
		host.waitSeconds(0.5);
		assertEquals(0, Map.getInstance().peopleKilledR);
		// Replaying level 7 at difficulty 2 resets the score to 0 and the people to save to 15.
		assertEquals(15, Map.getInstance().peopleSafe);
		assertEquals(runners, get(get(game, "simulationRuntime"), "runnermax"));
		assertTrue(Map.getInstance().playtime);
		// Up to 60 s for the first escape, which shows that the replayed round runs.
		for (int i = 0; i < 60 && Map.getInstance().peopleSafe == 15; i++) host.waitSeconds(1);
		assertTrue(Map.getInstance().peopleSafe < 15);
		host.click("pausebutton");
		host.click("menubtn");
		host.clickButton("OK");
		assertTrue(host.top() instanceof MenuActivity);
	}

	@Test
	public void postToWallCarriesTheScoreAndGivesEnergyAndABadge() {
		// four earlier posts: this one reaches the badge's first level
		BadgeRegister.getInstance().initBadgeRegister(menu().getApplicationContext());
		// Four posts are added to the badge counter beforehand, so this post is the fifth.
		BadgeRegister.getInstance().updateBadgeAdd(BadgeRegister.BadgeID.SOCIALIZED, 4);
		GameActivity game = start(5, Map.SURVIVAL, 4);
		strike(game, true);
		// 100 s is long enough for this survival round at difficulty 4 to end.
		host.waitSeconds(100);
		assertTrue(game.gameEnd);
		int energy = CharacterProperties.getInstance().getEnergyAmount();
		host.click("postbutton");
		String post = Facebook.postedMessages.get(Facebook.postedMessages.size() - 1);
		assertTrue(post, post.startsWith("I scored " + Map.getInstance().peopleKilledR + " points"));
		// The test expects 30 more energy, 10 and 20, for the post and for the new badge level.
		assertEquals(energy + 10 + 20, CharacterProperties.getInstance().getEnergyAmount());
		assertTrue(host.texts().contains("Socialized badge lvl1 granted!"));
		// The post button hides once it has been used.
		assertEquals(View.GONE, game.findViewById(R.id.postbutton).getVisibility());
	}

	@Test
	public void everyMapLoadsItsGraphAndPlaysInBothModes() {
		// Levels 0 to 8, each in every mode from TIME_CHALLENGE to SURVIVAL, which the loop takes
		// as consecutive constants.
		for (int level = 0; level <= 8; level++) {
			for (int mode = Map.TIME_CHALLENGE; mode <= Map.SURVIVAL; mode++) {
				GameActivity game = start(level, mode, 1);
				host.waitSeconds(3);
				// Index 1 of the sprite array is taken as a walker, and the round's graph is read
				// through it.
				Graph graph = ((CanvasSprite) sprites(game)[1]).gr;
				// A graph built again from the level must have as many edges as the one in play.
				assertEquals(new Graph(level, game).edgeNumber, graph.edgeNumber);
				int alive = 0;
				for (Renderable r : sprites(game)) {
					if (r == null || !r.isHuman || r.isDead) continue;
					alive++;
					boolean onEdge = false;
					// The point a live walker heads for must be an end of some edge.
					for (Edge e : graph.edgeList) onEdge |= r.endx == e.getA().getX() && r.endy == e.getA().getY() || r.endx == e.getB().getX() && r.endy == e.getB().getY();
					assertTrue(onEdge);
				}
				assertTrue("map " + level, alive > 1);
				// no ad row over the water of the bridge and the dock
				assertEquals(level == 4 || level == 6 ? 0 : 1, ((ViewGroup) game.findViewById(R.id.adlayplay)).getChildCount());
				host.click("pausebutton");
				host.click("menubtn");
				// OK ends the round, so the next start begins from the menu.
				host.clickButton("OK");
				assertTrue(host.top() instanceof MenuActivity);
			}
		}
	}
}
