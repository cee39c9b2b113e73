/*
 * Drives the Goodies screen against an HTTP feed built from a temporary folder. Before each test,
 * servirLeFlux writes two MP3 files and three backgrounds in four sizes each, then starts
 * ServeurFlux on port 80. Each test opens the screen inside the menu and waits for the progress
 * bar to go. It then checks the lists, playback, downloads, back handling and feed parsing.
 * Robolectric's shadowed MediaPlayer, Toast and storage make the results observable, and
 * Ecrans.attendre bridges the screen's background threads and the main looper.
 */
package com.eltara.autre;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltara.Ecrans;
import com.eltara.R;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import bouchon.flux.ServeurFlux;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class GoodiesTest {

	@Rule
	public TemporaryFolder dossier = new TemporaryFolder();

	/**
	 * Kept as a field so arreterLeServeur can stop it and the parse test can swap in a handwritten
	 * feed.
	 */
	private HttpServer serveur;
	private Goodies goodies;

	@Before
	public void servirLeFlux() throws Exception {
		// Seed 7 makes the ringtone bytes the same on every run, and 3000 bytes is what the list
		// shows as "MP3, 3 Ko".
		byte[] son = new byte[3000];
		new Random(7).nextBytes(son);
		Files.write(dossier.newFile("Cloche.mp3").toPath(), son);
		Files.write(dossier.newFile("Gong.mp3").toPath(), new byte[10]);
		// trois fonds, chacun en trois tailles acceptées et une autre (640x480), à écarter
		for (String fond : new String[] { "Aube", "Dune", "Lune" }) {
			File f = dossier.newFolder(fond);
			// The images are blank PNGs; only their dimensions and bytes matter, since downloads
			// are compared byte for byte.
			for (int[] t : new int[][] { { 800, 600 }, { 1280, 720 }, { 1600, 1200 }, { 640, 480 } }) {
				ImageIO.write(new BufferedImage(t[0], t[1], BufferedImage.TYPE_INT_RGB), "png",
						new File(f, fond + "-" + t[0] + "x" + t[1] + ".png"));
			}
		}
		serveur = ServeurFlux.demarrer(dossier.getRoot(), 80);
	}

	@After
	public void arreterLeServeur() {
		// Stopping with no delay frees port 80 for the next test's server.
		serveur.stop(0);
	}

	private void ouvrir() throws InterruptedException {
		goodies = Ecrans.ouvrir(Goodies.class).get();
		// The progress bar turning GONE is taken as the end of feed loading, after which the lists
		// can be read.
		Ecrans.attendre(() -> vue(R.id.progress_bar).getVisibility() == View.GONE);
	}

	private View vue(int id) {
		return goodies.findViewById(id);
	}

	private void clic(int id) {
		vue(id).performClick();
		// Idling lets the click's posted work run before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** La ligne n de la liste, une fois posée. */
	private View ligne(int liste, int n) throws InterruptedException {
		ListView l = (ListView) vue(liste);
		// Rows exist only after the ListView lays out its children as the looper runs, so it waits
		// instead of reading at once.
		Ecrans.attendre(() -> l.getChildCount() > n);
		return l.getChildAt(n);
	}

	private static String texte(View ligne, int id) {
		return ((TextView) ligne.findViewById(id)).getText().toString();
	}

	private static int icone(View bouton) {
		// getCreatedFromResId tells which drawable resource the button shows, so play and stop
		// states are compared by resource id.
		return shadowOf(((ImageView) bouton).getDrawable()).getCreatedFromResId();
	}

	private static byte[] octets(File f) throws Exception {
		return Files.readAllBytes(f.toPath());
	}

	@Test
	public void lesSonneriesPuisLesFondsDeuxParLigneAvecLeursVignettes() throws Exception {
		ouvrir();
		// The adapter count is the number of entries, not the number of rows already laid out.
		assertEquals(2, ((ListView) vue(R.id.list_sonnerie)).getAdapter().getCount());
		View cloche = ligne(R.id.list_sonnerie, 0);
		assertEquals("Cloche", texte(cloche, R.id.sonnerie_titre));
		assertEquals("MP3, 3 Ko", texte(cloche, R.id.sonnerie_description));
		assertEquals("Gong", texte(ligne(R.id.list_sonnerie, 1), R.id.sonnerie_titre));
		assertFalse(vue(R.id.list_fond).isShown());

		clic(R.id.button_fond);
		assertTrue(vue(R.id.list_fond).isShown());
		assertFalse(vue(R.id.list_sonnerie).isShown());
		// Backgrounds sit two per row, so three give ceil(3/2) = 2 rows, and the second row fills
		// only its first cell.
		assertEquals("trois fonds font deux lignes", 2,
				((ListView) vue(R.id.list_fond)).getAdapter().getCount());
		View l1 = ligne(R.id.list_fond, 0), l2 = ligne(R.id.list_fond, 1);
		ImageView[] vignettes = { l1.findViewById(R.id.fond_image_1), l1.findViewById(R.id.fond_image_2),
				l2.findViewById(R.id.fond_image_1) };
		String[] fonds = { "Aube", "Dune", "Lune" };
		// chaque case reçoit la vignette de son fond, dans l'ordre du flux
		for (int i = 0; i < 3; i++) {
			ImageView v = vignettes[i];
			Ecrans.attendre(() -> v.getDrawable() instanceof BitmapDrawable);
			// The tag is the URL given to the image loader; the 640x480 size, which is not offered
			// for download, serves as the thumbnail.
			assertTrue(((String) v.getTag()).endsWith("/" + fonds[i] + "-640x480.png"));
		}
		assertEquals(View.VISIBLE, l1.findViewById(R.id.image_2).getVisibility());
		assertEquals(View.INVISIBLE, l2.findViewById(R.id.image_2).getVisibility());

		clic(R.id.button_sonnerie);
		assertTrue(vue(R.id.list_sonnerie).isShown());
		assertFalse(vue(R.id.list_fond).isShown());
	}

	@Test
	public void playJoueLaSonnerieJusquAuBoutSaufSiUnSecondAppuiLArrete() throws Exception {
		// Robolectric's MediaPlayer needs media info for each data source. The 60 s duration keeps
		// Cloche playing under the frozen clock, while Gong's 1 s can be run to its end.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://www.feed.example/fichiers/Cloche.mp3"),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://www.feed.example/fichiers/Gong.mp3"),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		MediaPlayer[] joueur = new MediaPlayer[1];
		// The listener keeps the most recently created player, so a new playback replaces
		// joueur[0] and the test can tell it from the stopped one.
		ShadowMediaPlayer.setCreateListener((p, s) -> joueur[0] = p);
		ouvrir();
		View play = ligne(R.id.list_sonnerie, 0).findViewById(R.id.sonnerie_play);
		assertEquals(R.drawable.btn_play, icone(play));
		play.performClick();
		// The icon switches to stop on the click itself, before the player has started.
		assertEquals(R.drawable.btn_stop, icone(play));
		// le lecteur démarre sur son thread ; l'horloge figée de Robolectric ne finit jamais la piste
		Ecrans.attendre(() -> joueur[0] != null && shadowOf(joueur[0]).getState() == ShadowMediaPlayer.State.STARTED);

		play.performClick();
		// A second click on the same row releases the player at once; END is the state Robolectric
		// gives a released player.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(joueur[0]).getState());
		// le thread du lecteur sort de sa boucle et remet aussi l'icône play
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.btn_play, icone(play));
		// sorti sans erreur, le thread a rendu la piste : un nouvel appui la rejoue
		MediaPlayer arrete = joueur[0];
		play.performClick();
		assertEquals(R.drawable.btn_stop, icone(play));
		Ecrans.attendre(() -> joueur[0] != arrete && shadowOf(joueur[0]).getState() == ShadowMediaPlayer.State.STARTED);

		// le Gong joue jusqu'au bout quand l'horloge de Robolectric avance d'une seconde
		View gong = ligne(R.id.list_sonnerie, 1).findViewById(R.id.sonnerie_play);
		MediaPlayer cloche = joueur[0];
		gong.performClick();
		Ecrans.attendre(() -> joueur[0] != cloche && shadowOf(joueur[0]).getState() == ShadowMediaPlayer.State.STARTED);
		// Moving the main looper's clock one second lets the shadow reach Gong's 1000 ms end and
		// complete playback.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Ecrans.attendre(() -> icone(gong) == R.drawable.btn_play);
	}

	@Test
	public void changerDePistePendantLaPreparationNeFaitTomberAucunThread() throws Exception {
		// la Cloche met 300 ms à ouvrir son flux, et l'écran passe au Gong pendant ce temps
		AtomicInteger appels = new AtomicInteger();
		DataSource clocheMp3 = DataSource.toDataSource("http://www.feed.example/fichiers/Cloche.mp3");
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			// Only the first Cloche lookup is slowed, so later lookups, including Gong's, answer
			// at once.
			if (source.equals(clocheMp3) && appels.incrementAndGet() == 1) {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					// An interrupt during the delay becomes an uncaught error, which the handler
					// below records and the final assertNull turns into a failure.
					throw new AssertionError(e);
				}
			}
			return new ShadowMediaPlayer.MediaInfo(60000, 0);
		});
		MediaPlayer[] joueur = new MediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((p, s) -> joueur[0] = p);
		Throwable[] tombe = new Throwable[1];
		Thread.UncaughtExceptionHandler gestionnaire = Thread.getDefaultUncaughtExceptionHandler();
		// Any thread that dies with an uncaught exception records it here; the old handler is
		// restored in finally so later tests behave normally.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> tombe[0] = e);
		try {
			ouvrir();
			ligne(R.id.list_sonnerie, 0).findViewById(R.id.sonnerie_play).performClick();
			// Waiting for the first lookup to begin makes the Gong click land inside Cloche's 300
			// ms preparation.
			Ecrans.attendre(() -> appels.get() == 1);
			MediaPlayer cloche = joueur[0];
			View gong = ligne(R.id.list_sonnerie, 1).findViewById(R.id.sonnerie_play);
			gong.performClick();
			assertEquals(R.drawable.btn_stop, icone(gong));
			Ecrans.attendre(() -> joueur[0] != cloche && shadowOf(joueur[0]).getState() == ShadowMediaPlayer.State.STARTED);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(gestionnaire);
		}
		// An error thrown on a player thread never reaches the test thread, so it is checked here
		// from what the handler stored.
		assertNull(tombe[0]);
	}

	@Test
	public void telechargerEnregistreLaSonnerieEtLaTailleChoisieDuFond() throws Exception {
		ouvrir();
		ligne(R.id.list_sonnerie, 0).findViewById(R.id.sonnerie_dl).performClick();
		// The expected toast is built from the same resource string plus the title, so a change of
		// wording in the resources does not break the test.
		Ecrans.attendre(() -> (goodies.getString(R.string.goodie_dl_ringtone_end) + " Cloche")
				.equals(ShadowToast.getTextOfLatestToast()));
		// Byte-for-byte equality with the served file shows the copy is complete and unaltered.
		assertArrayEquals(octets(new File(dossier.getRoot(), "Cloche.mp3")), octets(new File(
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES), "Cloche.mp3")));

		// chaque bouton de taille enregistre la bonne image, l'autre taille étant écartée
		clic(R.id.button_fond);
		File images = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		int[] boutons = { R.id.wallpaper_small, R.id.wallpaper_normal, R.id.wallpaper_large };
		String[] tailles = { "800x600", "1280x720", "1600x1200" };
		for (int i = 0; i < 3; i++) {
			// Row 0's first download button belongs to Aube, and each pass opens the size chooser
			// again.
			ligne(R.id.list_fond, 0).findViewById(R.id.fond_dl_1).performClick();
			assertTrue(vue(R.id.wallpaper_size).isShown());
			clic(boutons[i]);
			assertFalse(vue(R.id.wallpaper_size).isShown());
			String nom = "Aube-" + tailles[i] + ".png";
			Ecrans.attendre(() -> (goodies.getString(R.string.goodie_dl_wallpaper_end) + " " + nom)
					.equals(ShadowToast.getTextOfLatestToast()));
			assertArrayEquals(octets(new File(dossier.getRoot(), "Aube/" + nom)), octets(new File(images, nom)));
			// One more file on each pass shows that each size is saved under its own name and
			// nothing else is written to Pictures.
			assertEquals(i + 1, images.list().length);
		}
	}

	@Test
	public void sansConnexionLeTexteVideRemplaceLaProgression() {
		// A null active network stands for no connection at all.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		goodies = Ecrans.ouvrir(Goodies.class).get();
		assertTrue(vue(android.R.id.empty).isShown());
		assertEquals(View.GONE, vue(R.id.progress_bar).getVisibility());
	}

	@Test
	public void retourFermeDAbordLeChoixDeTaillePuisLEcran() throws Exception {
		ouvrir();
		clic(R.id.button_fond);
		ligne(R.id.list_fond, 0).findViewById(R.id.fond_dl_1).performClick();
		View choix = vue(R.id.wallpaper_size);
		assertTrue(choix.isShown());
		// The first back press only hides the size chooser; the screen stays open.
		goodies.onBackPressed();
		assertFalse(choix.isShown());
		assertFalse("le premier retour garde l'écran", goodies.isFinishing());
		goodies.onBackPressed();
		assertTrue(goodies.isFinishing());
	}

	@Test
	public void parseXmlEcarteLesAutresTaillesEtLesContenusAvantLaCategorie() throws Exception {
		ouvrir();
		List<Goodies.Goodie> flux = goodies.parseXML();
		// Five entries: two ringtones followed by three backgrounds, the same order as in the
		// lists.
		assertEquals(5, flux.size());
		// les trois fonds ne gardent que les tailles acceptées
		for (int i = 2; i < 5; i++) {
			// Widths come out in feed order and 640 is missing, as it is from the size buttons.
			assertEquals("800 1280 1600", flux.get(i).getListImage().stream().map(Goodies.Image::getWidth)
					.collect(Collectors.joining(" ")));
		}

		// un flux écrit à la main : un media:content placé avant la catégorie est perdu
		serveur.stop(0);
		// Port 80 is bound again right after stop(0), so the next parseXML reads this feed
		// instead.
		serveur = HttpServer.create(new InetSocketAddress(80), 0);
		serveur.createContext("/", e -> {
			// Item a has its media:content before the category, b after it, and c is an image
			// whose content also comes before its category.
			byte[] rss = ("<rss>"
					+ "<item><media:content url=\"a.mp3\" medium=\"MP3\"/><category>son</category></item>"
					+ "<item><category>son</category><media:content url=\"b.mp3\" medium=\"MP3\"/></item>"
					+ "<item><media:content url=\"c.png\" height=\"600\" width=\"800\"/>"
					+ "<category>image</category></item></rss>").getBytes();
			e.sendResponseHeaders(200, rss.length);
			e.getResponseBody().write(rss);
			e.close();
		});
		serveur.start();
		flux = goodies.parseXML();
		assertEquals(3, flux.size());
		// The entry is kept with its category, but the content seen before that category is lost,
		// so its URL is null.
		assertNull(flux.get(0).getUrlMP3());
		assertEquals("b.mp3", flux.get(1).getUrlMP3());
		assertTrue(flux.get(2).getListImage().isEmpty());
	}

}
