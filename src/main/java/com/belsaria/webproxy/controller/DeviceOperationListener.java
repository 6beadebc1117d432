package com.belsaria.webproxy.controller;

import com.belsaria.modbus.DeviceInfo;
import com.belsaria.webproxy.model.Device;

/**
 * Listener for the result of an operation on a device. A null deviceInfo means the device did
 * not answer.
 */
public interface DeviceOperationListener
{
	public void onDeviceOperation(Device deviceContext, DeviceInfo deviceInfo, String sequenceId);
}
