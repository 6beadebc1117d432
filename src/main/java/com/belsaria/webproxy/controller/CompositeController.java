package com.belsaria.webproxy.controller;

import com.belsaria.webproxy.model.Device;

/**
 * Forwards start and stop to several child controllers and aggregates their events, so it
 * looks like a single controller.
 */
public final class CompositeController extends ServiceBase implements ControllerListener
{
	protected ServiceBase[] children;
	protected Counter counter;

	// Class to coordinate between the calling and callback threads.
	protected static class Counter
	{
		protected int count = 0;
		public void increment()
		{
			count++;
		}
		public int getCount()
		{
			return count;
		}
		public void reset()
		{
			count = 0;
		}
	}

	public CompositeController(ServiceBase[] children)
	{
		this.children = children;
		// Register as a listener of every child.
		for (int i = 0; i < this.children.length; i++)
		{
			this.children[i].addListener(this);
		}
		counter = new Counter();
	}
	// contexts[i] is passed to children[i].

	public final synchronized void start(PollableDevice[] contexts)
	{
		listeners.notifyStart();
		synchronized (counter)
		{
			counter.reset();
			counter.notifyAll();
		}
		for (int i = 0; i < children.length; i++)
		{
			// Wrap as a one-element array and pass along.
			PollableDevice[] wrappedContext =
			{ contexts[i] };
			children[i].start(wrappedContext);
		}
	}

	public final synchronized void stop()
	{
		synchronized (counter)
		{
			// The count is reset before children stop, so their synchronous onStop calls are
			// counted toward this stop.
			counter.reset();
			for (int i = 0; i < children.length; i++)
			{
				children[i].stop();
			}
			counter.notifyAll();
		}
	}

	public final void onStart()
	{
		;
	}

	// The stop is not passed on until all the children have stopped.
	public final void onStop()
	{
		synchronized (counter)
		{
			counter.increment();
			// The stop is passed on only when every child has reported its own stop since the last
			// reset.
			if (counter.getCount() == children.length)
			{
				listeners.notifyStop();
			}
			counter.notifyAll();
		}
	}

	public final void onDeviceAdded(Device deviceContext)
	{
		listeners.notifyDeviceChanged(deviceContext);
	}

	public final void onDeviceRemoved(Device deviceContext)
	{
		listeners.notifyDeviceRemoved(deviceContext);
	}
}
