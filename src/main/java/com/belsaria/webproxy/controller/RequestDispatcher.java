package com.belsaria.webproxy.controller;

import java.util.Vector;

/**
 * RequestDispatcher passes requests on to the result handler in background worker threads.
 * Basic things it needs to do:
 * 1. Accept objects via onResult()
 * 2. Pass them along to the specified ResultHandler in the order they were received.
 */
public final class RequestDispatcher implements ResultHandler
{

	protected ResultHandler target;
	protected Vector queue;
	protected Object lock;
	protected boolean forceRetry;

	public RequestDispatcher(ResultHandler target, boolean status)
	{
		this.target = target;
		queue = new Vector();
		lock = new Object();
		forceRetry = status;
	}

	public final synchronized void startWorkers(int numberOfThreads)
	{
		Worker worker;
		synchronized (lock)
		{
			worker = new Worker(this, queue, target, lock);
			lock.notifyAll();
		}
		for (int i = 0; i < numberOfThreads; i++)
		{
			Thread worker_thread = new Thread(worker);
			worker_thread.start();
		}
	}

	/**
	 * The forceRetry argument is ignored. Workers pass along the dispatcher's own flag instead.
	 */
	public final synchronized void onResult(Object result, boolean forceRetry) throws Exception
	{
		synchronized (lock)
		{
			queue.add(result);
			lock.notifyAll();
		}
	}

	public final synchronized void clearQueue()
	{
		synchronized (lock)
		{
			queue.removeAllElements();
			// The marker stays in the old queue, which only already-started workers see, so they
			// stop while new ones use the new queue.
			queue.add(new ShutdownMarker(this)); // Stop worker thread.
			queue = new Vector(); // Workers started later get a fresh queue.
			lock.notifyAll();
		}
	}

}
