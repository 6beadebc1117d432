/*
 * Holds the topology and the device-type registry, and sends every change to two lists of views:
 * ControllerEventListeners get progress events (loading, saving, discovery, animation, edit end)
 * and ClipboardEventListeners get per-device events. The topology loaded by startProxy, the edits
 * of the views and the devices reported by discovery all go through the list and end with
 * notifyValidity, so each listener gets one valid or invalid event after the device events of that
 * change. The constructor registers this object with the PollController and the ScanController,
 * which call back the on-methods, and refreshDevices drives the scan from a PeriodicTimer.
 */
package com.belsaria.webproxy.controller;

import java.io.IOException;
import java.io.StringReader;
import java.util.Vector;

import org.xml.sax.InputSource;

import com.belsaria.common.timer.PeriodicTimer;
import com.belsaria.webproxy.model.Configuration;
import com.belsaria.webproxy.model.Device;
import com.belsaria.webproxy.model.DeviceCollection;
import com.belsaria.webproxy.model.ProxyRegistry;
import com.belsaria.webproxy.model.ProxySettings;
import com.belsaria.webproxy.model.SortedDeviceList;
import com.belsaria.webproxy.view.InputValidator;
import com.belsaria.webproxy.view.IpRangeValidator;
import com.belsaria.webproxy.view.MaxLengthValidator;

/**
 * Joins the topology, the discovery and animation services and the views. Every change of the
 * topology is told to the views, followed by its validity.
 */
public final class ApplicationController implements ControllerListener, ControllerListener2
{
	/**
	 * The address of the device that serves the applet.
	 */
	protected static String appPath;

	protected Configuration configuration = new Configuration();
	/**
	 * Filled by startProxy with the parsed device types; describeDevice and findDeviceType look
	 * them up by product code.
	 */
	protected ProxyRegistry registry = new ProxyRegistry();
	protected String configFileName;
	/**
	 * Holds the device last passed to connectDevice, by reference; null until the first copy.
	 */
	protected Device clipboard = null;

	protected Vector configListeners = new Vector();
	protected Vector deviceListeners = new Vector();

	protected PollController discovery;
	/**
	 * Set by onStart and cleared by onStop; stopService stops the poller only while it is true, so
	 * a stop with no discovery running sends no event.
	 */
	protected boolean discovering = false;
	protected ScanController scan;
	/**
	 * Non-null only between refreshDevices and stopPolling.
	 */
	protected PeriodicTimer timer = null;

	/**
	 * Addresses of bus type 0 are checked by this validator, which is built from the server
	 * address; every other bus type uses serialValidator.
	 */
	protected InputValidator ethernetValidator;
	protected InputValidator serialValidator = new MaxLengthValidator();

	public ApplicationController(String serverAddress)
	{
		// Static, so getAppPath returns the address given to the last controller built, shared by
		// every instance.
		appPath = serverAddress;
		ethernetValidator = new IpRangeValidator(serverAddress);
		discovery = new PollController();
		discovery.addListener((ControllerListener) this);
		scan = new ScanController();
		scan.addListener((ControllerListener2) this);
	}

	public static String getAppPath()
	{
		return appPath;
	}

	public final synchronized void addConfigListener(ControllerEventListener listener)
	{
		configListeners.add(listener);
	}

	public final synchronized void addDeviceListener(ClipboardEventListener listener)
	{
		deviceListeners.add(listener);
	}

	/**
	 * Copies the list under the lock, and the callers notify outside it, so a listener added
	 * during an event does not change the loop in progress.
	 */
	private synchronized ControllerEventListener[] configTargets()
	{
		return (ControllerEventListener[]) configListeners.toArray(new ControllerEventListener[0]);
	}

	private synchronized ClipboardEventListener[] deviceTargets()
	{
		return (ClipboardEventListener[]) deviceListeners.toArray(new ClipboardEventListener[0]);
	}

