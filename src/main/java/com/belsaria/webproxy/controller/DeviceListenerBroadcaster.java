/*
 * Sends service and cycle callbacks to two listener lists. Each notify method copies a list under
 * the lock and calls it outside the lock. Where both kinds get an event, the ControllerListeners
 * are called before the ControllerListener2s. A changed device becomes onDeviceAdded for services
 * and onDeviceUpdated for cycles, a removed device goes to services only, and a state change goes
 * to cycles only.
 */
package com.belsaria.webproxy.controller;

import java.util.Vector;

import com.belsaria.webproxy.model.Device;

/**
 * Sends the events of a service to its ControllerListeners and those of a controller to its
 * ControllerListener2s. A listener gets the events of the kind it was added as.
 */
public final class DeviceListenerBroadcaster
{
	protected Vector serviceListeners = new Vector();
	protected Vector cycleListeners = new Vector();

	/**
	 * The overload is chosen by the argument's static type; ApplicationController picks one by
	 * casting itself.
	 */
	public final synchronized void addListener(ControllerListener listener)
	{
		serviceListeners.add(listener);
	}

	public final synchronized void addListener(ControllerListener2 listener)
	{
		cycleListeners.add(listener);
	}

	private synchronized ControllerListener[] services()
	{
		return (ControllerListener[]) serviceListeners.toArray(new ControllerListener[0]);
	}

	private synchronized ControllerListener2[] cycles()
	{
		return (ControllerListener2[]) cycleListeners.toArray(new ControllerListener2[0]);
	}

	public final void notifyStart()
	{
		ControllerListener[] services = services();
		for (int i = 0; i < services.length; i++)
			services[i].onStart();
		ControllerListener2[] cycles = cycles();
		for (int i = 0; i < cycles.length; i++)
			cycles[i].onCycleStart();
	}

	public final void notifyStop()
	{
		ControllerListener[] services = services();
		for (int i = 0; i < services.length; i++)
			services[i].onStop();
		ControllerListener2[] cycles = cycles();
		for (int i = 0; i < cycles.length; i++)
			cycles[i].onCycleEnd();
	}

	public final void notifyDeviceChanged(Device device)
	{
		ControllerListener[] services = services();
		for (int i = 0; i < services.length; i++)
			services[i].onDeviceAdded(device);
		ControllerListener2[] cycles = cycles();
		for (int i = 0; i < cycles.length; i++)
			cycles[i].onDeviceUpdated(device);
	}

	public final void notifyDeviceRemoved(Device device)
	{
		ControllerListener[] services = services();
		for (int i = 0; i < services.length; i++)
			services[i].onDeviceRemoved(device);
	}

	public final void notifyDeviceStateChanged(Device device, short state)
	{
		ControllerListener2[] cycles = cycles();
		for (int i = 0; i < cycles.length; i++)
			cycles[i].onDeviceStatus(device, state);
	}
}
