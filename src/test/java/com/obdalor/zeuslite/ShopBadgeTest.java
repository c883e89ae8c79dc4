/*
 * Runs the shop and badge screens as a user would. Each test clears the registers, launches
 * MenuActivity through Host and answers the first-run dialogs. The shop is reached by tapping the
 * overlay that holds the "Shop" text, after level and energy are set on the shared
 * CharacterProperties. Helpers find a list row by its item's name, press a cell in it and read the
 * newest AlertDialog's message. Results are checked on screen, in the singletons and in the
 * "ZeusPrefs" store.
 */
package com.obdalor.zeuslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obdalor.zeuslite.badge.BadgeActivity;
import com.obdalor.zeuslite.badge.BadgeRegister;
import com.obdalor.zeuslite.shop.Ability;
import com.obdalor.zeuslite.shop.Potion;
import com.obdalor.zeuslite.shop.ShopActivity;
import com.obdalor.zeuslite.shop.ShopRegister;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The shop and badge jobs (JOBS.md J30-J42), reached from the main menu as a person does. */
@RunWith(RobolectricTestRunner.class)
public class ShopBadgeTest {

	Host host;
	MenuActivity menu;
	/**
	 * The same singleton the app reads, so values set here are seen by the screens.
	 */
	CharacterProperties me = CharacterProperties.getInstance();

