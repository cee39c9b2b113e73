/*
 * Handles proximity alerts. On each broadcast it reads whether the device is entering the zone and
 * passes each entry to the detector with the current time. It also logs the last GPS fix, labelled
 * with the time elapsed since a start instant given at construction.
 */
package com.eltara.chrono;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import java.text.DecimalFormat;

/** BroadcastReceiver pour la detection de proximité
 *
 */
public class ProximityIntentReceiver extends BroadcastReceiver {
	ChronoActivity.DetecteProximity detecteProximity ;
	LocationManager locationManager ;
	/**
	 * Start instant in milliseconds; each logged time is the current clock time minus this.
	 */
	long time;

	public ProximityIntentReceiver( ChronoActivity.DetecteProximity detecteProximity ,LocationManager locationManager , 	long time ) {
		this.detecteProximity = detecteProximity ;
		this.locationManager = locationManager;
		this.time = time ;
	
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String key = LocationManager.KEY_PROXIMITY_ENTERING;
		// A broadcast without this extra reads as false and is handled as leaving the zone.
		boolean entering = intent.getBooleanExtra(key, false);
		Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		// One timestamp feeds both the detector and the log, so they report the same instant.
		long timeTmp =  System.currentTimeMillis() ;
		// Without a fix (GPS off, or none yet) the lap still counts, and only the log is skipped.
		if (entering) {
			detecteProximity.action(timeTmp);
			if (location != null) {
				Log.v("GPS zone",  "time : "+formatTime( timeTmp - time )+" P"
						+ " Latitude " + location.getLatitude()
						+ " Longitude " + location.getLongitude()
						+ " entre dans le perimetre, precision : "+  location.getAccuracy()+ " vitesse : "+location.getSpeed());
			}
		} else if (location != null) {

			Log.v("GPS zone",  "time : "+formatTime( timeTmp - time )  +" P"
					+ " Latitude " + location.getLatitude()
					+ " Longitude " + location.getLongitude()
					+ " sort du perimetre, precision : "+  location.getAccuracy()+ " vitesse : "+location.getSpeed());


		}
	}
	
	/**
	 * Splits milliseconds into hours, minutes, seconds and the last two digits of the value. For
	 * example, 3723450 gives cen 50, sec 3, min 2 and heu 1, which formats as 1:02:03.50; hours
	 * are not zero-padded.
	 */
	public String formatTime(long time) {
		StringBuilder str = new StringBuilder();

		int cen = ((int) time % 100);
		int sec = ((int) ((time - cen)/1000l))%60;
		int min = ((int) ((time/1000l-sec)/60l))%60;
		int heu = ((int) ((time/60000l-min)/60l))%60;

		DecimalFormat df = new DecimalFormat("00");

		return str.append(heu).append(":").append(df.format(min)).append(":").append(df.format(sec)).append(".").append(df.format(cen)).toString();
	}
}
