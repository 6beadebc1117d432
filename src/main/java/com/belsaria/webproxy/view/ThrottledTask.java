package com.belsaria.webproxy.view;

/** Runs a task once no further request has arrived within a given delay. */

public final class ThrottledTask implements Runnable {
	/** The task to schedule. */
	protected Runnable task;

	/** The delay value. */
	protected int delayMillis;

	/** The state of the task. */
	protected State state;

	/** Constructor. */
	public ThrottledTask(final Runnable p_task, final int p_millis) {
		task = p_task;
		delayMillis = p_millis;
		state = new State();
	}

	/** Schedules the throttled task. */
	public final void schedule() {
		synchronized (state) {
			final int stateLevel = state.getValue();

			// States: 0 idle, 1 delay running, 2 another request arrived during the delay.
			if (stateLevel == 0) { // NOTSCHEDULED
				final Thread delayThread = new Thread(this);
				delayThread.start();
				state.setValue(1);
			} else if (stateLevel == 1) { // TASKDELAYED
				state.setValue(2);
			}

			state.notifyAll();
		}
	}

	public final void run() {
		boolean more = true;

		while (more) {
			synchronized (state) {
				// Each pass resets the state to 1, so a request arriving during the sleep sets 2
				// and extends the delay by one more period.
				state.setValue(1);
			}
			
			try {
				Thread.sleep(delayMillis);
			} catch (Exception e) {
			}

			synchronized (state) {
				more = (state.getValue() == 2); // TASKPENDING
			}
		}

		synchronized (state) {
			// The task runs while holding the lock, so schedule calls block until it finishes.
			task.run();

			if (state.getValue() == 1) {
				// TASKDELAYED
				state.setValue(0); // NOTSCHEDULED
			} else {
				// A request arriving during the task starts a fresh delay thread, so it is not
				// lost.
				final Thread delayThread = new Thread(this);
				delayThread.start();
				state.setValue(1);
			}
		}
	}

	/** The state of a throttled run. */
	private static final class State {
		protected int value;

		public State() {
			super();
			value = 0; // TASKNOTSCHEDULED
		}

		public final void setValue(final int p_mode) {
			value = p_mode;
		}

		public final int getValue() {
			return value;
		}
	}
}
