/*
 * Holds state the screens share for the life of the process: the chosen layout, four option flags
 * and the receiver flag. Nothing here is persisted; OptionsActivity also commits the option flags
 * to preferences.
 */
package com.tallerel.maxcoil.util;

import android.app.Application;

public class App extends Application {
	// The chosen layout: "bedding2", "bedding3", "bedding4" or "others".
	private String viewSelection;
	/**
	 * All false until a setter runs.
	 */
	private boolean feedBack, actuator1On, actuator2On, installationOn;
	// Whether MainActivity's receiver is registered.
	private boolean broadcast;

	public String getViewSelection() {
		// Null until the launcher or a test sets it.
		return viewSelection;
	}

	public void setViewSelection(String viewSelection) {
		this.viewSelection = viewSelection;
	}

	public boolean isFeedBack() {
		return feedBack;
	}

	public void setFeedBack(boolean feedBack) {
		this.feedBack = feedBack;
	}

	public boolean isActuator1On() {
		return actuator1On;
	}

	public void setActuator1On(boolean actuator1On) {
		this.actuator1On = actuator1On;
	}

	public boolean isActuator2On() {
		return actuator2On;
	}

	public void setActuator2On(boolean actuator2On) {
		this.actuator2On = actuator2On;
	}

	public boolean isInstallationOn() {
		return installationOn;
	}

	public void setInstallationOn(boolean installationOn) {
		this.installationOn = installationOn;
	}

	public boolean isBroadcast() {
		return broadcast;
	}

	public void setBroadcast(boolean broadcast) {
		this.broadcast = broadcast;
	}
}
