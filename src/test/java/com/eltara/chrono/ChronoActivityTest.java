/*
 * Exercises the lap timer screen: the LAP/TOP and RESET/STOP buttons, the lap list and best lap,
 * GPS accuracy icons, and line crossings from proximity broadcasts. It also covers video capture
 * into the history database and the GPS popup preference. Times appear as h:mm:ss.cc and are
 * compared through parse, which turns that text back into milliseconds. Each helper action idles
 * the main looper afterwards so posted UI updates are visible before the asserts.
 */
package com.eltara.chrono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eltara.Ecrans;
import com.eltara.R;
import com.eltara.commun.GlobalState;
import com.eltara.persistance.adapter.HistoriqueVideoAdapter;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ChronoActivityTest {

	/**
	 * A lap still showing this text has not been recorded yet.
	 */
	private static final String ZERO = "0:00:00.00";

	/**
	 * JUnit gives each test a fresh folder and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder dossier = new TemporaryFolder();

	private ChronoActivity chrono;

	private ActivityController<ChronoActivity> ouvrir() {
		ActivityController<ChronoActivity> controller = Ecrans.ouvrir(ChronoActivity.class);
		chrono = controller.get();
		return controller;
	}

	/**
	 * The display has hundredths, a 10 ms step, so the 30 ms pause makes every measured lap differ
	 * from ZERO.
	 */
	private void clic(int id) throws InterruptedException {
		// les temps du chrono sont lus sur l'horloge réelle
		Thread.sleep(30);
		chrono.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Le GPS entre dans la zone de la ligne. */
	private void entrer() throws InterruptedException {
		Thread.sleep(30);
		// KEY_PROXIMITY_ENTERING true marks an entry into the line's zone; the action must be the
		// one the screen listens for.
		chrono.sendBroadcast(new Intent("com.eltara.chrono.ProximityAlert")
				.putExtra(LocationManager.KEY_PROXIMITY_ENTERING, true));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String texte(int id) {
		return ((TextView) chrono.findViewById(id)).getText().toString();
	}

	/** Le temps de la ligne "LAP n" de la liste, ou null quand elle n'y est pas. */
	private String tour(int n) {
		// Each list item is a map holding the label under "nlap" and the time under "tlap", with
		// labels counted from LAP 0.
		ListAdapter laps = ((ListView) chrono.findViewById(R.id.allLapList)).getAdapter();
		for (int i = 0; i < laps.getCount(); i++) {
			Map<?, ?> ligne = (Map<?, ?>) laps.getItem(i);
			if (("LAP " + n).equals(ligne.get("nlap"))) {
				return (String) ligne.get("tlap");
			}
		}
		return null;
	}

	@Test
	public void lapTopStopLapResetChronometrentLesTours() throws Exception {
		ouvrir();
		GlobalState gs = (GlobalState) chrono.getApplication();
		clic(R.id.chronoLap);
		assertEquals("TOP", texte(R.id.chronoLap));
		assertEquals("STOP", texte(R.id.chronoReset));
		// The first start locks the orientation, so the parent's requested orientation is no
		// longer unspecified.
		assertTrue("le premier départ bloque l'orientation", gs.isLockScreen());
		assertNotEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED,
				chrono.getParent().getRequestedOrientation());

		// Two more TOP clicks close laps 0 and 1; lap 2 is still running and shows ZERO.
		clic(R.id.chronoLap);
		clic(R.id.chronoLap);
		assertNotEquals(ZERO, tour(0));
		assertNotEquals(ZERO, tour(1));
		assertEquals(ZERO, tour(2));
		// The best lap is the shorter of the two finished laps, formatted with the screen's own
		// formatTime.
		String best = chrono.formatTime(Math.min(parse(tour(0)), parse(tour(1))));
		assertEquals(best, texte(R.id.bestLap));

		// While running, the right button is STOP: it freezes the time and the labels go back to
		// LAP and RESET.
		clic(R.id.chronoReset);
		assertEquals("LAP", texte(R.id.chronoLap));
		assertEquals("RESET", texte(R.id.chronoReset));
		String fige = texte(R.id.chrono);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("STOP fige le temps", fige, texte(R.id.chrono));

		clic(R.id.chronoLap);
		Thread.sleep(30);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("LAP reprend depuis le temps figé", parse(texte(R.id.chrono)) >= parse(fige));

		// The first click stops the running timer, and the second, now RESET, clears the time, the
		// best lap and the list, which keeps no LAP 4 row.
		clic(R.id.chronoReset);
		clic(R.id.chronoReset);
		assertEquals(ZERO, texte(R.id.chrono));
		assertEquals(ZERO, texte(R.id.bestLap));
		assertEquals(ZERO, tour(0));
		assertNull(tour(4));
	}

	/**
	 * Splits on ':' and '.', then rebuilds milliseconds: "1:02:03.45" gives ((1*60+2)*60+3)*1000 +
	 * 45*10 = 3723450, so results are always multiples of 10.
	 */
	private static long parse(String temps) {
		String[] hms = temps.split("[:.]");
		return ((Long.parseLong(hms[0]) * 60 + Long.parseLong(hms[1])) * 60 + Long.parseLong(hms[2]))
				* 1000 + Long.parseLong(hms[3]) * 10;
	}

	@Test
	public void leGpsSuitLaPrecisionArmeLaLigneEtCompteLesPassages() throws Exception {
		LocationManager locationManager = Ecrans.gps(true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(48.5);
		fix.setLongitude(2.25);
		// A fix accurate to 40 m gives the diag_force_2 icon; the later 10 m fix switches it to
		// diag_force_3.
		fix.setAccuracy(40);
		shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		ouvrir();
		ImageView icone = (ImageView) chrono.findViewById(R.id.iconGps);
		assertEquals(R.drawable.diag_force_2, shadowOf(icone.getDrawable()).getCreatedFromResId());

		Location precis = new Location(fix);
		precis.setAccuracy(10);
		shadowOf(locationManager).simulateLocation(precis);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.diag_force_3, shadowOf(icone.getDrawable()).getCreatedFromResId());

		// Starting the run stores the current position as the line point, here read back as a
		// float from the "ChronoActivity" preferences.
		clic(R.id.chronoLap);
		assertEquals(48.5f, chrono.getSharedPreferences("ChronoActivity", Context.MODE_PRIVATE)
				.getFloat("POINT_LATITUDE_KEY", 0), 0);
		entrer();
		assertEquals("la première entrée ne compte pas", ZERO, tour(0));
		// The second entry closes lap 0, which as the only finished lap is also the best.
		entrer();
		assertNotEquals(ZERO, tour(0));
		assertEquals(tour(0), texte(R.id.bestLap));

		// STOP puis LAP réarme la ligne : chaque entrée ne compte qu'une fois
		clic(R.id.chronoReset);
		clic(R.id.chronoLap);
		entrer();
		assertEquals("l'entrée à la ligne ne compte pas", ZERO, tour(1));
		entrer();
		assertNotEquals(ZERO, tour(1));
		assertEquals("un seul tour par entrée", ZERO, tour(2));

		// une entrée à 35 m de la ligne à 10 m/s ajoute les 3 s (35/10 tronqué) qui restent
		Location avant = new Location(fix);
		// 35 / 111200 degrees of latitude is 35 m north of the line, taking about 111200 m per
		// degree.
		avant.setLatitude(48.5 + 35 / 111200.0);
		avant.setSpeed(10);
		shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, avant);
		entrer();
		// Lap 2 closes right after lap 1, so its raw time is under 1 s; removing the 3000 ms
		// correction must leave a value between 0 and 999 ms.
		long corrige = parse(tour(2)) - 3000;
		assertTrue(tour(2), corrige >= 0 && corrige < 1000);

		// sous 1 m/s, la vitesse tronquée est nulle : le tour n'est pas corrigé
		Location lent = new Location(avant);
		lent.setSpeed(0.5f);
		shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, lent);
		entrer();
		// With 0.5 m/s truncated to 0, nothing is added and the lap keeps its raw sub-second time.
		long brut = parse(tour(3));
		assertTrue(tour(3), brut >= 0 && brut < 1000);
		// sans position connue, l'entrée compte encore
		shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		entrer();
		assertNotEquals(ZERO, tour(4));
	}

	@Test
	public void laVideoDuRunVaDansLHistoriqueOuEstEffaceeQuandOnQuitte() throws Exception {
		ActivityController<ChronoActivity> controller = ouvrir();
		// The video button shows the camera surface with the camera_on background; reading the
		// private prCamera field lets the camera shadow report that the preview runs.
		clic(R.id.ButtonVideo);
		assertTrue(chrono.findViewById(R.id.surfaceCam).isShown());
		Camera camera = ReflectionHelpers.getField(chrono, "prCamera");
		assertTrue("l'aperçu tourne", shadowOf(camera).isPreviewing());
		assertEquals(R.drawable.camera_on,
				shadowOf(chrono.findViewById(R.id.ButtonVideo).getBackground()).getCreatedFromResId());
		// Starting the timer starts recording: the background turns to camera_reg and the file at
		// pathVideo already exists.
		clic(R.id.chronoLap);
		assertEquals(R.drawable.camera_reg,
				shadowOf(chrono.findViewById(R.id.ButtonVideo).getBackground()).getCreatedFromResId());
		File video = new File(chrono.pathVideo);
		assertTrue(video.exists());
		clic(R.id.chronoLap);
		// This click is STOP, since the timer runs; stopping saves the run and shows the success
		// alert.
		clic(R.id.chronoReset);

		Dialog sauve = ShadowDialog.getLatestDialog();
		assertTrue(sauve.isShowing());
		assertEquals(chrono.getString(R.string.succes), shadowOf((AlertDialog) sauve).getTitle());
		HistoriqueVideoAdapter historique = new HistoriqueVideoAdapter(chrono);
		historique.open();
		// Columns are read by index: 1 is the run type, 7 the video path and 8 the lap text, which
		// must include lap 0 with the time shown in the list.
		Cursor c = historique.getOnBoard();
		assertEquals(1, c.getCount());
		assertEquals("Chrono", c.getString(1));
		assertEquals(video.getAbsolutePath(), c.getString(7));
		assertTrue(c.getString(8).contains("LAP 0 : " + tour(0)));
		c.close();
		historique.close();

		// A new run starts a new file, and pausing the screen during recording deletes it.
		clic(R.id.chronoLap);
		File partielle = new File(chrono.pathVideo);
		assertTrue(partielle.exists());
		controller.pause();
		assertFalse("quitter pendant l'enregistrement efface le fichier", partielle.exists());
	}

	@Test
	public void sansDossierPourLesVideosLeChronoPartSansEnregistrer() throws Exception {
		// le dossier des vidéos ne peut être créé : son nom mène sous un fichier ordinaire
		File fichier = dossier.newFile();
		// The link has the videos folder's name but points inside an ordinary file, so that folder
		// can never be created.
		Files.createSymbolicLink(new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_MOVIES), "R.S Monitor").toPath(), new File(fichier, "x").toPath());
		ouvrir();
		clic(R.id.ButtonVideo);
		clic(R.id.chronoLap);
		// The timer still starts (TOP), but the background stays camera_on rather than camera_reg,
		// so no recording began.
		assertEquals("TOP", texte(R.id.chronoLap));
		assertEquals(R.drawable.camera_on,
				shadowOf(chrono.findViewById(R.id.ButtonVideo).getBackground()).getCreatedFromResId());
	}

	@Test
	public void laPopupGpsNeRevientPlusUneFoisLaCaseCochee() {
		ouvrir();
		// With no preference set, opening the screen shows the GPS popup.
		Dialog popup = ShadowDialog.getLatestDialog();
		assertTrue(popup.isShowing());
		((CheckBox) popup.findViewById(R.id.dontShowPopupGps)).setChecked(true);
		((Button) popup.findViewById(R.id.buttonChronoClosePopupGps)).performClick();
		// Ticking the box and closing stores STATE_POPUP_GPS as true in the default preferences.
		assertFalse(popup.isShowing());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getBoolean("STATE_POPUP_GPS", false));

		// Clearing the dialog record means a non-null latest dialog could only come from the
		// second opening, which must show none.
		ShadowDialog.reset();
		ouvrir();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void formatTimeEtMeilleurTour() {
		ouvrir();
		// 3723456 ms shows as 1:02:03.45, dropping the last 6 ms; 59999 giving 0:00:59.99 confirms
		// truncation, not rounding.
		assertEquals("1:02:03.45", chrono.formatTime(3723456));
		assertEquals("0:00:59.99", chrono.formatTime(59999));
		// chrono à l'arrêt, le premier tour se mesure depuis 0 : tours de 5 s, 3 s puis 4 s
		chrono.newLap(5000);
		assertEquals("0:00:05.00", texte(R.id.bestLap));
		// newLap takes the running total, and each lap is the gap from the previous total: 8000 -
		// 5000 = 3000 and 12000 - 8000 = 4000.
		chrono.newLap(8000);
		chrono.newLap(12000);
		assertEquals("le meilleur tour est le plus court, pas le dernier", "0:00:03.00",
				texte(R.id.bestLap));
	}

}
