/*
 * Sends each device-operation result to every added listener. The list is copied under the lock
 * and the calls run outside it, so addListener is not held up by a slow listener.
 */
package com.belsaria.webproxy.controller;

import java.util.Vector;

import com.belsaria.modbus.DeviceInfo;
import com.belsaria.webproxy.model.Device;

/**
 * Forwards device operations to every listener added.
 */
public class Broadcaster implements DeviceOperationListener
{
	protected Vector listeners = new Vector();

	public final synchronized void addListener(DeviceOperationListener listener)
	{
		listeners.add(listener);
	}

	protected final synchronized Object[] getListeners()
	{
		return listeners.toArray();
	}

	public final void onDeviceOperation(Device deviceContext, DeviceInfo deviceInfo,
			String sequenceId)
	{
		Object[] targets = getListeners();
		for (int i = 0; i < targets.length; i++)
		{
			((DeviceOperationListener) targets[i]).onDeviceOperation(deviceContext, deviceInfo,
					sequenceId);
		}
	}
}
