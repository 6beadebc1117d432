package com.belsaria.common.timer;

/**
 *  The basic abstract timer class
 *
 *
 */
public abstract class TimerBase
{

	/**
	 *  Timer task list
	 */
	protected TaskList tasks = new TaskList();

	/**
	 *  Adds listener to the timer
	 *
	 *@param  task  the task to be added to the timer.
	 */
	public final void addListener(TimerTask task) {
		tasks.addTask(task);
	}
}
