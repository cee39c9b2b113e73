/*
 * Test helpers shared by the screen tests. ouvrir builds the real tab menu and starts a screen
 * from its tab's intent, with the menu as parent. gps, accelerometre, mesure and nouveauProcessus
 * set device and static state. attendre pumps the main looper until background work shows a
 * result. State a screen reads while it is created has to be set before ouvrir.
 */
package com.eltara;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.ILocationManager;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;

import com.eltara.facebook.FacebookFunctions;
import com.eltara.facebook.SessionEvents;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Fait la part de l'hôte : le menu ouvert, un écran est construit depuis l'intent de son onglet et
 * tourne dans le menu, comme sur l'appareil. Les autres méthodes posent l'état de l'appareil.
 */
public class Ecrans {

	public static <T extends Activity> ActivityController<T> ouvrir(Class<T> ecran) {
		TabActivity menu = Robolectric.buildActivity(CustomMenuBar.class).setup().get();
		TabHost tabHost = menu.getTabHost();
		// Tabs are tried in order. For a class that no tab opens, the loop runs past the last tab,
		// where Robolectric's setCurrentTab throws IndexOutOfBoundsException, so the loop does
		// end.
		for (int i = 0;; i++) {
			tabHost.setCurrentTab(i);
			Intent intent = shadowOf(shadowOf(tabHost).getCurrentTabSpec()).getContentAsIntent();
			if (intent.getComponent().getClassName().equals(ecran.getName())) {
				// The tab's own intent is used, so the screen sees exactly the intent the menu
				// would send.
				ActivityController<T> controller = Robolectric.buildActivity(ecran, intent);
				// The parent is set before setup runs onCreate, so getParent() already returns the
				// menu in every lifecycle method.
				shadowOf(controller.get()).setParent(menu);
				return controller.setup();
			}
		}
	}

	/**
	 * Allume ou coupe le GPS. Sur le SDK 35, Settings.Secure.isLocationProviderEnabled interroge le
	 * service de localisation, que Robolectric ne sert pas : il est servi ici depuis l'état du
	 * LocationManager de Robolectric.
	 */
	public static LocationManager gps(boolean actif) {
		final LocationManager locationManager = (LocationManager) RuntimeEnvironment
				.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The provider flag on Robolectric's LocationManager is the one source of truth, and the
		// proxy below reads it back.
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, actif);
		// The registered binder stands in for the location service; the proxy answers
		// isProviderEnabledForUser from the anonymous object, which ignores the user id.
		ShadowServiceManager.addBinderService(Context.LOCATION_SERVICE, ILocationManager.class,
				ReflectionHelpers.createDelegatingProxy(ILocationManager.class, new Object() {
					@SuppressWarnings("unused")
					public boolean isProviderEnabledForUser(String provider, int user) {
						return locationManager.isProviderEnabled(provider);
					}
				}));
		return locationManager;
	}

	/**
	 * Robolectric garde les champs statiques de l'application d'un test à l'autre : la session
	 * Facebook et les écrans inscrits repartent de zéro, comme dans un nouveau processus.
	 */
	public static void nouveauProcessus() {
		// Field names are given as strings, so renaming session or authListeners breaks this at
		// run time, not at compile time.
		ReflectionHelpers.setStaticField(FacebookFunctions.class, "session", null);
		// The list is cleared in place because the field is final and cannot be replaced.
		ReflectionHelpers.<List<?>> getStaticField(SessionEvents.class, "authListeners").clear();
	}

	/**
	 * Robolectric n'a pas d'accéléromètre : on en pose un, à faire avant l'ouverture de l'écran.
	 */
	public static void accelerometre() {
		shadowOf(capteurs()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
	}

	/** Envoie une mesure de l'accéléromètre (x, y, et la pesanteur en z) aux écouteurs inscrits. */
	public static void mesure(float x, float y) {
		shadowOf(capteurs()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(capteurs().getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
				.setTimestamp(System.nanoTime()).setValues(new float[] { x, y, 9.8f }).build());
	}

	private static SensorManager capteurs() {
		return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
	}

	/**
	 * Le bouton id de la popup, une fois que le calibrage l'a rendu cliquable.
	 */
	public static View boutonCliquable(Dialog popup, int id) throws InterruptedException {
		final View bouton = popup.findViewById(id);
		attendre(() -> bouton.isClickable());
		return bouton;
	}

	/**
	 * Fait tourner le thread de l'interface jusqu'à ce que la condition tienne, le temps que les
	 * threads de l'application finissent leur travail.
	 */
	public static void attendre(BooleanSupplier condition) throws InterruptedException {
		// The deadline is ten seconds from the first call; the condition is checked before each
		// wait, so a condition that already holds returns without idling.
		long fin = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("délai dépassé", System.currentTimeMillis() < fin);
			// Idling runs work posted to the main thread, such as AsyncTask onPostExecute, and the
			// sleep gives background threads time to post it.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

}
