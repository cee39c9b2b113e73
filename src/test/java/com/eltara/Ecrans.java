package com.eltara;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.location.ILocationManager;
import android.location.LocationManager;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Fait la part de l'hôte : le menu ouvert, un écran est construit depuis l'intent de son onglet et
 * tourne dans le menu, comme sur l'appareil.
 */
public class Ecrans {

	public static <T extends Activity> ActivityController<T> ouvrir(Class<T> ecran) {
		TabActivity menu = Robolectric.buildActivity(CustomMenuBar.class).setup().get();
		TabHost tabHost = menu.getTabHost();
		for (int i = 0;; i++) {
			tabHost.setCurrentTab(i);
			Intent intent = shadowOf(shadowOf(tabHost).getCurrentTabSpec()).getContentAsIntent();
			if (intent.getComponent().getClassName().equals(ecran.getName())) {
				ActivityController<T> controller = Robolectric.buildActivity(ecran, intent);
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
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, actif);
		ShadowServiceManager.addBinderService(Context.LOCATION_SERVICE, ILocationManager.class,
				ReflectionHelpers.createDelegatingProxy(ILocationManager.class, new Object() {
					@SuppressWarnings("unused")
					public boolean isProviderEnabledForUser(String provider, int user) {
						return locationManager.isProviderEnabled(provider);
					}
				}));
		return locationManager;
	}

}
