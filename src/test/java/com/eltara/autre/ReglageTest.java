/*
 * Drives the Reglage settings screen under Robolectric through its toggles and buttons, then
 * checks the effects. These cover the orientation lock in GlobalState and on the parent activity,
 * the location settings intent and the help popup preferences. They also cover the
 * origin-then-axis calibration dialogs with their sensor listener, and the instructions pager with
 * its counter. Each test opens a fresh screen with ouvrir, which also stores the activity in the
 * reglage field that bouton reads, so ouvrir must run before any bouton call.
 */
package com.eltara.autre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.eltara.Ecrans;
import com.eltara.R;
import com.eltara.commun.GlobalState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ReglageTest {

	private Reglage reglage;

	/**
	 * The controller is returned so a test can drive the lifecycle (pause, resume, destroy) of the
	 * same activity the field now holds.
	 */
	private ActivityController<Reglage> ouvrir() {
		ActivityController<Reglage> controller = Ecrans.ouvrir(Reglage.class);
		reglage = controller.get();
		return controller;
	}

	private ToggleButton bouton(int id) {
		return (ToggleButton) reglage.findViewById(id);
	}

	@Test
	public void leBlocageDeLOrientationPasseParFunctionEtGlobalState() {
		ouvrir();
		GlobalState gs = (GlobalState) reglage.getApplication();
		bouton(R.id.toggleOrientation).performClick();
		assertTrue(gs.isLockScreen());
		// The orientation request goes to the parent activity, not to reglage itself, so the check
		// reads it through getParent.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, reglage.getParent().getRequestedOrientation());
		bouton(R.id.toggleOrientation).performClick();
		assertFalse(gs.isLockScreen());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, reglage.getParent().getRequestedOrientation());
	}

	@Test
	public void leBoutonGpsOuvreLesReglagesDeLocalisationEtSuitLeFournisseur() {
		// The provider state is set before opening because the toggle's checked state comes from
		// it; the later pause and resume show it is read again when the screen resumes.
		Ecrans.gps(true);
		ActivityController<Reglage> controller = ouvrir();
		assertTrue(bouton(R.id.toggleGps).isChecked());
		bouton(R.id.toggleGps).performClick();
		// Clicking the GPS toggle opens the system location source settings rather than switching
		// the provider itself.
		assertEquals("android.settings.LOCATION_SOURCE_SETTINGS",
				shadowOf(reglage).getNextStartedActivity().getAction());

		Ecrans.gps(false);
		controller.pause().resume();
		assertFalse(bouton(R.id.toggleGps).isChecked());
	}

	@Test
	public void lAideActiveOuCoupeLesTroisPopups() {
		// l'utilisateur a déjà caché l'aide du calibrage et la popup GPS : rouvrir l'écran les garde
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		preferences.edit().putBoolean("STATE_POPUP_AIDE_CALIBRATION_HIDE", true)
				.putBoolean("STATE_POPUP_GPS", true).commit();
		ouvrir();
		assertTrue(bouton(R.id.toggleAide).isChecked());
		assertTrue(preferences.getBoolean("STATE_POPUP_AIDE_CALIBRATION_HIDE", false));
		assertTrue(preferences.getBoolean("STATE_POPUP_GPS", false));
		// The first click turns help off: STATE_POPUP_ACTIVE becomes false while both per-popup
		// hide flags keep their earlier true values.
		bouton(R.id.toggleAide).performClick();
		assertFalse(preferences.getBoolean("STATE_POPUP_ACTIVE", true));
		assertTrue(preferences.getBoolean("STATE_POPUP_GPS", false));
		assertTrue(preferences.getBoolean("STATE_POPUP_AIDE_CALIBRATION_HIDE", false));
		// The second click turns help back on and clears both hide flags, so every popup will show
		// again.
		bouton(R.id.toggleAide).performClick();
		assertTrue(preferences.getBoolean("STATE_POPUP_ACTIVE", false));
		assertFalse(preferences.getBoolean("STATE_POPUP_GPS", true));
		assertFalse(preferences.getBoolean("STATE_POPUP_AIDE_CALIBRATION_HIDE", true));
	}

	@Test
	public void leRecalibrageMontreSesPopupsEtCalibreSurLAxeDetecte() throws Exception {
		Ecrans.accelerometre();
		ouvrir();
		GlobalState gs = (GlobalState) reglage.getApplication();
		// Starting from a calibrated state shows that the newCalibration button clears the flag
		// before its dialogs run.
		gs.setCalibrate(true);
		reglage.findViewById(R.id.newCalibration).performClick();
		assertFalse(gs.isCalibrate());
		Dialog aide = ShadowDialog.getLatestDialog();
		assertTrue(aide.isShowing());
		// The reading in place when the help dialog closes becomes the origin, so posX is 0.5 once
		// the origin button can be clicked.
		Ecrans.mesure(0.5f, 0.25f);
		aide.findViewById(R.id.buttonClosePopupAideCalibration).performClick();
		// The origin button turns clickable only when the origin progress is full, so
		// boutonCliquable returns after enough steady ticks.
		Ecrans.boutonCliquable(ShadowDialog.getLatestDialog(), R.id.buttonClosePopupCalibrationOrigin).performClick();
		assertEquals(0.5f, gs.getPosX(), 0);

		// un départ selon X, puis le mouvement reste selon Y : le bouton attend l'axe Y
		Dialog axe = ShadowDialog.getLatestDialog();
		ProgressBar progression = (ProgressBar) axe.findViewById(R.id.progressBarAxe);
		// A large move along X first pushes progress to 20; the movement then switches to Y, and
		// the axis stored when the button activates is 1, the Y axis.
		Ecrans.mesure(4.5f, 0.25f);
		Ecrans.attendre(() -> progression.getProgress() >= 20);
		Ecrans.mesure(0.5f, 4.25f);
		View bouton = Ecrans.boutonCliquable(axe, R.id.buttonClosePopupCalibrationAxe);
		assertEquals("l'axe est enregistré quand le bouton s'active", 1, gs.getAxe());
		bouton.performClick();
		assertFalse(axe.isShowing());
		assertTrue(gs.isCalibrate());
	}

	@Test
	public void retourSurUnePopupOuQuitterLEcranArreteLeCalibrage() throws Exception {
		Ecrans.accelerometre();
		ActivityController<Reglage> controller = ouvrir();
		SensorManager capteurs = (SensorManager) reglage.getSystemService(Context.SENSOR_SERVICE);
		reglage.findViewById(R.id.newCalibration).performClick();
		Ecrans.mesure(0.5f, 0.25f);
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonClosePopupAideCalibration).performClick();
		Dialog origine = ShadowDialog.getLatestDialog();
		ProgressBar progression = (ProgressBar) origine.findViewById(R.id.progressBarCalibration);
		// Cancelling the origin dialog must unregister the sensor listener and stop the timer; the
		// sleep and looper idle let any pending tick run first.
		origine.cancel();
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(shadowOf(capteurs).hasListener(reglage));
		// Progress is read now and again 200 ms later, and equal values prove no timer tick moved
		// it.
		int arretee = progression.getProgress();
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("le minuteur est arrêté", arretee, progression.getProgress());

		// A new calibration registers the listener again; the full pause, stop, destroy sequence
		// must remove it.
		reglage.findViewById(R.id.newCalibration).performClick();
		assertTrue(shadowOf(capteurs).hasListener(reglage));
		controller.pause().stop().destroy();
		assertFalse(shadowOf(capteurs).hasListener(reglage));
	}

	@Test
	public void leBoutonInstructionMontreLesPagesEtLeurCompteur() {
		ouvrir();
		TextView compteur = (TextView) reglage.findViewById(R.id.num_pager);
		// The instruction button hides the settings block and shows the pager and its counter,
		// which uses "n/5" without spaces; index 2 then reads 3/5.
		reglage.findViewById(R.id.button_instruction).performClick();
		assertEquals(View.GONE, reglage.findViewById(R.id.reglage_option).getVisibility());
		assertEquals(View.VISIBLE, reglage.findViewById(R.id.containViewpager1).getVisibility());
		assertEquals(View.VISIBLE, compteur.getVisibility());
		assertEquals("1/5", compteur.getText().toString());
		((ViewPager) reglage.findViewById(R.id.viewpager1)).setCurrentItem(2);
		assertEquals("3/5", compteur.getText().toString());

		// The settings button brings back the settings block and hides the counter.
		reglage.findViewById(R.id.button_reglage).performClick();
		assertEquals(View.VISIBLE, reglage.findViewById(R.id.reglage_option).getVisibility());
		assertEquals(View.GONE, compteur.getVisibility());
	}

}
