/*
 * Gives each request a sequence id, hands it to the sink, and keeps it in pending until its result
 * comes back through onDeviceOperation. Results reach listeners strictly in queue order, and an
 * update notice follows once pending drains. The ticker calls run, which fails the head request so
 * one stuck device cannot hold up the rest. Every method is synchronized on the queue, so a result
 * from a worker thread waits until enqueue has added its request.
 */
package com.belsaria.webproxy.controller;

import java.util.Vector;

import com.belsaria.modbus.DeviceInfo;
import com.belsaria.webproxy.model.Device;
import com.belsaria.webproxy.model.DeviceCollection;
import com.belsaria.webproxy.view.ThrottledTask;

/**
 * RequestQueue numbers requests, passes them to its ResultHandler and reports their results to
 * its listeners in the order the requests were queued.
 */
public final class RequestQueue implements DeviceOperationListener, Runnable
{
	protected ResultHandler sink;
	/**
	 * Holds PendingRequest entries and, in their place, Object[]{device, info, id} results
	 * awaiting delivery; after each method returns the head is a request or pending is empty.
	 */
	protected Vector pending;
	protected int nextSequence;
	protected ExtendedListenerList notifier;
	protected ThrottledTask ticker;

	public RequestQueue(ResultHandler sink)
	{
		this.sink = sink;
		pending = new Vector();
		notifier = new ExtendedListenerList();
		nextSequence = 0;
		int safeInterval = 50000;
		ticker = new ThrottledTask(this, safeInterval);
	}

	public final void addListener(DeviceOperationListener listener)
	{
		notifier.addListener(listener);
	}

	public final synchronized void enqueueAll(DeviceCollection devices)
	{
		int max = devices.count();
		for (int i = 0; i < max; i++)
		{
			enqueue(devices.getDevice(i), false);
			ticker.schedule();
		}
		if (max == 0)
		{
			notifier.notifyUpdate();
		}
	}

	public final synchronized void enqueue(Device deviceContext, boolean status)
	{
		// Ids run from 0 to 999999 and then wrap to 0.
		if (nextSequence == 1000000)
		{
			nextSequence = 0;
		}
		String sequenceNumberString = nextSequence + "";
		PendingRequest request = new PendingRequest(deviceContext, sequenceNumberString);
		try
		{
			// A sink failure is ignored and the request is still queued, so its result can then
			// only come from the ticker.
			sink.onResult(request, status);
		}
		catch (Exception e)
		{
			;
		}

		ticker.schedule();
		pending.add(request);
		nextSequence++;
	}
	// Results are stored in place of their request and passed on only once every earlier
	// request has its result.

	public final synchronized void onDeviceOperation(Device deviceContext, DeviceInfo deviceInfo,
			String sequenceId)
	{
		ticker.schedule();
		// The request is found by sequence id; an unknown id, e.g. one arriving after clear, is
		// ignored.
		int location = pending.indexOf(new PendingRequest(null, sequenceId));
		if (location == -1)
		{
			return;
		}
		Object[] rawInfo =
		{ deviceContext, deviceInfo, sequenceId };
		pending.set(location, rawInfo);

		boolean ethIdentClosed = false;

		// Example: pending is [req0, req1] and the result for 1 arrives, giving [req0, res1]; the
		// head is a request, so it returns. The result for 0 then gives [res0, res1], both are
		// delivered in order, and the update notice follows.
		while (pending.size() > 0)
		{
			if (pending.get(0) instanceof PendingRequest)
			{
				return;
			}
			// The close decision uses the bus type of the device whose result just arrived, not
			// the type of each delivered one.
			if (deviceContext.getBusType() == 0)
			{
				ethIdentClosed = true;
			}
			rawInfo = (Object[]) pending.remove(0);
			notifier.onDeviceOperation((Device) rawInfo[0], (DeviceInfo) rawInfo[1],
					(String) rawInfo[2]);
			if (pending.size() == 0)
			{
				notifier.notifyUpdate();
				if (ethIdentClosed == true)
				{
					EthIdentManager.getInstance().closeEthIdent();
				}
			}
		}
	}

	public final synchronized void clear()
	{
		boolean ethIdentClosed = false;
		// Only the head's bus type decides whether the EthIdent connection is closed.
		if (pending.size() != 0)
		{
			PendingRequest r = (PendingRequest) pending.get(0);
			Device d = r.getDevice();
			if (d.getBusType() == 0)
			{
				ethIdentClosed = true;
			}
		}
		pending.removeAllElements();
		// Listeners get an update notice even when pending was already empty.
		notifier.notifyUpdate();
		if (ethIdentClosed == true)
		{
			EthIdentManager.getInstance().closeEthIdent();
		}
	}
	// Process the first thing in the queue, called by the ticker.

	public final synchronized void run()
	{
		if (pending.size() == 0)
		{
			return;
		}
		PendingRequest r = (PendingRequest) pending.get(0);
		Device d = r.getDevice();
		// Closes the connection for the head's bus type before reporting the head as failed.
		if (d.getBusType() == 0)
		{
			EthIdentManager.getInstance().closeEthIdent();
		}
		else
		{
			EthIdentManager.getInstance().closeModbusClient();
		}
		// Report the first request as failed.
		onDeviceOperation(r.getDevice(), null, r.getSequenceId());
	}

}
