/*
 * Static helpers that pin an activity's orientation and release it. lockScreen maps a
 * Configuration orientation value to the matching requested orientation, and unlockScreen lets the
 * system choose again.
 */
package com.eltara.commun;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

/**
 * Fonctions communes aux écrans : blocage et déblocage de l'orientation.
 */
public class Function {

	/**
	 * Fixe l'orientation de l'activité sur celle donnée, une valeur de Configuration.orientation.
	 * Toute valeur autre que paysage bloque en portrait.
	 */
	public static void lockScreen(int state, Activity activity) {
		if (state == Configuration.ORIENTATION_LANDSCAPE) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	/**
	 * L'orientation suit de nouveau l'appareil.
	 */
	public static void unlockScreen(Activity activity) {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

}
