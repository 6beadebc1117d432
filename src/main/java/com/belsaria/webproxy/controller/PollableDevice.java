package com.belsaria.webproxy.controller;

/**
 * Base class for devices to be polled by PollController.
 */
public abstract class PollableDevice
{
	/**
	 * Unit id of the device currently being polled. Subclasses update it when nextDeviceName
	 * advances.
	 */
	protected short unitId;

	public PollableDevice(short unitId)
	{
		this.unitId = unitId;
	}

	public final short getUnitId()
	{
		return unitId;
	}

	public abstract String getName();

	/**
	 * nextDeviceName must only be called after this returns true.
	 */
	public abstract boolean hasMoreDevices();

	public abstract String nextDeviceName();
}
