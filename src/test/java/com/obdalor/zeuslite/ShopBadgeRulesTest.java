/*
 * Checks the shop and badge registers directly, without screens. Each test starts from fresh
 * ShopRegister and BadgeRegister singletons, then initialises the character before the shop.
 * refusal turns a TooManyException into its message, so each limit is compared with its warning
 * string. Signature tests write the stored values behind the registers and expect the fallbacks to
 * be read.
 */
package com.obdalor.zeuslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.obdalor.zeuslite.badge.Badge;
import com.obdalor.zeuslite.badge.BadgeRegister;
import com.obdalor.zeuslite.badge.BadgeRegister.BadgeID;
import com.obdalor.zeuslite.shop.Ability;
import com.obdalor.zeuslite.shop.ShopRegister;
import com.obdalor.zeuslite.shop.ShopRegister.AbilityID;
import com.obdalor.zeuslite.shop.ShopRegister.PotionID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the shop and badge jobs rest on: ShopRegister's needs and limits, costs, signatures, badge levels. */
@RunWith(RobolectricTestRunner.class)
public class ShopBadgeRulesTest {

	Application app = RuntimeEnvironment.getApplication();
	CharacterProperties me = CharacterProperties.getInstance();
	ShopRegister shop;

	interface Try {
		/**
		 * Lets each lambda throw checked exceptions and return any result, which refusal ignores.
		 */
		Object run() throws Exception;
	}

	/** The warning a refused purchase gives, or "ok". */
	static String refusal(Try t) throws Exception {
		try {
			t.run();
			return "ok";
		} catch (ShopRegister.TooManyException e) {
			return e.getMessage();
		}
	}

	String str(int id) {
		return app.getString(id);
	}

	void set(int level, int energy) {
		// Level is set before energy.
		me.setCharacterLevel(level);
		me.setEnergyAmount(energy);
	}

	@Before
	public void setUp() throws Exception {
		// The registers must be cleared before init, or a register from an earlier test would be
		// reused.
		ShopBadgeTest.newProcess();
		me.init(app);
		shop = ShopRegister.getInstance();
		shop.initShopRegister(app);
	}

	@Test
	public void abilityNeedsEnergyLevelAndAFreeSlot() throws Exception {
		int nuke = AbilityID.NUKE.getCode();
		set(14, 2000);
		// Level 14 is one short of the 15 the first Nuke level needs.
		assertEquals(str(R.string.warning_ability_2), refusal(() -> shop.canBuyAbility(nuke)));
		set(15, 1999);
		assertEquals(str(R.string.warning_ability_1), refusal(() -> shop.buyAbility(nuke, true)));
		// A refused purchase leaves the energy as it was.
		assertEquals(1999, me.getEnergyAmount());
		set(15, 2000);
		assertEquals("ok", refusal(() -> shop.buyAbility(nuke, true)));
		// 2000 energy buys level 1 exactly, leaving 0.
		assertEquals(0, me.getEnergyAmount());
		set(29, 4000);
		// Level 2 needs character level 30 and level 3 needs 60, so 29 and 59 are refused.
		assertEquals(str(R.string.warning_ability_3), refusal(() -> shop.canBuyAbility(nuke)));
		set(30, 4000);
		shop.buyAbility(nuke, true);
		set(59, 6000);
		assertEquals(str(R.string.warning_ability_4), refusal(() -> shop.canBuyAbility(nuke)));
		set(60, 20000);
		shop.buyAbility(AbilityID.AUTOSCORE.getCode(), true);
		shop.buyAbility(AbilityID.TIMEWARP.getCode(), true);
		assertEquals(3, shop.getActiveAbilites().size());
		// Three active abilities fill the slots, so a fourth is refused.
		assertEquals(str(R.string.warning_ability_5), refusal(() -> shop.canBuyAbility(AbilityID.REGENERATION.getCode())));
		// an owned one can still go up
		assertEquals("ok", refusal(() -> shop.buyAbility(nuke, true)));
		assertEquals(3, shop.getAbility(AbilityID.NUKE).getLevel());
	}

