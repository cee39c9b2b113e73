/*
 * Groups app-wide constants: a general setting, a marker for empty preference fields, the database
 * file name, screen display time, state keys and a request code.
 */
package com.eltara.commun;

public interface Variable {

	// variable general
	double ACCELERATION = 1.0;
	/**
	 * SHAREDPREF
	 */
	public final static String CHAMPS_VIDE = "none";
	/**
	 * As an interface field it is implicitly static and final, so it is always false.
	 */
	boolean open_instruction = false ; 

		
/**
 * DATABASE
 */
public final static String DATABASE_NAME = "rms.data";	

/**
 * temps en milliseconde pour qu'un ecran s'afficher
 */
public final static int SCREEN_DURATION = 6000;


public final static String STATE_CAM_OFF = "STATE_CAM_OFF";
public final static String STATE_CAM_ON = "STATE_CAM_ON";
public final static String STATE_CAM_RECORD = "STATE_CAM_RECORD";
public final static String STATE_POPUP_ACTIVE = "STATE_POPUP_ACTIVE";
public final static String STATE_POPUP_AIDE_CALIBRATION_HIDE = "STATE_POPUP_AIDE_CALIBRATION_HIDE";

public final static String STATE_POPUP_GPS = "STATE_POPUP_GPS";

public final static int FACEBOOK_REQUEST_CODE = 124 ; 

}
