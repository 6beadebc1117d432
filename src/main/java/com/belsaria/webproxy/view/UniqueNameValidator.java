package com.belsaria.webproxy.view;

import com.belsaria.webproxy.model.SortedDeviceList;

/**
 * Validator to avoid the entry by the user of device names that
 * have already been used
 */
public final class UniqueNameValidator implements InputValidator
{
	/**
	 * List of devices
	 */
	protected SortedDeviceList devices = null;
	
	/**
	 * Name that is allowed
	 */
	protected String allowedName = null;
	
	/**
	 * Allow the entry of the current device name
	 */
	protected boolean allowMatchingName = false;
	
	/**
	 * Original name used as a filter
	 */
	protected String originalName = null;
	

	/**
	 * Constructor
	 * @param name name that is never accepted
	 */
	public UniqueNameValidator(String name)
	{
		// Keep the original name
		originalName = name;
	}
	
	/**
	 * Set the device list to use for name comparison.
	 * @param devices
	 * @param allowedName
	 * @param allowMatchingName
	 */
	public final void configure(SortedDeviceList devices,
		                        String allowedName,
		                        boolean allowMatchingName)
	{
		this.devices = devices;
		this.allowedName = allowedName;
		this.allowMatchingName = allowMatchingName;
	}

	/**
	 * Returns false if the name is already existing.
	 */
	public final boolean validate(String input)
	{
		// Reject the original name.
		if (input.equals(originalName)) return false;
		// Accept if expected
		if (allowMatchingName && input.equals(allowedName)) return true;
		// Check for uniqueness
		int deviceCount = devices.count();
		for (int i = 0; i < deviceCount; i++)
		{
			if (input.equals(devices.getDevice(i).getAddress()))
				return false;
		}
		return true;
	}
}
