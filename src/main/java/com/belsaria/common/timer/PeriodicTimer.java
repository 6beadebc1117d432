package com.belsaria.common.timer;

/**
 *  Periodic timer class
 *
 *
 */
public final class PeriodicTimer extends TimerBase
	implements Runnable
{
	
	/**
	 *  The occurrence interval in ms
	 */
	protected int interval;

	/**
	 *  The state
	 */
	protected String state;

	/**
	 *  The synchronisation lock
	 */
	protected Object lock;

	/**
	 *  Constructor
	 *
	 *@param  interval  occurrence interval in ms
	 */
	public PeriodicTimer(int interval)
	{
		this.interval = interval;
		state = "STOPPED";
		lock = new Object();
	}

	/**
	 *  Switches the timer to the started state. Does nothing is it is already started
	 */
	public final synchronized void start2()
	{
		synchronized (lock) {
			if (state.equals("STARTED")) return;
			state = "STARTED";
		}
		// Created timer thread
		Thread timerThread = new Thread (this);
		timerThread.start();
	}

	/**
	 *  Switches the timer to the stopped state.
	 */
	public final synchronized void stop() {
		synchronized (lock) {
			state = "STOPPED";
			lock.notifyAll();
		}
	}

	/**
	 *  Sets the interval value
	 *
	 *@param  interval
	 */
	public final synchronized void setInterval(int interval) {

		// Set the interval
		synchronized (lock) {
			this.interval = interval;			
			lock.notifyAll();
		}
	}

	/**
	 *  Implements the Runnable interface
	 */
	public final void run() {

		// Execute startup tasks
		tasks.startTasks();

		// Initial state
		boolean started;
		synchronized (lock) {
			started = state.equals("STARTED");
		}

		// Timer loop
		while (started) {
			synchronized (lock) {
				try {
					synchronized (lock) {
						if (interval > 0) {
							lock.wait(interval);
						}
					}
				}
				catch (Exception e) { }
				
				// State
				started = state.equals("STARTED");
				lock.notifyAll();
			}
			
			// Perform timed operation
			if (started) {
				tasks.runTasks();
			}
		}

		// Execute shutdown tasks
		tasks.stopTasks();
	}
}
