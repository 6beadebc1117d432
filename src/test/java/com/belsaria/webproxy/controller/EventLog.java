package com.belsaria.webproxy.controller;

import java.util.ArrayList;
import java.util.List;

import com.belsaria.webproxy.model.Device;

/**
 * Records the events of an ApplicationController as text, in the order they came.
 */
public class EventLog implements ControllerEventListener, ClipboardEventListener
{
	/**
	 * Public, but reading it directly skips the lock; snapshot returns a copy instead.
	 */
	public final List<String> events = new ArrayList<String>();

	public EventLog(ApplicationController controller)
	{
		controller.addConfigListener(this);
		controller.addDeviceListener(this);
	}

	protected synchronized void log(String event)
	{
		events.add(event);
		// Wakes any await in progress so it checks the list again.
		notifyAll();
	}

	public synchronized List<String> snapshot()
	{
		return new ArrayList<String>(events);
	}

	public synchronized void clear()
	{
		events.clear();
	}

	/** Waits until the event has been logged, at most the given time. */
	public synchronized boolean await(String event, long millis) throws InterruptedException
	{
		long end = System.currentTimeMillis() + millis;
		// The loop checks again after every wake, since notifyAll fires for any event and a wait
		// can return early. Math.max keeps the timeout at 1 ms or more, because wait(0) would wait
		// with no limit.
		while (!events.contains(event) && System.currentTimeMillis() < end)
		{
			wait(Math.max(1, end - System.currentTimeMillis()));
		}
		// False when the time ran out before the event was logged.
		return events.contains(event);
	}

	/**
	 * Null when nothing has been logged; goes through snapshot to get the lock.
	 */
	public String last()
	{
		List<String> all = snapshot();
		return all.isEmpty() ? null : all.get(all.size() - 1);
	}

	public void configurationLoadingEvent(int progress) { log("loading"); }
	public void configurationLoadedEvent(int progress) { log("loaded"); }
	public void configurationSavingEvent(int progress) { log("saving"); }
	/**
	 * Only the saved event records its argument: 0 on success, 1 when the write failed.
	 */
	public void configurationSavedEvent(int progress) { log("saved " + progress); }
	public void animationStartedEvent(int progress) { log("animationStarted"); }
	public void animationEndedEvent(int progress) { log("animationEnded"); }
	public void discoveryStartedEvent(int progress) { log("discoveryStarted"); }
	public void discoveryEndedEvent(int progress) { log("discoveryEnded"); }
	public void clearEditionEvent(int progress) { log("clearEdition"); }

	public void deviceAddedEvent(Device device) { log("added " + device.getAddress()); }
	public void deviceModifiedEvent(Device newDevice, Device oldDevice)
	{
		log("modified " + oldDevice.getAddress() + ">" + newDevice.getAddress());
	}
	public void deviceRemovedEvent(Device device) { log("removed " + device.getAddress()); }
	public void deviceSelectedEvent(Device device) { log("selected " + device.getAddress()); }
	public void deviceDeselectedEvent(Device device) { log("deselected " + device.getAddress()); }
	public void deviceStateChangedEvent(Device device, short state)
	{
		log("state " + device.getAddress() + " " + state);
	}
	public void deviceNotFoundEvent(Device device) { log("notFound " + device.getAddress()); }
	public void deviceCopiedToClipboardEvent(Device device) { log("copied " + device.getAddress()); }
	public void configurationValidEvent() { log("valid"); }
	public void configurationInvalidEvent() { log("invalid"); }
}
