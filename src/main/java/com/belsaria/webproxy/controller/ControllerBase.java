package com.belsaria.webproxy.controller;

/**
 * Base class for controllers that run as a thread and report to device listeners.
 */
public abstract class ControllerBase implements Runnable
{
	protected DeviceListenerBroadcaster listeners;

	public ControllerBase()
	{
		listeners = new DeviceListenerBroadcaster();
	}

	/**
	 * Listeners must be added before starting, because events are sent on background threads.
	 */
	public final void addListener(ControllerListener2 listener)
	{
		listeners.addListener(listener);
	}

	public abstract void run();
}
