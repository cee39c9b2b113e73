/*
 * Runs the app start as a console walkthrough under Robolectric. It resolves the manifest's
 * launcher activity, takes it through setup, prints its visible texts and clicks the first button
 * found. It then builds the activity that click started and prints each tab's label and target
 * screen. Nothing is asserted, so a failure shows only as a thrown exception.
 */
package com.eltara;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTabHost.ShadowTabSpec;

/**
 * Démarre l'application comme le ferait l'appareil : le lanceur du manifeste, son bouton, puis le
 * menu qu'il ouvre. Ce n'est pas un test : le README le lance par son nom.
 */
@RunWith(RobolectricTestRunner.class)
public class Demarrage {

	@Test
	public void demarrer() throws Exception {
		Intent lanceur = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.eltara");
		Activity avertissement = Robolectric.buildActivity(
				Class.forName(lanceur.getComponent().getClassName()).asSubclass(Activity.class),
				lanceur).setup().get();
		System.out.println("== " + avertissement.getClass().getSimpleName());
		afficher(avertissement.getWindow().getDecorView());

		// The search is depth-first; if the screen has no Button this is null and the next line
		// throws a NullPointerException.
		Button bouton = trouverBouton(avertissement.getWindow().getDecorView());
		System.out.println("-> appui sur « " + bouton.getText() + " »");
		bouton.performClick();

		// getNextStartedActivity returns the intent the click recorded; Robolectric does not start
		// it, so it is built by hand below.
		Intent menu = shadowOf(avertissement).getNextStartedActivity();
		Activity menuBar = Robolectric.buildActivity(
				Class.forName(menu.getComponent().getClassName()).asSubclass(Activity.class), menu)
				.setup().get();
		System.out.println("== " + menuBar.getClass().getSimpleName());
		// Robolectric garde les onglets comme des TabSpec, sans lancer leurs activités ; il lève
		// IndexOutOfBoundsException après le dernier.
		TabHost tabHost = ((TabActivity) menuBar).getTabHost();
		try {
			for (int i = 0;; i++) {
				tabHost.setCurrentTab(i);
				// Each line prints the indicator text and the short class name of the tab's
				// intent, which is relative to the package, e.g. ".chrono.ChronoActivity".
				ShadowTabSpec onglet = shadowOf(shadowOf(tabHost).getCurrentTabSpec());
				System.out.println("onglet " + (i + 1) + " : "
						+ ((TextView) onglet.getIndicatorAsView().findViewById(R.id.ongletText)).getText()
						+ " -> " + onglet.getContentAsIntent().getComponent().getShortClassName());
			}
		} catch (IndexOutOfBoundsException fin) {
		}
	}

	private static void afficher(View vue) {
		// isShown also checks the ancestors, so texts inside hidden containers are not printed.
		if (vue instanceof TextView && vue.isShown()) {
			System.out.println(((TextView) vue).getText());
		}
		if (vue instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) vue).getChildCount(); i++) {
				afficher(((ViewGroup) vue).getChildAt(i));
			}
		}
	}

	private static Button trouverBouton(View vue) {
		// A Button is checked before ViewGroup, children are searched in index order, and the
		// first match wins.
		if (vue instanceof Button) {
			return (Button) vue;
		}
		if (vue instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) vue).getChildCount(); i++) {
				Button bouton = trouverBouton(((ViewGroup) vue).getChildAt(i));
				if (bouton != null) {
					return bouton;
				}
			}
		}
		return null;
	}

}
