/*
 * Checks the path from the warning screen to the menu. The close button starts CustomMenuBar, and
 * its six tabs point in order to the expected screens. Each screen can then be opened inside the
 * menu and taken through pause, stop and destroy without throwing.
 */
package com.eltara;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TabHost;

import com.eltara.autre.Goodies;
import com.eltara.autre.Instruction;
import com.eltara.autre.Reglage;
import com.eltara.chrono.ChronoActivity;
import com.eltara.gg.GgActivity;
import com.eltara.onboard.OnboardActivity;
import com.eltara.popup.Avertissement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	@Test
	public void leBoutonDeLAvertissementOuvreLeMenuEtSesSixEcrans() {
		Avertissement avertissement = Robolectric.buildActivity(Avertissement.class).setup().get();
		avertissement.findViewById(R.id.buttonCloseWarning).performClick();
		Intent menu = shadowOf(avertissement).getNextStartedActivity();
		assertEquals(CustomMenuBar.class.getName(), menu.getComponent().getClassName());

		TabHost tabHost = Robolectric.buildActivity(CustomMenuBar.class, menu).setup().get().getTabHost();
		Class<?>[] ecrans = { ChronoActivity.class, GgActivity.class, OnboardActivity.class,
				Reglage.class, Instruction.class, Goodies.class };
		// Index i must follow the order of the addOnglet calls; reordering the tabs breaks this
		// loop.
		for (int i = 0; i < ecrans.length; i++) {
			tabHost.setCurrentTab(i);
			assertEquals(ecrans[i].getName(), shadowOf(shadowOf(tabHost).getCurrentTabSpec())
					.getContentAsIntent().getComponent().getClassName());
		}
		for (Class<?> ecran : ecrans) {
			// Each screen gets a fresh menu from Ecrans.ouvrir, and the lifecycle calls cover
			// teardown as well as creation.
			Ecrans.ouvrir(ecran.asSubclass(android.app.Activity.class)).pause().stop().destroy();
		}
	}

}
