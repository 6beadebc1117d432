package com.belsaria.common.timer;

/**
 *  Task's interface
 *
 *
 */
public interface TimerTask 
	extends Runnable
{
	
	/**
	 *  Called on timer start
	 */
	void onStart();
}
