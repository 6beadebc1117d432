/*
 * Read-only indexed access to devices, shared by both device list classes.
 */
package com.belsaria.webproxy.model;

public interface DeviceCollection {

	public int count() ;

	public Device getDevice(int i);
}
