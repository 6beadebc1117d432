package com.belsaria.webproxy.controller;

import com.belsaria.modbus.DeviceInfo;
import com.belsaria.webproxy.model.Device;

/**
 * PollController polls a sequence of devices in a background thread, one request at a time.
 */
public final class PollController extends ServiceBase implements Runnable, ExtendedDeviceListener
{
	/**
	 * Poll context shared by start and the poll thread. It is replaced on each start.
	 */
	protected PollableDevice device = null; // Poll context under which operations are interpreted.
	protected RequestQueue queue;
	protected RequestDispatcher dispatcher;

	// This object is shared between the calling thread (calls start/stop) and the 
	// polling thread, to coordinate start/stop/update signaling.
	protected static class PollState
	{
		public void setState(int state)
		{
			this.state = state;
		}
		public int getState()
		{
			return state;
		}
		/**
		 * 0 idle, 1 running, 2 last request queued, 3 stop requested while running.
		 */
		protected int state = 0;
	}
	protected PollState pollState;
	/**
	 * Number of outstanding requests, at most 1. Guarded by pollState.
	 */
	protected int runningCount;

	public PollController()
	{
		RequestHandler requestHandler = new RequestHandler();
		dispatcher = new RequestDispatcher(requestHandler, true);
		queue = new RequestQueue(dispatcher);
		requestHandler.setListener(queue);
		queue.addListener(this);
		pollState = new PollState();
		runningCount = 0;
	}
	// Only contexts[0] is used; it supplies the following devices itself.

	public final synchronized void start(PollableDevice[] contexts)
	{
		listeners.notifyStart();
		device = contexts[0];
		if (device == null)
			listeners.notifyStop();
		else
		{
			queue.clear(); // Make sure we have no old requests pending.
			dispatcher.startWorkers(1);
			Thread thread = new Thread(this);
			synchronized (pollState)
			{
				// Blocks until any previous poll thread has returned the state to 0, so that two
				// pollers never run at once.
				while (pollState.getState() != 0)
				{
					try
					{
						pollState.wait();
					}
					catch (Exception e)
					{
						;
					}
				}
				pollState.setState(1);
				pollState.notifyAll();
			}
			thread.start();
		}
	}

	/**
	 * Polling thread method: queues one request per device and waits for each to complete
	 * before queuing the next.
	 */
	public final void run()
	{
		String name = device.getName();
		short unitId = device.getUnitId();
		for (;;)
		{
			synchronized (pollState)
			{
				// Wait while a request is still outstanding.
				if (runningCount == 1)
				{
					try
					{
						pollState.wait();
					}
					catch (Exception e)
					{
						;
					}
				}
				// State 3 is set by stop while running. The thread acknowledges it by setting 0
				// and exits.
				if (pollState.getState() == 3)
				{
					pollState.setState(0);
					pollState.notifyAll();
					break;
				}
				if (runningCount == 1)
				{
					continue; // Loop back up to pick up the stop or pause state.
				}
				else
				{
					pollState.notifyAll(); // Wake up stopper.
				}
			}
			synchronized (this)
			{
				synchronized (pollState)
				{
					runningCount++;
					if (!device.hasMoreDevices())
					{
						// State 2 lets the completion handler report the stop once the last
						// request has finished.
						pollState.setState(2);
					}
					pollState.notifyAll(); // Wake up stopper.
				}
				com.belsaria.webproxy.model.Device dc = new com.belsaria.webproxy.model.Device(unitId,
						name, "");
				try
				{
					queue.enqueue(dc, true);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				// The name and unit are advanced only after queuing, so the first request uses the
				// context's own name.
				if (device.hasMoreDevices())
				{
					name = device.nextDeviceName();
					unitId = device.getUnitId();
				}
				else
				{
					synchronized (pollState)
					{
						pollState.notifyAll();
						break;
					}
				}
			}
		}
	}
	/**
	 * Runs on the dispatcher thread. A null deviceInfo means the device did not answer and is
	 * reported as removed.
	 */
	public final void onDeviceOperation(Device deviceContext, DeviceInfo deviceInfo,
			String sequenceId)
	{
		if (deviceInfo != null)
		{
			deviceContext.setUnitId(deviceInfo.getUnitId());
			deviceContext.setProductCode(nullToEmpty(deviceInfo.getProductCode()));
			deviceContext.setVersion(nullToEmpty(deviceInfo.getRevision()));

			listeners.notifyDeviceChanged(deviceContext);
		}
		else
		{
			listeners.notifyDeviceRemoved(deviceContext);
		}

		synchronized (pollState)
		{
			runningCount--;
			// The stop is sent only after the final queued request has completed.
			if (runningCount == 0 && pollState.getState() == 2)
			{
				pollState.setState(0); // Stop polling context.
				listeners.notifyStop();
			}
			pollState.notifyAll(); // Wake up poller thread.
		}
	}
	private static String nullToEmpty(String string)
	{
		if (string == null)
			return "";
		return string;
	}
	public final void onUpdate()
	{
		;
	}

	public final synchronized void stop()
	{
		queue.clear();
		dispatcher.clearQueue();
		synchronized (pollState)
		{
			if (pollState.getState() == 1)
			{
				pollState.setState(3); // Stop
			}
			else
			{
				pollState.setState(0); // Stop
			}
			// Discards any outstanding count so that a waiting poller is not left blocked.
			runningCount = 0;
			pollState.notifyAll(); // Wake up poller thread if it's sleeping.
		}
		listeners.notifyStop();
	}
}
