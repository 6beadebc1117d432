/*
 * Performs one queued request on the worker thread and reports the outcome, tagged with the
 * request's sequence id, to the listener set through setListener.
 */
package com.belsaria.webproxy.controller;

import com.belsaria.webproxy.model.Device;

/**
 * RequestHandler handles a pending request by calling the appropriate method on the
 * EthIdentManager singleton, and generates a device status event containing the processed
 * results.
 */
public final class RequestHandler implements ResultHandler
{
	protected Broadcaster transport;

	public RequestHandler()
	{
		transport = new Broadcaster();
	}

	public final void setListener(DeviceOperationListener parent)
	{
		transport.addListener(parent);
	}

	public final void onResult(Object result, boolean flag) throws Exception
	{
		PendingRequest request = (PendingRequest) result;
		Device deviceContext = request.getDevice();
		try
		{
			// Bus type 1 reads a Modbus device whose address must parse as an integer; any other
			// bus type queries by address and unit id and passes the flag on.
			if (deviceContext.getBusType() == 1)
			{
				transport.onDeviceOperation(deviceContext,
						EthIdentManager.getInstance().readModbusDevice(
								ApplicationController.getAppPath(),
								Integer.parseInt(deviceContext.getAddress())),
						request.getSequenceId());
			}
			else
			{
				transport.onDeviceOperation(
						deviceContext,
						EthIdentManager.getInstance().queryDevice(
								deviceContext.getAddress(),
								deviceContext.getUnitId(),
								flag),
						request.getSequenceId());
			}
		}
		catch (Exception e)
		{
			// Any exception, including a non-numeric address, is reported with a null DeviceInfo
			// under the same sequence id.
			transport.onDeviceOperation(deviceContext, null, request.getSequenceId());
		}
	}
}
