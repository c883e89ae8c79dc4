/*
 * Robolectric tests drive the menu through Host and read the app's "ZeusPrefs" store directly to
 * check what each rule saves. The name test types into editText1, presses button2 and reads both
 * the warning dialog and the stored names. The unlock and tamper tests work on the
 * CharacterProperties and LockRegister singletons, which are initialised from the application
 * before any value is set. The tamper test then overwrites the stored values behind their setters
 * and starts them again.
 */
package com.obdalor.zeuslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.obdalor.zeuslite.badge.LockRegister;
import com.obdalor.zeuslite.badge.LockRegister.LockItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the menu's jobs rest on: name length, map unlocks, signed level, energy and locks. */
@RunWith(RobolectricTestRunner.class)
public class MenuRulesTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The same private store the app writes, so a test can see what was saved or refused.
	 */
	private final SharedPreferences prefs = app.getSharedPreferences("ZeusPrefs", Context.MODE_PRIVATE);

	@Test
	public void nameOf1To24CharactersOnly() {
		Host host = new Host();
		host.launch();
		// Each pair is an input and the warning it must raise: the empty name, and a 25-letter
		// name one past the limit. The 24-letter name below is accepted.
		String[][] tries = {{"", app.getString(R.string.giveyourname)}, {"abcdefghijklmnopqrstuvwxy", app.getString(R.string.lessthan25)}};
		for (String[] t : tries) {
			host.type("editText1", t[0]);
			host.click("button2");
			assertTrue(host.texts().contains(t[1]));
			// Closes the warning before the next try.
			host.clickButton("OK");
			// A refused name stores nothing.
			assertEquals("", prefs.getString("ZeusGlobalName", ""));
		}
		host.type("editText1", "abcdefghijklmnopqrstuvwx");
		host.click("button2");
		// An accepted name is written under both the global and the local key.
		assertEquals("abcdefghijklmnopqrstuvwx", prefs.getString("ZeusGlobalName", ""));
		assertEquals("abcdefghijklmnopqrstuvwx", prefs.getString("ZeusLocalName", ""));
	}

	@Test
	public void mapUnlocksOnlyWithEnoughEnergyAndTakesIt() {
		CharacterProperties cp = CharacterProperties.getInstance();
		cp.init(app);
		LockRegister locks = LockRegister.getInstance();
		locks.initLockRegister(app);
		// Energy falls from 250 to 50 below, so the farm costs 200, and 199 is one short of it.
		cp.setCharacterLevel(8);
		cp.setEnergyAmount(199);
		assertFalse(locks.isItemUnlockable(LockItem.MAP_FARM.getCode()));
		// A refused unlock takes no energy and leaves the lock in place.
		assertFalse(locks.unlockItem(LockItem.MAP_FARM));
		assertTrue(locks.isItemLocked(LockItem.MAP_FARM));
		assertEquals(199, cp.getEnergyAmount());
		cp.setEnergyAmount(250);
		assertTrue(locks.unlockItem(LockItem.MAP_FARM));
		assertFalse(locks.isItemLocked(LockItem.MAP_FARM));
		assertEquals(50, cp.getEnergyAmount());
		// the next start reads the unlock back
		locks.initLockRegister(app);
		assertFalse(locks.isItemLocked(LockItem.MAP_FARM));
	}

	@Test
	public void tamperedValuesReadAsFallback() {
		CharacterProperties cp = CharacterProperties.getInstance();
		cp.init(app);
		LockRegister.getInstance().initLockRegister(app);
		cp.setCharacterLevel(5);
		cp.setEnergyAmount(700);
		assertEquals(5, cp.getCharacterLevel());
		assertEquals(700, cp.getEnergyAmount());
		// These writes go around the setters, so no matching signature is written with them.
		prefs.edit().putInt("ZeusCharacterLevel", 40).putInt("ZeusEnergy", 99999).putBoolean("Item_12_lock", false).commit();
		// a new start signs nothing over the tampered values
		cp.init(app);
		LockRegister.getInstance().initLockRegister(app);
		// All three read as their fallbacks: level and energy are 0, and the forest map stays
		// locked.
		assertEquals(0, cp.getCharacterLevel());
		assertEquals(0, cp.getEnergyAmount());
		assertTrue(LockRegister.getInstance().isItemLocked(LockItem.MAP_FOREST));
	}
}