	/** A new process: the shop and badge registers start empty; then the first run's questions are answered. */
	static void newProcess() throws Exception {
		for (Class<?> c : new Class<?>[] {ShopRegister.class, BadgeRegister.class}) {
			// The private static _instance is reset so the next getInstance builds a new register;
			// static fields outlive a single test.
			java.lang.reflect.Field f = c.getDeclaredField("_instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		// The Christmas flag is static too; tearDown clears it again after each test.
		Settings.isXmasOn = false;
	}

	@Before
	public void setUp() throws Exception {
		newProcess();
		host = new Host();
		menu = host.launch();
		host.type("editText1", "Ann");
		// Saves the name "Ann"; "No" answers the question that follows it.
		host.click("button2");
		host.clickButton("No");
	}

	@After
	public void tearDown() {
		Settings.isXmasOn = false;
	}

	/** Taps the level/energy/shop overlay that addShopLayout puts on the screen. */
	void tapOverlay() {
		View v = text("Shop");
		while (!v.isClickable()) v = (View) v.getParent();
		v.performClick();
		host.waitSeconds(0.5);
	}

	View text(String s) {
		View v = find(host.top().getWindow().getDecorView(), s);
		if (v == null) throw new AssertionError("no text " + s);
		return v;
	}

	static View find(View v, String s) {
		// Depth-first, it returns the first TextView whose text matches s character for character,
		// or null if none does.
		if (v instanceof TextView && s.contentEquals(((TextView) v).getText())) return v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), s);
			if (f != null) return f;
		}
		return null;
	}

	ShopActivity shop(int level, int energy) {
		me.setCharacterLevel(level);
		me.setEnergyAmount(energy);
		tapOverlay();
		return (ShopActivity) host.top();
	}

	void pick(int choice) {
		((Spinner) host.find("shopspinner")).setSelection(choice);
		host.waitSeconds(0.2);
	}

	/** The list row of the item with this name, scrolled into view. */
	View row(String name) {
		ListView l = (ListView) host.find("abilist");
		for (int i = 0; i < l.getCount(); i++) {
			Object it = l.getItemAtPosition(i);
			if (name.equals(it instanceof Ability ? ((Ability) it).getName() : ((Potion) it).getName())) {
				l.setSelection(i);
				host.waitSeconds(0.1);
				// ListView keeps only its visible rows as children, so the child index is offset
				// by the first visible position: item 7 with item 4 at the top is child 3.
				return l.getChildAt(i - l.getFirstVisiblePosition());
			}
		}
		throw new AssertionError("no row " + name);
	}

	void press(String name, int cell) {
		row(name).findViewById(cell).performClick();
		host.waitSeconds(0.1);
	}

	String cell(String name, int id) {
		return ((TextView) row(name).findViewById(id)).getText().toString();
	}

	String message() {
		// The newest dialog is last in the list; its text is in the standard android.R.id.message
		// view.
		AlertDialog d = (AlertDialog) host.dialogs().get(host.dialogs().size() - 1);
		return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
	}

	String str(int id) {
		return menu.getString(id);
	}

	SharedPreferences prefs() {
		return menu.getSharedPreferences("ZeusPrefs", Context.MODE_PRIVATE);
	}

	@Test
	public void buyUpgradeAndSellAnAbility() {
		shop(15, 9000);
		assertEquals("Character level: 15", ((TextView) host.find("charlvltext")).getText().toString());
		press("Nuke", R.id.upgradeabilitylay);
		assertEquals(str(R.string.areusureability), message());
		host.clickButton("OK");
		assertEquals("Ability Nuke level 1 upgraded", message());
		host.clickButton("OK");
		// Level 1 of Nuke costs 2000: 9000 becomes 7000.
		assertEquals(7000, me.getEnergyAmount());
		assertEquals("1", cell("Nuke", R.id.abilitylevel));
		assertEquals("Nuke button, recharges every 60 seconds", cell("Nuke", R.id.abcureff));
		assertEquals("Energy: 7000", ((TextView) host.find("energytext")).getText().toString());
		// level 2 needs character level 30
		press("Nuke", R.id.upgradeabilitylay);
		assertEquals(str(R.string.warning_ability_3), message());
		host.clickButton("OK");
		// sell it back for 1000
		press("Nuke", R.id.downgradeabilitylay);
		assertEquals(str(R.string.areusureabilitydown), message());
		host.clickButton("OK");
		assertEquals("Ability Nuke level 0 downgraded", message());
		host.clickButton("OK");
		// Selling level 1 returns 1000: 7000 becomes 8000. At level 0 there is nothing to sell, so
		// the cell shows "-".
		assertEquals(8000, me.getEnergyAmount());
		assertEquals("-", cell("Nuke", R.id.abdowngcost));
	}

	@Test
	public void abilityNeedsLevelAndAtMostThreeActive() throws Exception {
		ShopRegister.getInstance().initShopRegister(menu);
		me.setCharacterLevel(15);
		me.setEnergyAmount(20000);
		for (ShopRegister.AbilityID id : new ShopRegister.AbilityID[] {ShopRegister.AbilityID.NUKE, ShopRegister.AbilityID.AUTOSCORE, ShopRegister.AbilityID.TIMEWARP})
			ShopRegister.getInstance().buyAbility(id.getCode(), true);
		shop(15, 20000);
		press("Regeneration", R.id.upgradeabilitylay);
		assertEquals(str(R.string.warning_ability_5), message());
		host.clickButton("OK");
		host.back();
		shop(14, 20000);
		press("Nuke", R.id.downgradeabilitylay);
		// The first OK confirms the sale and the second closes its result, which frees a slot.
		host.clickButton("OK");
		host.clickButton("OK");
		press("Regeneration", R.id.upgradeabilitylay);
		assertTrue(host.texts().contains(str(R.string.warning)));
		// With a slot free, level 14 is now the reason for the refusal.
		assertEquals(str(R.string.warning_ability_2), message());
	}

	@Test
	public void abilityInfoDialog() {
		shop(15, 1000);
		// Tapping the row itself, not a cell, opens the info dialog.
		row("Time Warp").performClick();
		host.waitSeconds(0.1);
		assertEquals("Time Warp", ((TextView) host.find("abilityname")).getText().toString());
		assertEquals("Current level: 0", ((TextView) host.find("currentlvl")).getText().toString());
		assertEquals("Walkers move 5% slower", ((TextView) host.find("effecttext")).getText().toString());
		assertEquals("2000", ((TextView) host.find("req1")).getText().toString());
		assertEquals("Character level: 15", ((TextView) host.find("req2")).getText().toString());
		host.click("okbtn");
		assertTrue(host.dialogs().isEmpty());
	}

	@Test
	public void buyPotionsForTheNextRound() {
		shop(10, 1000);
		pick(1);
		assertEquals("Potion", ((TextView) host.find("ability")).getText().toString());
		for (String p : new String[] {"Time Warp", "Ambrosia", "More Power-ups"}) {
			press(p, R.id.costlay);
			assertEquals(str(R.string.areusurepotion), message());
			host.clickButton("OK");
			assertEquals("Potion " + p + " bought", message());
			host.clickButton("OK");
			assertEquals("Active", cell(p, R.id.potcost));
		}
		// The three potions took 600 of the 1000 energy.
		assertEquals(400, me.getEnergyAmount());
		press("More Flyers", R.id.costlay);
		assertEquals(str(R.string.warning_potion_5), message());
		host.clickButton("OK");
		// the round reads them: Mover slows the walkers by Time Warp's 10 %
		float speed = Settings.peopleSpeed;
		try {
			new Mover();
			assertEquals(speed * 0.9f, Settings.peopleSpeed, 0.01f);
		} finally {
			// peopleSpeed is static, so the old value is restored even when the check fails.
			Settings.peopleSpeed = speed;
		}
	}

	@Test
	public void potionNeedsLevelTen() {
		shop(9, 1000);
		pick(1);
		press("Ambrosia", R.id.costlay);
		assertEquals(str(R.string.warning_potion_2), message());
	}

	@Test
	public void removeAdsForEnergy() {
		assertTrue(Settings.isThereAds(prefs(), prefs().edit()));
		// 14999 is one short of the 15000 that removing ads costs.
		shop(1, 14999);
		pick(2);
		assertEquals("REMOVE ADS", ((TextView) host.find("removeadsText")).getText().toString());
		host.click("adRemoveLay");
		assertEquals(str(R.string.needmoreenergy), message());
		host.clickButton("OK");
		// The refusal closes the shop and returns to the menu.
		assertTrue(host.top() instanceof MenuActivity);
		assertTrue(Settings.isThereAds(prefs(), prefs().edit()));
		shop(1, 15000);
		pick(2);
		host.click("adRemoveLay");
		assertEquals(str(R.string.nomoreads), message());
		// 15000 is spent in full, and ads are switched off in the store.
		assertEquals(0, me.getEnergyAmount());
		assertFalse(Settings.isThereAds(prefs(), prefs().edit()));
		host.clickButton("OK");
		// the shop no longer offers it: Fun Stuff moves up to the third choice
		tapOverlay();
		assertEquals(3, ((Spinner) host.find("shopspinner")).getCount());
	}

	@Test
	public void christmasThemeBoughtThenToggled() {
		shop(1, 1200);
		// The fifth choice is the Christmas theme.
		pick(4);
		assertEquals("Activate Christmas theme", ((TextView) host.find("removeadsText")).getText().toString());
		host.click("adRemoveLay");
		assertEquals("Christmas theme activated! You can turn it off/on here.", message());
		// The theme costs 1000: 1200 becomes 200.
		assertEquals(200, me.getEnergyAmount());
		assertTrue(Settings.isXmasOn);
		host.clickButton("OK");
		tapOverlay();
		pick(4);
		assertEquals("Turn Christmas off", ((TextView) host.find("removeadsText")).getText().toString());
		host.click("adRemoveLay");
		assertFalse(Settings.isXmasOn);
		// Turning the theme off is free and stores xmasStuff as false.
		assertFalse(prefs().getBoolean("xmasStuff", true));
		assertEquals("Turn on Xmas stuff", ((TextView) host.find("removeadsText")).getText().toString());
		host.click("adRemoveLay");
		assertTrue(Settings.isXmasOn);
		assertEquals(200, me.getEnergyAmount());
	}

	@Test
	public void energyPacksAnsweredUnpaidAndNoNetwork() {
		shop(1, 500);
		assertTrue(host.find("doll10Lay").isEnabled());
		// None of the energy-pack taps here raise a dialog.
		for (String id : new String[] {"doll1Lay", "doll2Lay", "doll3Lay", "doll5Lay", "doll10Lay"}) host.click(id);
		pick(3);
		assertEquals(str(R.string.goprostring), ((TextView) host.find("removeadsPrice")).getText().toString());
		host.click("adRemoveLay");
		// With a network, going pro opens no dialog and changes neither the energy nor the ads.
		assertTrue(host.dialogs().isEmpty());
		assertEquals(500, me.getEnergyAmount());
		assertTrue(Settings.isThereAds(prefs(), prefs().edit()));
		ConnectivityManager cm = (ConnectivityManager) menu.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, going pro and buying a pack both show the no-network warning.
		shadowOf(cm).setActiveNetworkInfo(null);
		host.click("adRemoveLay");
		assertEquals(str(R.string.nonetwork), message());
		host.clickButton("OK");
		pick(0);
		host.click("doll1Lay");
		assertEquals(str(R.string.nonetwork), message());
		assertEquals(500, me.getEnergyAmount());
	}

	@Test
	public void gatherEnergyDialog() {
		shop(1, 1000);
		host.click("infobutton");
		// Searches the dialog's own views, since the text is not on the activity's screen.
		assertTrue(find(host.dialogs().get(0).getWindow().getDecorView(), str(R.string.gatheringenergy)) != null);
		host.click("okbtn");
		assertTrue(host.dialogs().isEmpty());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void opensOnPotionsWhenAskedFor() {
		menu.startActivity(new Intent(menu, ShopActivity.class).putExtra("type", "potion"));
		host.waitSeconds(0.5);
		assertEquals("Potion", ((TextView) host.find("ability")).getText().toString());
		assertTrue(((ListView) host.find("abilist")).getItemAtPosition(0) instanceof Potion);
		// the hidden Level and Upgrade titles add no height: the rows start right under one line of titles
		assertEquals(host.find("ability").getHeight(), host.find("shopTitlesLay").getHeight());
	}

	/** The badge names the list shows, top to bottom, scrolling through it. */
	java.util.List<String> badgeRows() {
		ListView l = (ListView) host.find("badgelist");
		java.util.List<String> names = new java.util.ArrayList<>();
		for (int i = 0; i < l.getCount(); i++) {
			l.setSelection(i);
			host.waitSeconds(0.05);
			// Each index is scrolled into view first, because only visible rows exist as children.
			names.add(((TextView) l.getChildAt(i - l.getFirstVisiblePosition()).findViewById(R.id.badgename)).getText().toString());
		}
		return names;
	}

	void sortBy(int which) {
		host.menu(str(R.string.sortby));
		AlertDialog d = (AlertDialog) host.dialogs().get(host.dialogs().size() - 1);
		ListView choices = d.getListView();
		// Picks a sort order by its position in the newest dialog's list.
		choices.performItemClick(choices.getChildAt(which), which, which);
		host.waitSeconds(0.1);
	}

	@Test
	public void badgeListSortingInfoAndShop() {
		BadgeRegister.getInstance().initBadgeRegister(menu);
		// An update of 7 shows in the row as level 1 with 5/15.
		BadgeRegister.getInstance().updateBadge(BadgeRegister.BadgeID.MILITARY_GOD, 7);
		host.click("badgebutton");
		assertTrue(host.top() instanceof BadgeActivity);
		ListView l = (ListView) host.find("badgelist");
		assertEquals(28, l.getCount());
		sortBy(1);
		assertEquals("Military God", badgeRows().get(27));
		// badgeRows scrolled to the end, so the last child is the 28th row.
		View row = l.getChildAt(l.getChildCount() - 1);
		assertEquals("1", ((TextView) row.findViewById(R.id.badgelevel)).getText().toString());
		assertEquals("5/15", ((TextView) row.findViewById(R.id.progresstext)).getText().toString()
				+ ((TextView) row.findViewById(R.id.slashtext)).getText() + ((TextView) row.findViewById(R.id.nextamounttext)).getText());
		assertEquals("Play 15 games on the Military field. " + str(R.string.nextlevelof),
				((TextView) row.findViewById(R.id.badgedescr)).getText().toString());
		sortBy(0);
		String[] all = menu.getResources().getStringArray(R.array.badge_names_array);
		java.util.List<String> names = new java.util.ArrayList<>();
		for (int id : new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 13, 14, 15, 16, 17, 18, 21, 26, 27, 28, 29, 31, 32, 36, 37, 38}) names.add(all[id]);
		java.util.Collections.sort(names);
		java.util.List<String> shown = badgeRows();
		// After the hidden badges are removed, the list must match these 25 names sorted, so 3 of
		// the 28 rows show "Secret".
		shown.removeAll(java.util.Collections.singleton("Secret"));
		assertEquals(names, shown);
		assertEquals(25, shown.size());
		sortBy(2);
		assertEquals(28, l.getCount());
		host.click("infobutton");
		assertTrue(host.texts().contains(str(R.string.generalinfo)));
		host.click("okbtn");
		tapOverlay();
		assertTrue(host.top() instanceof ShopActivity);
		// The overlay on the badge screen opens the shop with the extra type set to "ability".
		assertEquals("ability", host.started.get(host.started.size() - 1).getStringExtra("type"));
		host.back();
		assertTrue(host.top() instanceof MenuActivity);
	}
}
