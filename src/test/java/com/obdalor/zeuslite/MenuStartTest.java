/*
 * Launches the menu once, as a new install does, and checks the first screen. The start and badge
 * buttons show, the unlock button is GONE, and a single dialog holds the name field.
 */
package com.obdalor.zeuslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuStartTest {

	@Test
	public void launcherPassesSplashToMainMenu() {
		Host host = new Host();
		MenuActivity menu = host.launch();
		assertTrue(host.find("startbutton").isShown());
		assertTrue(host.find("badgebutton").isShown());
		assertEquals(View.GONE, menu.findViewById(R.id.unlockbutton).getVisibility());
		// first run: the name dialog opens over the menu
		assertEquals(1, host.dialogs().size());
		assertTrue(host.find("editText1").isShown());
	}
}
