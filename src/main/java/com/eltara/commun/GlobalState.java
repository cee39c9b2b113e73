/*
 * Holds state shared across the app's screens for the life of the process. It records whether
 * screen orientation is locked and to which orientation, and whether calibration was done, with
 * its X and Y positions and axis. Nothing here is saved, so a new process starts from the
 * defaults.
 */
package com.eltara.commun;

import android.app.Application;
import android.content.res.Configuration;

public class GlobalState extends Application{
	 
    private boolean lockScreen = false;
    /**
     * Stores an Android Configuration orientation constant and starts as portrait.
     */
    private int stateLockScreen = Configuration.ORIENTATION_PORTRAIT;
    
    /**
     * Until calibration is set, the flag is false, the position is 0,0 and the axis is 0.
     */
    private boolean isCalibrate = false;
    private float posX =  0.0f;
    private float posY =  0.0f;
    private int axe =  0 ;
	public boolean isLockScreen() {
		return lockScreen;
	}
	public void setLockScreen(boolean lockScreen) {
		this.lockScreen = lockScreen;
	}
	public int getStateLockScreen() {
		return stateLockScreen;
	}
	public void setStateLockScreen(int stateLockScreen) {
		this.stateLockScreen = stateLockScreen;
	}
	public boolean isCalibrate() {
		return isCalibrate;
	}
	public void setCalibrate(boolean isCalibrate) {
		this.isCalibrate = isCalibrate;
	}
	public float getPosX() {
		return posX;
	}
	public void setPosX(float posX) {
		this.posX = posX;
	}
	public float getPosY() {
		return posY;
	}
	public void setPosY(float posY) {
		this.posY = posY;
	}
	public int getAxe() {
		return axe;
	}
	public void setAxe(int axe) {
		this.axe = axe;
	}

}
