/*
 * Scans a DeviceCollection. startScan resets the queue and starts one dispatcher worker. run
 * enqueues every device, then blocks until the queue signals that all results are in. Each result
 * reports state 1 for a reachable device and 2 for a failed one, and stopScan reports 0 for all. A
 * changed product code or revision is copied into the device. The ScanState flag, guarded by its
 * own monitor, links the wait in run with onUpdate.
 */
package com.belsaria.webproxy.controller;

import com.belsaria.common.timer.TimerTask;
import com.belsaria.modbus.DeviceInfo;
import com.belsaria.webproxy.model.Device;
import com.belsaria.webproxy.model.DeviceCollection;

/**
 * The ScanController queries every device of a collection in a background thread and reports
 * the state of each device to its listeners.
 */
public final class ScanController extends ControllerBase implements TimerTask, ExtendedDeviceListener
{

	protected RequestQueue queue;
	protected RequestDispatcher dispatcher;

	protected DeviceCollection devices = null;

	// This object is shared between the calling thread (calls startScan/stopScan) and the 
	// scanning thread, to coordinate the start/stop/update signaling.
	protected static class ScanState
	{
		public void setActive(boolean state)
		{
			this.active = state;
		}
		public boolean isActive()
		{
			return active;
		}
		protected boolean active = true;
	}

	protected ScanState scanState;

	public ScanController()
	{
		RequestHandler requestHandler = new RequestHandler();
		dispatcher = new RequestDispatcher(requestHandler, false);
		queue = new RequestQueue(dispatcher);
		requestHandler.setListener(queue);
		queue.addListener(this);

		scanState = new ScanState();
	}
	// Only contexts[0] is used; all its entries will be scanned.

	public final synchronized void startScan(DeviceCollection[] contexts)
	{
		listeners.notifyStart();
		devices = contexts[0];
		synchronized (scanState)
		{
			scanState.setActive(true);
			scanState.notifyAll();
		}
		// clear() makes the queue send an update notice to onUpdate, which sets the flag back to
		// false.
		queue.clear();
		dispatcher.startWorkers(1);
	}

	public final synchronized void stopScan()
	{
		queue.clear();
		// Puts a shutdown marker in the dispatcher queue, which stops the worker started by
		// startScan.
		dispatcher.clearQueue();
		if (devices != null)
		{
			int max = devices.count();
			for (int i = 0; i < max; i++)
			{
				listeners.notifyDeviceStateChanged(devices.getDevice(i),
						(short) 0);
			}
		}
		listeners.notifyStop();
	}

	public final void run()
	{
		synchronized (scanState)
		{
			// Sets again the flag that the queue.clear() in startScan turned off through onUpdate,
			// so the wait below blocks until this scan finishes.
			scanState.setActive(true);
			scanState.notifyAll();
		}
		try
		{
			queue.enqueueAll(devices);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		synchronized (scanState)
		{
			// An empty collection fires onUpdate during enqueueAll, so the loop ends without
			// waiting.
			while (scanState.isActive())
			{
				try
				{
					scanState.wait();
				}
				catch (Exception e)
				{
					;
				}
			}
			scanState.notifyAll();
		}
	}

	public final void onDeviceOperation(Device deviceContext, DeviceInfo deviceInfo, String sequenceId)
	{
		if (deviceInfo != null)
		{
			listeners.notifyDeviceStateChanged(deviceContext, (short) 1);
			// The device is updated and listeners told only when the product code or revision
			// differs; a new unit id alone changes nothing.
			if (!deviceInfo.getProductCode().equals(deviceContext.getProductCode())
					|| !deviceInfo.getRevision().equals(deviceContext.getVersion()))
			{
				deviceContext.setProductCode(deviceInfo.getProductCode());
				deviceContext.setVersion(deviceInfo.getRevision());
				deviceContext.setUnitId(deviceInfo.getUnitId());
				listeners.notifyDeviceChanged(deviceContext);
			}
		}
		else
		{
			listeners.notifyDeviceStateChanged(deviceContext, (short) 2);
		}
	}

	public final void onUpdate()
	{
		// Ends the scanning thread's wait.
		synchronized (scanState)
		{
			scanState.setActive(false);
			scanState.notifyAll();
		}
	}

	public final void onStart()
	{
		;
	}
}
