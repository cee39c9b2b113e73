/*
 * Tests the g-force screen: its startup calibration, first the origin and then the axis, and the
 * graph drawn from the offset to the calibrated origin. It also covers sharing the graph image
 * through the stub social network in bouchon.social, and the calibration timer tasks stepped by
 * hand. Before each test, ouvrir resets shared state with Ecrans.nouveauProcessus, sets up the
 * accelerometer and opens the screen, whose calibration help dialog is then the latest dialog.
 * After each test, fermer lets connections succeed again so a refused-connection test does not
 * leak into the next one. NATIVE graphics mode gives bitmaps real pixels, which the drawing and
 * image comparisons need.
 */
package com.eltara.gg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.eltara.Ecrans;
import com.eltara.R;
import com.eltara.commun.GlobalState;
import com.eltara.gg.view.Graph2View;

import bouchon.social.ReseauSocial;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GgActivityTest {

	private ActivityController<GgActivity> controller;
	private GgActivity gg;
	private GlobalState gs;

	@Before
	public void ouvrir() {
		Ecrans.nouveauProcessus();
		Ecrans.accelerometre();
		controller = Ecrans.ouvrir(GgActivity.class);
		gg = controller.get();
		gs = (GlobalState) gg.getApplication();
	}

	@After
	public void fermer() {
		ReseauSocial.refuserConnexion(false);
	}

	/**
	 * The reading in place when the help dialog closes becomes the origin (0.5, 0.25); a 3 g move
	 * along Y alone then lets the axis button activate, and the screen ends calibrated.
	 */
	private void calibrer() throws Exception {
		Dialog aide = ShadowDialog.getLatestDialog();
		assertNotNull(aide.findViewById(R.id.dontShowPopupAideCalibration));
		Ecrans.mesure(0.5f, 0.25f);
		aide.findViewById(R.id.buttonClosePopupAideCalibration).performClick();
		Dialog origine = ShadowDialog.getLatestDialog();
		Ecrans.boutonCliquable(origine, R.id.buttonClosePopupCalibrationOrigin).performClick();
		assertEquals(0.5f, gs.getPosX(), 0);
		assertEquals(0.25f, gs.getPosY(), 0);

		Dialog axe = ShadowDialog.getLatestDialog();
		assertTrue(axe.isShowing());
		Ecrans.mesure(0.5f, 3.25f);
		Ecrans.boutonCliquable(axe, R.id.buttonClosePopupCalibrationAxe).performClick();
		assertTrue(gs.isCalibrate());
		assertFalse(axe.isShowing());
	}

	@Test
	public void laCalibrationPuisLesGraphesSuiventLEcartALOrigine() throws Exception {
		calibrer();
		assertEquals("l'axe détecté est Y", 1, gs.getAxe());
		assertTrue("l'orientation est bloquée", gs.isLockScreen());

		// Against the origin (0.5, 0.25), the reading (2.5, 1.25) is an offset of (2, 1).
		Ecrans.mesure(2.5f, 1.25f);
		Graph2View graph2 = (Graph2View) gg.findViewById(R.id.view2);
		Bitmap trace = graph2.getBitmap();
		// écart (2, 1) : le point, un anneau orange autour d'un centre noir, est à gauche du centre
		// de 2/20 de la demi-largeur et au-dessus de 1/20
		int demi = trace.getWidth() / 2;
		// With a 400 px wide bitmap, demi is 200, x = 200 - 400/20 = 180 and y = 200 - 200/20 =
		// 190; the integer division runs left to right.
		int x = demi - demi * 2 / 20;
		int y = demi - demi / 20;
		// Three pixels left of the center falls on the orange ring: high red, medium green and
		// almost no blue.
		int anneau = trace.getPixel(x - 3, y);
		assertTrue(Color.red(anneau) > 240 && Color.green(anneau) > 180 && Color.blue(anneau) < 10);
		assertEquals(Color.BLACK, trace.getPixel(x, y));
	}

	@Test
	public void partagerPuisPublierConnecteEtPubliePuisAnnulerRevient() throws Exception {
		calibrer();
		Ecrans.mesure(2.5f, 1.25f);
		// Share hides the graphs and shows the share layout, whose image holds the same pixels as
		// the graph bitmap.
		gg.findViewById(R.id.ButtonShare).performClick();
		assertEquals(View.GONE, gg.findViewById(R.id.gg).getVisibility());
		assertEquals(View.VISIBLE, gg.findViewById(R.id.ggshare).getVisibility());
		Bitmap image = ((BitmapDrawable) ((ImageView) gg.findViewById(R.id.imageViewGg))
				.getDrawable()).getBitmap();
		assertTrue(image.sameAs(((Graph2View) gg.findViewById(R.id.view2)).getBitmap()));

		// The count is taken first so the check reads only the publication this click adds, at
		// index avant.
		int avant = ReseauSocial.publications().size();
		((EditText) gg.findViewById(R.id.comment)).setText("1,2 g au freinage");
		gg.findViewById(R.id.facebookButton).performClick();
		// The publication is not there right after the click, so the test waits for the success
		// toast before reading it.
		Ecrans.attendre(() -> ShadowToast.showedToast(gg.getString(R.string.publication_reussie)));
		ReseauSocial.Publication publication = ReseauSocial.publications().get(avant);
		assertEquals("1,2 g au freinage", publication.message);
		assertTrue(publication.image.sameAs(image));

		// Cancel goes back to the graphs; a back press on the share layout does the same and
		// leaves the activity open.
		gg.findViewById(R.id.Cancel).performClick();
		assertEquals(View.VISIBLE, gg.findViewById(R.id.gg).getVisibility());
		assertEquals(View.GONE, gg.findViewById(R.id.ggshare).getVisibility());
		gg.findViewById(R.id.ButtonShare).performClick();
		gg.onBackPressed();
		assertFalse("retour revient aux graphes sans quitter", gg.isFinishing());
		assertEquals(View.VISIBLE, gg.findViewById(R.id.gg).getVisibility());
	}

	@Test
	public void uneConnexionRefuseeOuUnePublicationEchoueSontAnnoncees() throws Exception {
		// No calibration is done here: sharing does not wait for it.
		gg.findViewById(R.id.ButtonShare).performClick();
		ReseauSocial.refuserConnexion(true);
		// A refused connection shows echec_login followed by the error text, and this single toast
		// means nothing was published.
		gg.findViewById(R.id.facebookButton).performClick();
		// le texte garde son espace avant le message
		assertEquals(gg.getString(R.string.echec_login).trim() + " connexion refusée",
				ShadowToast.getTextOfLatestToast());
		assertEquals("rien n'est publié", 1, ShadowToast.shownToastCount());

		ReseauSocial.refuserConnexion(false);
		gg.findViewById(R.id.facebookButton).performClick();
		Ecrans.attendre(() -> ShadowToast.showedToast(gg.getString(R.string.publication_reussie)));
		// Closing the sessions makes the next publication fail with echec_publication followed by
		// "session invalide".
		ReseauSocial.fermerSessions();
		gg.findViewById(R.id.facebookButton).performClick();
		Ecrans.attendre(() -> ShadowToast.getTextOfLatestToast().startsWith(gg.getString(R.string.echec_publication)));
		assertEquals(gg.getString(R.string.echec_publication).trim() + " session invalide",
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void reglesDuCalibrage() {
		Button bouton = new Button(gg);
		// The inner task classes are built on a bare button and bar, and run is called by hand so
		// each call is exactly one tick with no timer involved.
		GgActivity.DisplayPBCalibration barre = gg.new DisplayPBCalibration(bouton, new ProgressBar(gg));
		GgActivity.TimeTaskCalibrationOrigin origine = gg.new TimeTaskCalibrationOrigin(barre);
		Ecrans.mesure(0.1f, 0.2f);
		// Sixty steady ticks at +2 would pass 100, but progress is capped at 100, and the button
		// becomes clickable when it is full.
		for (int i = 0; i < 60; i++) {
			origine.run();
		}
		assertEquals("immobile, +2 par tic jusqu'à 100", 100, gg.intPBCalibration);
		assertTrue(bouton.isClickable());
		// An X reading of 5 is a move from the origin set just above, so progress drops by 25, to
		// 75, and the button is disabled.
		Ecrans.mesure(5f, 0.2f);
		origine.run();
		assertEquals("un mouvement retire 25", 75, gg.intPBCalibration);
		assertFalse(bouton.isClickable());

		// Axis detection starts with no axis (-1) and empty progress.
		gs.setAxe(-1);
		gg.intPBCalibration = 0;
		GgActivity.TimeTaskCalibrationAxe axe = gg.new TimeTaskCalibrationAxe(barre);
		Ecrans.mesure(3f, 3f);
		for (int i = 0; i < 30; i++) {
			axe.run();
		}
		// After the switch to a mostly X movement, 51 ticks still leave the axis undecided and the
		// button disabled; the 52nd tick records axis 0 and enables it.
		Ecrans.mesure(4f, 0.5f);
		for (int i = 0; i < 51; i++) {
			axe.run();
		}
		assertEquals("un changement d'axe recommence le compte", -1, gs.getAxe());
		assertFalse("le bouton attend l'axe", bouton.isClickable());
		axe.run();
		assertEquals("X l'emporte", 0, gs.getAxe());
		assertTrue(bouton.isClickable());
	}

	@Test
	public void quitterPendantLeCalibrageFermeSaPopup() throws Exception {
		Ecrans.mesure(0.5f, 0.25f);
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonClosePopupAideCalibration).performClick();
		Dialog origine = ShadowDialog.getLatestDialog();
		Ecrans.boutonCliquable(origine, R.id.buttonClosePopupCalibrationOrigin);
		// Pausing and resuming while the origin dialog is up must dismiss that dialog, so only the
		// newly shown one remains.
		controller.pause().resume();
		assertFalse("la popup d'avant ne reste pas sous la nouvelle", origine.isShowing());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

}
