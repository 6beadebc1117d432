package com.belsaria.webproxy.controller;

/**
 * A broadcaster that also tells its extended listeners when the queue has been emptied.
 */
public final class ExtendedListenerList extends Broadcaster
{
	public final void notifyUpdate()
	{
		Object[] targets = getListeners();
		for (int i = 0; i < targets.length; i++)
		{
			if (targets[i] instanceof ExtendedDeviceListener)
			{
				((ExtendedDeviceListener) targets[i]).onUpdate();
			}
		}
	}
}
