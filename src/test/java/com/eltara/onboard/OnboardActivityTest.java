/*
 * Tests the history screens OnboardActivity and Onboard, which list recorded chrono runs read
 * through HistoriqueVideoAdapter. Each test seeds the database with run, which also writes a small
 * video file into a temporary folder, then opens a screen and reads list rows once populateItems
 * has laid them out. The checks cover the row texts, the playback intents, deleting a row together
 * with its file, and sharing text and video through the stub social network.
 */
package com.eltara.onboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.eltara.Ecrans;
import com.eltara.LecteurVideo;
import com.eltara.R;
import com.eltara.facebook.FacebookFunctions;
import com.eltara.persistance.adapter.HistoriqueVideoAdapter;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import bouchon.social.ReseauSocial;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OnboardActivityTest {

	@Rule
	public TemporaryFolder dossier = new TemporaryFolder();

	private OnboardActivity ecran;

	/** Enregistre un run du chrono avec sa vidéo, nommée et rangée comme par ChronoActivity. */
	private File run(String date) throws Exception {
		// The file holds the date's bytes, so the share test can compare published bytes with it;
		// the "/2" after the line2 time is meant to be cut off by the list.
		File video = dossier.newFile("chrono-" + date + ".mp4");
		Files.write(video.toPath(), date.getBytes());
		HistoriqueVideoAdapter h = new HistoriqueVideoAdapter(RuntimeEnvironment.getApplication());
		h.open();
		h.insert("Chrono", date, "none", "BEST LAP : ", "0:00:05.00", "LAP 0 : ", "0:00:06.00/2",
				video.getPath(), "LAP 0 : 0:00:06.00");
		h.close();
		return video;
	}

	private void ouvrir() {
		ecran = Ecrans.ouvrir(OnboardActivity.class).get();
	}

	private ListView liste() {
		return (ListView) ecran.findViewById(R.id.onBoardList);
	}

	private View ligne(int i) {
		// populateItems makes the list create its child views in the test; it runs on every call
		// so rows reflect the adapter after a delete.
		shadowOf(liste()).populateItems();
		return liste().getChildAt(i);
	}

	private static String texte(View ligne, int id) {
		return ((TextView) ligne.findViewById(id)).getText().toString();
	}

	private String titre(String date) {
		// The title is "Chrono", the localized realise text and the date, joined by single spaces.
		return "Chrono " + RuntimeEnvironment.getApplication().getText(R.string.realise) + " " + date;
	}

	@Test
	public void lesRunsAvecVideoSontListesAvecLeurTitreEtLeursLignes() throws Exception {
		run("05.03.24");
		ouvrir();
		assertEquals(View.GONE, ecran.findViewById(R.id.onBoardNoHistoric).getVisibility());
		assertEquals(View.VISIBLE, liste().getVisibility());
		assertEquals(1, liste().getAdapter().getCount());
		View ligne = ligne(0);
		assertEquals(titre("05.03.24"), texte(ligne, R.id.titre));
		assertEquals("BEST LAP : 0:00:05.00", texte(ligne, R.id.line1));
		// line2 est coupée au premier "/"
		assertEquals("LAP 0 : 0:00:06.00", texte(ligne, R.id.line2));
	}

	@Test
	public void lireConfieLaVideoAUnLecteur() throws Exception {
		// le nom que donne le chrono contient des ':'
		File video = run("2025-04-14 10:11:12");
		ouvrir();
		ligne(0).findViewById(R.id.videoView).performClick();
		// l'écran est dans le menu : l'intent passe par le parent
		Intent lecture = shadowOf(ecran.getParent()).getNextStartedActivity();
		// The view intent carries a file URI whose path must survive the ':' characters, with type
		// video/3gpp and the extra run set to "VA".
		assertEquals(Intent.ACTION_VIEW, lecture.getAction());
		assertEquals("file", lecture.getData().getScheme());
		assertEquals(video.getPath(), lecture.getData().getPath());
		assertEquals("video/3gpp", lecture.getType());
		assertEquals("VA", lecture.getStringExtra("run"));
	}

	@Test
	public void onboardListeLesRunsEtConfieLaVideoALecteurVideoOuAfficheLeTexteVide() throws Exception {
		Onboard vide = Robolectric.buildActivity(Onboard.class).setup().get();
		// With an empty database, Onboard's content root holds only a text view showing
		// onBoardVideoNone.
		TextView texteVide = (TextView) ((ViewGroup) vide.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(vide.getString(R.string.onBoardVideoNone), texteVide.getText().toString());

		File video = run("05.03.24");
		Onboard onboard = Robolectric.buildActivity(Onboard.class).setup().get();
		ListView liste = (ListView) onboard.findViewById(R.id.list);
		shadowOf(liste).populateItems();
		assertEquals(1, liste.getAdapter().getCount());
		View ligne = liste.getChildAt(0);
		assertEquals(titre("05.03.24"), texte(ligne, R.id.titre));
		// In Onboard the play button starts LecteurVideo instead, passing the file path as the url
		// extra.
		ligne.findViewById(R.id.videoView).performClick();
		Intent lecture = shadowOf(onboard).getNextStartedActivity();
		assertEquals(LecteurVideo.class.getName(), lecture.getComponent().getClassName());
		assertEquals(video.getPath(), lecture.getStringExtra("url"));
	}

	@Test
	public void supprimerEnleveLaLigneEtLeFichierPuisAfficheLeTexteVide() throws Exception {
		File premiere = run("05.03.24");
		File seconde = run("06.03.24");
		ouvrir();
		// Deleting row 0 removes the first run's file and database row; the other run stays and
		// moves up to row 0.
		ligne(0).findViewById(R.id.imageButtonDelete).performClick();
		assertFalse(premiere.exists());
		assertTrue(seconde.exists());
		HistoriqueVideoAdapter h = new HistoriqueVideoAdapter(ecran);
		h.open();
		Cursor c = h.getOnBoard();
		assertEquals(1, c.getCount());
		assertEquals(seconde.getPath(), c.getString(7));
		c.close();
		assertEquals(titre("06.03.24"), texte(ligne(0), R.id.titre));
		assertEquals(View.VISIBLE, liste().getVisibility());

		// Deleting the last run empties the database, shows the no-history text and hides the
		// list.
		ligne(0).findViewById(R.id.imageButtonDelete).performClick();
		assertFalse(seconde.exists());
		c = h.getOnBoard();
		assertEquals(0, c.getCount());
		c.close();
		h.close();
		assertEquals(View.VISIBLE, ecran.findViewById(R.id.onBoardNoHistoric).getVisibility());
		assertEquals(View.GONE, liste().getVisibility());
	}

	@Test
	public void partagerConnecteDAbordPuisPublieLeTexteEtLaVideo() throws Exception {
		// on repart déconnecté, sans les écrans des autres tests
		Ecrans.nouveauProcessus();
		File video = run("05.03.24");
		// des écrans fermés avant ne publient plus à la connexion
		Ecrans.ouvrir(OnboardActivity.class).pause().stop().destroy();
		// Both screen types are opened and destroyed first, so a publication count that grows by
		// exactly one shows that only the open screen publishes.
		Robolectric.buildActivity(Onboard.class).setup().pause().stop().destroy();
		ouvrir();
		int avant = ReseauSocial.publications().size();
		// Sharing connects first, so the connection is already up right after the click.
		ligne(0).findViewById(R.id.ButtonShare).performClick();
		assertTrue(FacebookFunctions.isConnected());

		// la publication tourne sur son propre thread
		Ecrans.attendre(() -> ShadowToast.getTextOfLatestToast() != null);
		List<ReseauSocial.Publication> publications = ReseauSocial.publications();
		assertEquals(avant + 1, publications.size());
		ReseauSocial.Publication p = publications.get(avant);
		// The message is line1 and line2, each followed by a newline, with line2 cut at '/'; the
		// video bytes match the file and the title matches the list title.
		assertEquals("BEST LAP : 0:00:05.00\nLAP 0 : 0:00:06.00\n", p.message);
		assertArrayEquals(Files.readAllBytes(video.toPath()), p.video);
		assertEquals(titre("05.03.24"), p.titre);
		assertEquals(ecran.getString(R.string.publication_reussie), ShadowToast.getTextOfLatestToast());
		// Once the success toast is shown, no dialog is left on screen.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

}
