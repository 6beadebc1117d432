/*
 * Wraps a caller-supplied Vector as a DeviceCollection, storing the reference without sorting it;
 * every element must be a Device.
 */
package com.belsaria.webproxy.model;

import java.util.Vector;

public final class DeviceList implements DeviceCollection {
	protected Vector devices;
	

	// constructors
	public DeviceList(Vector deviceList) {
		devices = deviceList;
	}
	
	// public
	public final int count() {
		return devices.size();
	}
	
	public final Device getDevice(int i) {
		return (Device)devices.get(i);
	}
}
