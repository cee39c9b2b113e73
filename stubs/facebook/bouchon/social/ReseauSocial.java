/*
 * Keeps session tokens and publications in static memory. connecter opens a session unless
 * refuserConnexion(true) was called, and fermerSessions closes them all. publier stores a
 * publication only under an open session and otherwise throws IOException. publications returns a
 * copy.
 */
package bouchon.social;

import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * BOUCHON : remplace le service Facebook (sa connexion et son mur), qui n'est pas reconstruit.
 * Il ouvre des sessions et garde en mémoire chaque publication faite dans une session ouverte.
 */
public class ReseauSocial {

	private static final Set<String> sessions = new HashSet<String>();
	private static final List<Publication> publications = new ArrayList<Publication>();
	private static boolean refus = false;

	/**
	 * Une publication reçue : le message, avec l'image, ou la vidéo et son titre.
	 */
	public static class Publication {
		public final String id;
		public final String message;
		public final Bitmap image;
		public final byte[] video;
		public final String titre;

		Publication(String message, Bitmap image, byte[] video, String titre) {
			this.id = UUID.randomUUID().toString();
			this.message = message;
			this.image = image;
			this.video = video;
			this.titre = titre;
		}
	}

	/**
	 * Connecte l'utilisateur et rend le jeton de sa session, ou lève une erreur quand il refuse.
	 */
	public static synchronized String connecter() throws IOException {
		if (refus) {
			throw new IOException("connexion refusée");
		}
		String session = UUID.randomUUID().toString();
		sessions.add(session);
		return session;
	}

	/**
	 * L'utilisateur refuse (true) ou accepte les connexions suivantes.
	 */
	public static synchronized void refuserConnexion(boolean refuser) {
		refus = refuser;
	}

	/**
	 * Ferme toutes les sessions ouvertes, comme une déconnexion côté service.
	 */
	public static synchronized void fermerSessions() {
		sessions.clear();
	}

	public static synchronized String publier(String session, String message, Bitmap image)
			throws IOException {
		return garder(session, new Publication(message, image, null, null));
	}

	/**
	 * Envoie le fichier vidéo : un fichier illisible fait échouer la publication.
	 */
	public static synchronized String publier(String session, String message, String cheminVideo,
			String titre) throws IOException {
		byte[] video = Files.readAllBytes(new File(cheminVideo).toPath());
		return garder(session, new Publication(message, null, video, titre));
	}

	public static synchronized List<Publication> publications() {
		return new ArrayList<Publication>(publications);
	}

	private static String garder(String session, Publication publication) throws IOException {
		if (session == null || !sessions.contains(session)) {
			throw new IOException("session invalide");
		}
		publications.add(publication);
		return publication.id;
	}

}
