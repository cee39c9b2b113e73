/*
 * Keeps the social login state in one static field. login and handleLoginResult set the session
 * token and report the outcome through SessionEvents, and isConnected tells whether a token is
 * held. Both publishCommentOnWall variants wrap a ReseauSocial.publier call in a Callable that
 * publier runs on a new thread. The lambda reads session when that thread runs it, not when the
 * publication is requested.
 */
package com.eltara.facebook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import java.util.concurrent.Callable;

import bouchon.social.ReseauSocial;

/**
 * Connexion à Facebook et publication sur le mur, à travers le bouchon ReseauSocial. Le jeton de
 * la session ouverte est gardé ici.
 */
public class FacebookFunctions {

	/**
	 * Extra d'un résultat d'activité qui porte le jeton d'une session ouverte.
	 */
	public static final String EXTRA_SESSION = "session";

	/**
	 * null means no session; any non-null token counts as connected.
	 */
	private static String session = null;

	/**
	 * Réponses d'une publication, appelées hors du thread de l'interface.
	 */
	public interface PocRequestListener {
		void onSuccess(String response);

		void onError(Throwable t);
	}

	/**
	 * Le bouchon ne demande aucune préparation : la session reste en mémoire.
	 */
	public static void initialize(Activity activity) {
	}

	public static boolean isConnected() {
		return session != null;
	}

	/**
	 * Connecte l'utilisateur sans attendre de résultat d'activité, puis prévient les écrans
	 * inscrits dans SessionEvents.
	 */
	public static void login(Activity activity, int requestCode) {
		try {
			// The token is stored before listeners are told, so an onAuthSucceed that calls
			// isConnected already sees true.
			session = ReseauSocial.connecter();
		} catch (Exception e) {
			// On failure an earlier session, if any, is kept; only the listeners learn the error
			// message.
			SessionEvents.onLoginError(e.getMessage());
			return;
		}
		SessionEvents.onLoginSuccess();
	}

	/**
	 * Termine une connexion revenue comme résultat d'activité : sans jeton, c'est un échec.
	 */
	public static void handleLoginResult(int resultCode, Intent data) {
		// Example: RESULT_CANCELED, a null Intent, or an Intent without the "session" extra all
		// give null and end in the error branch with "connexion annulée".
		String jeton = (resultCode == Activity.RESULT_OK && data != null) ? data
				.getStringExtra(EXTRA_SESSION) : null;
		if (jeton == null) {
			SessionEvents.onLoginError("connexion annulée");
			return;
		}
		session = jeton;
		SessionEvents.onLoginSuccess();
	}

	public static void publishCommentOnWall(final String comment,
			final PocRequestListener listener, final Bitmap image) {
		publier(() -> ReseauSocial.publier(session, comment, image), listener);
	}

	public static void publishCommentOnWall(final String comment,
			final PocRequestListener listener, final String videoPath, final String title) {
		publier(() -> ReseauSocial.publier(session, comment, videoPath, title), listener);
	}

	/**
	 * Publie hors du thread de l'interface et rend l'id de la publication, ou l'erreur, à listener.
	 */
	private static void publier(final Callable<String> publication, final PocRequestListener listener) {
		new Thread(new Runnable() {
			public void run() {
				try {
					// onSuccess is called inside the try, so an exception thrown by the listener
					// itself is also passed to onError.
					listener.onSuccess(publication.call());
				} catch (Exception e) {
					listener.onError(e);
				}
			}
		}).start();
	}

}