	/**
	 * Reads the device-type list (XML text) and the topology file of the device, and tells the
	 * views of each device loaded.
	 */
	public final void startProxy(String topologyPath, String devicesDescription)
	{
		// Kept so getConfigFileName can return it, for example to pass to startLoad.
		configFileName = topologyPath;
		// The types are parsed before the topology, so describeDevice can find a type for each
		// device loaded below.
		Vector types = new DeviceListParser(new InputSource(new StringReader(devicesDescription)))
				.parseDevices();
		for (int i = 0; i < types.size(); i++)
		{
			registry.getSettingsList().addSettings((ProxySettings) types.get(i));
		}

		ControllerEventListener[] views = configTargets();
		for (int i = 0; i < views.length; i++)
			views[i].configurationLoadingEvent(0);

		String content = null;
		try
		{
			// RemoteFile gives null when the device has no such file. That case and a failed read,
			// whose trace is printed, both leave content null, so the topology stays empty and
			// loaded and valid are still sent.
			content = new RemoteFile(appPath, topologyPath).readContent();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		Vector devices = new Vector();
		if (content != null)
		{
			devices = new ConfigParser(new InputSource(new StringReader(content))).parseConfig();
		}
		for (int i = 0; i < devices.size(); i++)
		{
			Device device = (Device) devices.get(i);
			// Appends to the configuration's list, so devices already in it stay.
			configuration.getDevices().addDevice(device);
			ClipboardEventListener[] targets = deviceTargets();
			for (int j = 0; j < targets.length; j++)
				targets[j].deviceAddedEvent(device);
		}

		views = configTargets();
		for (int i = 0; i < views.length; i++)
			views[i].configurationLoadedEvent(0);
		notifyValidity();
	}

	public final SortedDeviceList getDeviceList()
	{
		return configuration.getDevices();
	}

	public final ProxySettings findDeviceType(String productCode)
	{
		return registry.findSettings(productCode);
	}

	/**
	 * Returns the web URL of the device, or null when its type gives none.
	 */
	public final String describeDevice(Device device)
	{
		ProxySettings settings = findDeviceType(device.getProductCode());
		if (settings == null)
		{
			return null;
		}
		// The type's ProxySettings builds the URL from the device and the server address.
		return settings.buildUrl(device, appPath);
	}

	public final void addDevice(Device device)
	{
		configuration.getDevices().addDevice(device);
		ClipboardEventListener[] targets = deviceTargets();
		for (int i = 0; i < targets.length; i++)
			targets[i].deviceAddedEvent(device);
		notifyValidity();
	}

	public final void removeDevice(Device device)
	{
		configuration.getDevices().removeDevice(device);
		ClipboardEventListener[] targets = deviceTargets();
		for (int i = 0; i < targets.length; i++)
			targets[i].deviceRemovedEvent(device);
		notifyValidity();
	}

	/**
	 * Replaces the device with a copy at the new address.
	 */
	public final void updateDevice(Device device, String newAddress)
	{
		// Every field but the address comes from the old device, so a comment set on it before the
		// call is kept.
		Device newDevice = new Device(device.getBusType(), newAddress, device.getProductCode(),
				device.getVersion(), device.getComment(), device.getNotes(), device.getUnitId());
		configuration.getDevices().replaceDevice(device, newDevice);
		ClipboardEventListener[] targets = deviceTargets();
		for (int i = 0; i < targets.length; i++)
			targets[i].deviceModifiedEvent(newDevice, device);
		notifyValidity();
	}

	public final void clearDevices()
	{
		SortedDeviceList devices = configuration.getDevices();
		// Removes from the front until the list is empty, with one removed event per device, then
		// a single validity event that is always valid for the empty list: two devices give
		// removed, removed, valid.
		while (devices.count() > 0)
		{
			Device device = devices.removeDeviceAt(0);
			ClipboardEventListener[] targets = deviceTargets();
			for (int i = 0; i < targets.length; i++)
				targets[i].deviceRemovedEvent(device);
		}
		notifyValidity();
	}

	public final void selectDevice(Device device)
	{
		ClipboardEventListener[] targets = deviceTargets();
		for (int i = 0; i < targets.length; i++)
			targets[i].deviceSelectedEvent(device);
	}

	public final void deselectDevice(Device device)
	{
		ClipboardEventListener[] targets = deviceTargets();
		for (int i = 0; i < targets.length; i++)
			targets[i].deviceDeselectedEvent(device);
	}

	/**
	 * Copies the device to the clipboard.
	 */
	public final void connectDevice(Device device)
	{
		// Stores the reference, not a copy, so later changes to that device show through
		// getSelectedDevice.
		clipboard = device;
		ClipboardEventListener[] targets = deviceTargets();
		for (int i = 0; i < targets.length; i++)
			targets[i].deviceCopiedToClipboardEvent(device);
	}

	/**
	 * Returns the device of the clipboard.
	 */
	public final Device getSelectedDevice()
	{
		return clipboard;
	}

	/**
	 * Ends any edit in progress.
	 */
	public final void refreshState()
	{
		ControllerEventListener[] views = configTargets();
		for (int i = 0; i < views.length; i++)
			views[i].clearEditionEvent(0);
	}

	/**
	 * The topology is invalid while an address is held twice or fails its bus's validator.
	 */
	private void notifyValidity()
	{
		boolean valid = true;
		SortedDeviceList devices = configuration.getDevices();
		// Checks every device, with no early exit.
		for (int i = 0; i < devices.count(); i++)
		{
			Device device = devices.getDevice(i);
			InputValidator validator = (device.getBusType() == 0) ? ethernetValidator
					: serialValidator;
			// A sequence above 0 marks a further device at an address already held; in the tests a
			// pasted copy of serial address 3 gets sequence 1.
			if (device.getSequence() > 0 || !validator.validate(device.getAddress()))
			{
				valid = false;
			}
		}
		// Each listener gets exactly one of the two events.
		ClipboardEventListener[] targets = deviceTargets();
		for (int i = 0; i < targets.length; i++)
		{
			if (valid)
				targets[i].configurationValidEvent();
			else
				targets[i].configurationInvalidEvent();
		}
	}

	public final String getConfigFileName()
	{
		return configFileName;
	}

	/**
	 * Writes the topology to the file of the device. The saved event carries 0, or 1 when the
	 * write failed.
	 */
	public final void startLoad(String fileName)
	{
		// Writes rather than reads: saving first, then the configuration's XML replaces the remote
		// file, then saved with 0 or 1.
		ControllerEventListener[] views = configTargets();
		for (int i = 0; i < views.length; i++)
			views[i].configurationSavingEvent(0);
		int errorCode = 0;
		try
		{
			new RemoteFile(appPath, fileName).writeContent(configuration.toXml());
		}
		catch (IOException e)
		{
			// Any IOException, including a MalformedURLException from the RemoteFile constructor,
			// gives 1; the saved event is sent either way.
			errorCode = 1;
		}
		// Uses the snapshot taken for the saving event, so a listener added during the write gets
		// no saved event.
		for (int i = 0; i < views.length; i++)
			views[i].configurationSavedEvent(errorCode);
	}

	/**
	 * Polls each address of the range, adding the devices that answer.
	 */
	public final void startDiscovery(IpRange range)
	{
		// The PollController reports back through onStart, onDeviceAdded, onDeviceRemoved and
		// onStop.
		discovery.start(new PollableDevice[] { range });
	}

	public final void stopService()
	{
		if (discovering)
		{
			discovery.stop();
		}
	}

	public final void onStart()
	{
		discovering = true;
		ControllerEventListener[] views = configTargets();
		for (int i = 0; i < views.length; i++)
			views[i].discoveryStartedEvent(0);
	}

	public final void onStop()
	{
		discovering = false;
		ControllerEventListener[] views = configTargets();
		for (int i = 0; i < views.length; i++)
			views[i].discoveryEndedEvent(0);
	}

	public final void onDeviceAdded(Device device)
	{
		// Skips the server's own address and any device the configuration already holds. Every
		// other device takes the same path as a manual add, including its validity event.
		if (device.getAddress().equals(appPath) || configuration.containsDevice(device))
		{
			return;
		}
		addDevice(device);
	}

	public final void onDeviceRemoved(Device device)
	{
		// Only reports the device; it stays in the topology.
		ClipboardEventListener[] targets = deviceTargets();
		for (int i = 0; i < targets.length; i++)
			targets[i].deviceNotFoundEvent(device);
	}

	/**
	 * Polls every device of the topology each interval.
	 */
	public final synchronized void refreshDevices(int seconds)
	{
		// The scan is given the configuration's own list object.
		scan.startScan(new DeviceCollection[] { configuration.getDevices() });
		// Seconds to milliseconds: an interval of 1 gives 1000.
		timer = new PeriodicTimer(seconds * 1000);
		timer.addListener(scan);
		timer.start2();
	}

	public final synchronized void setPollInterval(int seconds)
	{
		// With no timer running, the new interval is dropped and is not kept for a later
		// refreshDevices.
		if (timer != null)
		{
			timer.setInterval(seconds * 1000);
		}
	}

	public final synchronized void stopPolling()
	{
		// Does nothing when polling was never started or is already stopped, so a second call
		// sends no event.
		if (timer != null)
		{
			timer.stop();
			timer = null;
			scan.stopScan();
		}
	}

	public final void onCycleStart()
	{
		ControllerEventListener[] views = configTargets();
		for (int i = 0; i < views.length; i++)
			views[i].animationStartedEvent(0);
	}

	public final void onCycleEnd()
	{
		ControllerEventListener[] views = configTargets();
		for (int i = 0; i < views.length; i++)
			views[i].animationEndedEvent(0);
	}

	public final void onDeviceStatus(Device device, short status)
	{
		String url = describeDevice(device);
		// The notes are set before the event so listeners read the current URL; an unknown type
		// gives an empty string.
		device.setNotes(url == null ? "" : url);
		ClipboardEventListener[] targets = deviceTargets();
		for (int i = 0; i < targets.length; i++)
			targets[i].deviceStateChangedEvent(device, status);
	}

	public final void onDeviceUpdated(Device device)
	{
		ClipboardEventListener[] targets = deviceTargets();
		for (int i = 0; i < targets.length; i++)
			targets[i].deviceModifiedEvent(device, device);
	}
}
