/*
 * Static publish-subscribe list. Screens register an AuthListener, FacebookFunctions calls
 * onLoginSuccess or onLoginError, and every listener registered at that moment is called in order
 * of registration.
 */
package com.eltara.facebook;

import java.util.ArrayList;
import java.util.List;

/**
 * Prévient chaque écran inscrit du succès ou de l'échec d'une connexion à Facebook.
 */
public class SessionEvents {

	/**
	 * A listener added twice is called twice; remove takes out one occurrence.
	 */
	private static final List<AuthListener> authListeners = new ArrayList<AuthListener>();

	public interface AuthListener {
		void onAuthSucceed();

		void onAuthFail(String error);
	}

	public static void addAuthListener(AuthListener listener) {
		authListeners.add(listener);
	}

	public static void removeAuthListener(AuthListener listener) {
		authListeners.remove(listener);
	}

	public static void onLoginSuccess() {
		// Iterating over a copy lets a listener remove itself during its callback without a
		// ConcurrentModificationException.
		for (AuthListener listener : new ArrayList<AuthListener>(authListeners)) {
			listener.onAuthSucceed();
		}
	}

	public static void onLoginError(String error) {
		for (AuthListener listener : new ArrayList<AuthListener>(authListeners)) {
			listener.onAuthFail(error);
		}
	}

}
