package com.belsaria.webproxy.controller;

import com.belsaria.webproxy.model.Device;

/**
 * Listener interface for the device events of the topology: editing, selection, state and
 * clipboard.
 */
public interface ClipboardEventListener
{
	public void deviceAddedEvent(Device device);
	/**
	 * The first argument is the device as it is now, the second the one it replaces.
	 */
	public void deviceModifiedEvent(Device newDevice, Device oldDevice);
	public void deviceRemovedEvent(Device device);

	public void deviceSelectedEvent(Device device);
	public void deviceDeselectedEvent(Device device);

	public void deviceStateChangedEvent(Device device, short state);
	public void deviceNotFoundEvent(Device device);

	public void deviceCopiedToClipboardEvent(Device device);

	public void configurationValidEvent();
	public void configurationInvalidEvent();
}