	@Test
	public void potionNeedsEnergyLevelAndAFreeSlot() throws Exception {
		int ambrosia = PotionID.AMBROSIA.getCode();
		set(9, 1000);
		// Potions need character level 10.
		assertEquals(str(R.string.warning_potion_2), refusal(() -> shop.buyPotion(ambrosia, 1)));
		set(10, 199);
		assertEquals(str(R.string.warning_potion_1), refusal(() -> shop.canBuyPotion(ambrosia, 1)));
		set(24, 1000);
		// With 2 as the second argument, level 24 is refused; with 3, level 49 is refused.
		assertEquals(str(R.string.warning_potion_3), refusal(() -> shop.canBuyPotion(ambrosia, 2)));
		set(49, 1000);
		assertEquals(str(R.string.warning_potion_4), refusal(() -> shop.canBuyPotion(ambrosia, 3)));
		set(10, 1000);
		for (PotionID p : new PotionID[] {PotionID.AMBROSIA, PotionID.TIMEWARP, PotionID.MULTI_LIGHTNING})
			shop.buyPotion(p.getCode(), 1);
		// The three potions took 600 of the 1000 energy.
		assertEquals(400, me.getEnergyAmount());
		assertEquals(str(R.string.warning_potion_5), refusal(() -> shop.buyPotion(PotionID.MORE_FLYING.getCode(), 1)));
		// The refused fourth potion takes no energy.
		assertEquals(400, me.getEnergyAmount());
		shop.clearActivePotions();
		assertEquals(0, shop.getActivePotions().size());
	}

	@Test
	public void abilityCostsScaleWithLevel() {
		Ability a = shop.getAbility(AbilityID.NUKE);
		int[] recharge = {0, 60, 40, 20};
		for (int level = 0; level <= 3; level++) {
			a.setLevel(level);
			// Upgrading costs (level + 1) × 2000: 2000, 4000, 6000, then 8000. Selling back
			// returns level × 1000.
			assertEquals((level + 1) * 2000, a.getUpgradeCost());
			assertEquals(level * 1000, a.getDowngradeCost());
			assertEquals(recharge[level], a.getAmountOf());
			assertEquals(level == 3, a.isMaxed());
		}
		// At the top level the next recharge stays at the last one, 20.
		assertEquals(20, a.getNextAmountOf());
	}

	@Test
	public void valuesWhoseSignatureDoesNotMatchReadAsTheFallback() throws Exception {
		SharedPreferences prefs = app.getSharedPreferences("ZeusPrefs", Context.MODE_PRIVATE);
		set(15, 2000);
		shop.buyAbility(AbilityID.NUKE.getCode(), true);
		// The level is overwritten without a new signature, so the ability reads as level 0 and
		// inactive.
		prefs.edit().putInt("AbilityLevel" + AbilityID.NUKE.getCode(), 3).commit();
		assertEquals(0, shop.getAbility(AbilityID.NUKE).getLevel());
		assertEquals(0, shop.getActiveAbilites().size());
		int flyers = PotionID.MORE_FLYING.getCode();
		prefs.edit().putBoolean("PotionBought" + flyers, true).putString("PotionBought" + flyers + "Signature", "forged").commit();
		assertFalse(shop.isPotionBought(flyers));
		// An unsigned energy value reads as 0.
		prefs.edit().putInt("ZeusEnergy", 99999).commit();
		assertEquals(0, me.getEnergyAmount());
	}

	@Test
	public void badgesLevelUpOneStepAtATimeAndKeepTheirLevel() throws Exception {
		BadgeRegister badges = BadgeRegister.getInstance();
		badges.initBadgeRegister(app);
		BadgeID sharp = BadgeID.SHARPSHOOTER; // goals 20, 40, 100
		assertFalse(badges.updateBadge(sharp, 10));
		// A lower value leaves the progress at 10.
		assertFalse(badges.updateBadge(sharp, 5));
		assertEquals(10, badges.getBadge(sharp).getProgress());
		// One call climbs only one level: 45 passes both 20 and 40, yet the badge reaches level 1
		// with progress 20 and next goal 40.
		assertTrue(badges.updateBadge(sharp, 45));
		Badge b = badges.getBadge(sharp);
		assertEquals(1, b.getLevel());
		assertEquals(20, b.getProgress());
		assertEquals(40, b.getNextAmount());
		assertTrue(badges.updateBadge(sharp, 45));
		// The third call reaches level 3 and the badge is maxed.
		assertTrue(badges.updateBadge(sharp, 500));
		assertTrue(b.isMaxed());
		// A maxed badge refuses further updates and stays at 100.
		assertFalse(badges.updateBadge(sharp, 600));
		assertEquals(100, b.getProgress());
		assertTrue(badges.updateBadge(BadgeID.NEWBORN, 1));
		assertEquals(Badge.Type.REVEALED, badges.getBadge(BadgeID.NEWBORN).getType());
		// a new process reads them back from badges_table
		ShopBadgeTest.newProcess();
		BadgeRegister.getInstance().initBadgeRegister(app);
		assertEquals(3, BadgeRegister.getInstance().getBadge(sharp).getLevel());
		assertEquals(100, BadgeRegister.getInstance().getBadge(sharp).getProgress());
		assertEquals(Badge.Type.REVEALED, BadgeRegister.getInstance().getBadge(BadgeID.NEWBORN).getType());
	}
}
