/*
 * Builds map Graphs, a Lightning bolt, a Mover and PowerUps directly, with no activity, and checks
 * a round's rules. Most results are read back from the static fields of Settings and the Map
 * singleton. To test the map reader on broken XML, getXml of a Resources subclass returns a proxy
 * over a plain pull parser, and Graph receives it through a ContextWrapper. These singletons and
 * statics are shared across tests, so each test sets the state it then reads.
 */
package com.obdalor.zeuslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Xml;

import com.obdalor.zeuslite.badge.BadgeConditionCounter;
import com.obdalor.zeuslite.shop.ShopRegister;

import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.xmlpull.v1.XmlPullParser;

/** The rules a round rests on: the map graphs and their reader, power-ups, buffs and scoring. */
@RunWith(RobolectricTestRunner.class)
public class RoundRulesTest {

	private final Host host = new Host();
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void everyMapGraphKeepsWalkersOnScreenAndTheDockAndBridgeInTheirBands() {
		// Levels 0 to 8 cover nine map graphs.
		for (int level = 0; level <= 8; level++) {
			Graph g = new Graph(level, app);
			assertTrue(g.edgeNumber > 0);
			for (Edge e : g.edgeList) {
				for (Point p : new Point[] {e.getA(), e.getB()}) {
					// Every end point sits strictly inside the 800 by 480 field, never on its
					// border.
					assertTrue(p.getX() > 0 && p.getX() < 800 && p.getY() > 0 && p.getY() < 480);
					// On map 6 an edge counts as water exactly when its points lie at y 300 or
					// lower down.
					if (level == 6) assertEquals(e.isOnWater(), p.getY() >= 300);
					// On map 4 a non-vertical edge keeps both ends on one side of y 190 and never
					// enters the band from 190 to 290, so only vertical edges cross that band.
					if (level == 4 && e.getA().getX() != e.getB().getX()) assertEquals(e.getA().getY() < 190, p.getY() < 190);
					if (level == 4 && e.getA().getX() != e.getB().getX()) assertTrue(p.getY() < 190 || p.getY() > 290);
				}
				// Only map 6 has water edges.
				if (level != 6) assertFalse(e.isOnWater());
			}
		}
	}

	@Test
	public void brokenGraphXmlKeepsWhatWasReadBeforeIt() {
		String points = "<g><points><point><x>10</x><y>20</y></point><point><x>abc</x><y>40</y></point></points><edges>";
		// a bad number keeps the last one read; an edge outside <edges> is dropped
		Graph g = graph(points + "<edge><bpoint>1</bpoint><epoint>2</epoint></edge></edges><edge><bpoint>2</bpoint><epoint>1</epoint></edge></g>");
		// The edge after </edges> is not counted. Point 2 reads as (10, 40): x stays at the 10
		// last read because "abc" is not a number.
		assertEquals(1, g.edgeNumber);
		assertEquals(10, g.edgeList.get(0).getB().getX());
		assertEquals(40, g.edgeList.get(0).getB().getY());
		// a point number past the list, or a tag left open, ends the reading
		assertEquals(1, graph(points + "<edge><bpoint>1</bpoint><epoint>2</epoint></edge><edge><bpoint>1</bpoint><epoint>3</epoint></edge>"
				+ "<edge><bpoint>2</bpoint><epoint>1</epoint></edge></edges></g>").edgeNumber);
		// The mismatched "<bpoint>2</epoint>" stops the reading, so only the first edge is
		// counted.
		assertEquals(1, graph(points + "<edge><bpoint>1</bpoint><epoint>2</epoint></edge><edge><bpoint>2</epoint></edges></g>").edgeNumber);
	}

