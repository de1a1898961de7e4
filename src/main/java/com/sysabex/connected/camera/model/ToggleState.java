/*
 * Pairs a title with an on/off flag; they start as null and false until set.
 */
package com.sysabex.connected.camera.model;

public class ToggleState {
	boolean active;
	String title;
	public boolean isActive() {
		return active;
	}
	public void setActive(boolean active) {
		this.active = active;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
}
