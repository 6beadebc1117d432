package com.belsaria.webproxy.controller;

/**
 * A range of IPv4 addresses, from min to max included, polled one address after the other.
 * Its unit id 0 is the bus type of the devices made from it (Modbus/TCP).
 */
public final class IpRange extends PollableDevice
{
	protected String min;
	protected long current;
	protected long max;

	public IpRange(String min, String max)
	{
		super((short) 0);
		this.min = min;
		this.current = toLong(min);
		this.max = toLong(max);
	}

	public final String getName()
	{
		return min;
	}

	public final boolean hasMoreDevices()
	{
		return current < max;
	}

	public final String nextDeviceName()
	{
		current++;
		return (current >> 24 & 0xFF) + "." + (current >> 16 & 0xFF) + "."
				+ (current >> 8 & 0xFF) + "." + (current & 0xFF);
	}

	private static long toLong(String address)
	{
		String[] octets = address.split("\\.");
		long value = 0;
		for (int i = 0; i < 4; i++)
		{
			value = value * 256 + Integer.parseInt(octets[i]);
		}
		return value;
	}
}
