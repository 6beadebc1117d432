package com.belsaria.webproxy.controller;

/**
 * A device operation listener that is also told when a queue has delivered all its results.
 */
public interface ExtendedDeviceListener extends DeviceOperationListener
{
	public void onUpdate();
}