	/** The graph a map file with this text would give. */
	private Graph graph(String xml) {
		Resources base = app.getResources();
		// Built over the app's own assets and configuration so other lookups work as usual; only
		// getXml is replaced.
		Resources res = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
			@Override
			public XmlResourceParser getXml(int id) {
				try {
					XmlPullParser p = Xml.newPullParser();
					p.setInput(new StringReader(xml));
					// XmlResourceParser extends XmlPullParser, so each call is forwarded to the
					// plain parser p.
					return (XmlResourceParser) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {XmlResourceParser.class},
							(proxy, m, args) -> {
								// close is declared by XmlResourceParser, which p does not
								// implement, so it is answered here instead of forwarded.
								if (m.getName().equals("close")) return null; // a text parser holds nothing
								try {
									return m.invoke(p, args);
								} catch (InvocationTargetException e) {
									// Unwraps the parser's own exception, such as the
									// XmlPullParserException for an unclosed tag, so Graph sees it
									// as if thrown directly.
									throw e.getCause();
								}
							});
				} catch (Exception e) {
					// getXml declares no checked exception, so a failure in setInput is rethrown
					// unchecked.
					throw new IllegalStateException(e);
				}
			}
		};
		// getXml answers every id with the given text, whatever resource Graph asks for at level
		// 1.
		return new Graph(1, new ContextWrapper(app) {
			@Override
			public Resources getResources() {
				return res;
			}
		});
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aBoltOnTheLeftOfASmallScreenFacesLeftAndPlaysEachFrame() {
		// Solid red left frames and blue right frames show which side was drawn.
		Bitmap[] left = {bolt(Color.RED), bolt(Color.RED)}, right = {bolt(Color.BLUE), bolt(Color.BLUE)};
		Lightning bolt = new Lightning(100, 300);
		bolt.setLeft(left);
		bolt.setRight(right);
		Settings.screenSize = .9f;
		Settings.screenWSize = 400;
		// The canvas is 400 wide to match Settings.screenWSize.
		Bitmap screen = Bitmap.createBitmap(400, 240, Bitmap.Config.ARGB_8888);
		bolt.draw(new Canvas(screen));
		// A red pixel at (90, 60) shows that a left frame was drawn for a bolt at x 100 on the
		// 400-wide screen.
		assertEquals(Color.RED, screen.getPixel(100 - 10, 300 - 250 + 10));
		bolt.setFlashed(true);
		// With two frames, the first step moves to index 1 and the second wraps to 0 and ends the
		// drawing.
		bolt.step();
		assertEquals(1, bolt.getIndex());
		bolt.step();
		assertEquals(0, bolt.getIndex());
		assertFalse(bolt.toDraw());
	}

	private static Bitmap bolt(int color) {
		Bitmap b = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return b;
	}

	@Test
	public void pointsDoubleUnderTheDoublerFlagTheHighScoreOnceAndSpeedSurvivalUp() {
		ShopRegister.getInstance().initShopRegister(app);
		Map map = Map.getInstance();
		map.mode = Map.SURVIVAL;
		Mover mover = new Mover();
		mover.setLowestScore(10);
		// The running total reaches 10, which only equals the lowest score, so no flag is set yet.
		mover.pointAdd(10);
		assertFalse(map.newHighScored);
		// 11 is above 10: the flag is set and Settings.state becomes "highscore".
		mover.pointAdd(1);
		assertTrue(map.newHighScored);
		assertEquals("highscore", Settings.state);
		Settings.state = "";
		// Once flagged, a later point does not set the state again.
		mover.pointAdd(1);
		assertEquals("", Settings.state);
		map.doublerON = true;
		// The total is 12, and 3 doubled to 6 makes 18.
		mover.pointAdd(3);
		assertEquals(18, map.peopleKilledR);
		map.doublerON = false;
		map.peopleKilledR = 249;
		// Reaching 250 in survival mode leaves the walkers' speed at 89.
		mover.pointAdd(1);
		assertEquals(Settings.peopleSpeed, 85 + 4, 0.001);
	}

	@Test
	public void theMorePowerUpsAbilityRaisesTheChanceOnceARound() throws Exception {
		CharacterProperties.getInstance().init(app);
		CharacterProperties.getInstance().setCharacterLevel(15);
		CharacterProperties.getInstance().setEnergyAmount(100000);
		ShopRegister.getInstance().initShopRegister(app);
		// Level 15 and ample energy let the purchase through.
		ShopRegister.getInstance().buyAbility(ShopRegister.AbilityID.MORE_POWERUPS.getCode(), true);
		new Mover();
		float chance = Mover.POWERUPCHANCE;
		assertTrue(chance > Settings.pupchance);
		new Mover();
		// A second Mover leaves the raised chance as it is, so the raise does not pile up from
		// round to round.
		assertEquals(chance, Mover.POWERUPCHANCE, 0);
	}

	@Test
	public void aCurseBlocksTheGoodPowerUpsUntilItEnds() {
		ZeusImages.getInstance().initImages(app, 800, 480);
		Map map = Map.getInstance();
		// The draws pick the types the names give: 0.1 a curse, 0.35 the doubler, 0.99 the
		// hourglass and 0.9 ambrosia.
		PowerUp luckless = powerUp(0.1f), doubler = powerUp(0.35f), hourglass = powerUp(0.99f), ambrosia = powerUp(0.9f);
		luckless.onTap();
		assertTrue(map.lucklessON);
		// cursesUsed is static, so 1 holds only when no earlier tap in the same process raised it.
		assertEquals(1, BadgeConditionCounter.cursesUsed);
		doubler.onTap();
		// During the curse the doubler is not applied and is removed from the field, while the
		// curse stays the active buff.
		assertFalse(map.doublerON);
		assertFalse(doubler.isOnField());
		assertSame(luckless, map.getActiveBuff());
		// Adding one full curse time runs the curse out and leaves no active buff.
		luckless.addBuffTime(PowerUp.LUCKLESSBUFFTIME);
		assertFalse(map.lucklessON || map.isActiveBuff());
		ambrosia.onTap();
		assertTrue(map.ambrosiaON);
		assertEquals(5, map.getPower());
		map.mode = Map.TIME_CHALLENGE;
		map.time = 1000;
		hourglass.onTap();
		// In a time challenge the hourglass adds the same buff time to the clock: 1000 plus
		// LUCKLESSBUFFTIME.
		assertEquals(1000 + PowerUp.LUCKLESSBUFFTIME, map.time);
		assertTrue(powerUp(0.7f).onTap());
	}

	/** A power-up popped on the field whose type the random draw r picks. */
	private static PowerUp powerUp(float r) {
		// nextFloat is fixed to r, so the type picked is always the same; popUp then places the
		// power-up at (100, 100).
		PowerUp p = new PowerUp(new Random() {
			@Override
			public float nextFloat() {
				return r;
			}
		});
		p.popUp(100, 100);
		return p;
	}
}
