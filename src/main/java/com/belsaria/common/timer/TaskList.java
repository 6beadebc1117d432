package com.belsaria.common.timer;

import java.util.Vector;

/**
 *  Task List
 *
 *
 */
public final class TaskList
{

	/**
	 *  The list
	 */
	protected Vector tasks;


	/**
	 *  Constructor
	 */
	public TaskList()
	{
		tasks = new Vector();
	}


	/**
	 *  Adds a task to the list
	 *
	 *@param  task  the task to be added
	 */
	public final synchronized void addTask(TimerTask task){
		tasks.add(task);
	}


	/**
	 *  Runs all tasks. Element counter is not checked
	 */
	public final synchronized void runTasks()
	{
		int count = tasks.size();
		for (int item = 0; item < count; item++) {
			try {
				((TimerTask)tasks.get(item)).run();
			}
			catch (Exception e) { }
		}
	}


	/**
	 *  Starts all tasks. Element counter is not checked
	 */
	public final synchronized void startTasks()
	{
		int count = tasks.size();
		for (int item = 0; item < count; item++) {
			try {
				((TimerTask)tasks.get(item)).onStart();
			}
			catch (Exception e) { }
		}
	}


	/**
	 *  Walks all tasks on stop; no task callback is invoked
	 */
	public final synchronized void stopTasks()
	{
		int count = tasks.size();
		for (int item = 0; item < count; item++) {
			try {
				tasks.get(item);
			}
			catch (Exception e) { }
		}
	}
}
