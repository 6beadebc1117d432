package com.belsaria.webproxy.controller;

/**
 * Base class for services that are started on a set of pollable devices and report to
 * controller listeners.
 */
public abstract class ServiceBase
{
	protected DeviceListenerBroadcaster listeners = new DeviceListenerBroadcaster();

	public abstract void start(PollableDevice[] contexts);

	public abstract void stop();

	public final void addListener(ControllerListener listener)
	{
		listeners.addListener(listener);
	}
}
