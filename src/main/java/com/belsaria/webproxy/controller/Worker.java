package com.belsaria.webproxy.controller;

import java.util.Vector;

/**
 * An object which implements Runnable and uses a queue and a lock
 * to coordinate work between multiple threads and one thing
 * adding work to an object.
 */
final class Worker implements Runnable
{

	/**
	 * This is the dispatcher's queue as it was when the worker was made. It is not replaced later.
	 */
	protected Vector queue;
	protected ResultHandler target;
	protected Object lock;
	private final RequestDispatcher dispatcher;

	public Worker(RequestDispatcher dispatcher, Vector queue, ResultHandler target, Object lock)
	{
		this.dispatcher = dispatcher;
		this.queue = queue;
		this.target = target;
		this.lock = lock;
	}
	// Simple polling thread method.

	public final void run()
	{
		for (;;)
		{
			Object current;
			synchronized (lock)
			{
				while (queue.size() == 0)
				{
					try
					{
						lock.wait();
					}
					catch (Exception e)
					{;
					}
				}
				// The marker is left in place so that every worker sharing this queue stops on it.
				if (queue.get(0) instanceof ShutdownMarker)
				{
					lock.notifyAll();
					break;
				}
				current = queue.remove(0);
				lock.notifyAll();
			}
			try
			{
				// Called outside the lock so that new requests can be queued while this one runs.
				target.onResult(current, dispatcher.forceRetry);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
