/*
 * Appends ProxySettings in insertion order and reads them back by index; ProxyRegistry scans in
 * this order, so the first matching entry wins.
 */
package com.belsaria.webproxy.model;

import java.util.Vector;

public final class ProxySettingsList {
	protected Vector settings;
	
	public ProxySettingsList() {
		settings = new Vector();
	}
	
	public final void addSettings(ProxySettings device) {
		settings.add(device);
	}

	public final int count() {
		return settings.size();
	}
	
	public final ProxySettings getSettings(int i) {
		return((ProxySettings)settings.get(i));
	}
	
}
