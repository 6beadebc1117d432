/*
 * Exercises the model on its own. SortedDeviceList keeps devices ordered and numbers devices that
 * share an address, through adds, removals and replacements. ProxyRegistry looks up a device type
 * by exact name or by a name ending in *. Configuration writes a topology back as XML.
 */
package com.belsaria.webproxy.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/**
 * The sorted topology and the device-type registry.
 */
public class ModelTest
{
	/**
	 * Builds an Ethernet device (bus 0) with the given address and an empty third argument.
	 */
	private static Device tcp(String address)
	{
		return new Device((short) 0, address, "");
	}

	/**
	 * Lists the devices in index order as address#sequence, so a single string shows both the sort
	 * order and the twin numbering.
	 */
	private static String addresses(SortedDeviceList list)
	{
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < list.count(); i++)
		{
			Device device = list.getDevice(i);
			text.append(device.getAddress()).append('#').append(device.getSequence()).append(' ');
		}
		return text.toString().trim();
	}

	@Test
	public void devicesAreSortedAndTwinsNumbered()
	{
		SortedDeviceList list = new SortedDeviceList();
		list.addDevice(tcp("10.0.0.20"));
		list.addDevice(tcp("..."));
		list.addDevice(tcp("10.0.0.3"));
		list.addDevice(tcp("10.0.0.20"));
		list.addDevice(new Device((short) 1, "12", ""));
		list.addDevice(new Device((short) 1, "2", ""));
		assertEquals("2#0 12#0 10.0.0.3#0 10.0.0.20#0 10.0.0.20#1 ...#0", addresses(list));

		// Removing the first twin renumbers the other.
		list.removeDevice(list.getDevice(3));
		assertEquals("2#0 12#0 10.0.0.3#0 10.0.0.20#0 ...#0", addresses(list));

		// A new address moves the device to its place.
		list.replaceDevice(list.getDevice(4), tcp("10.0.0.1"));
		assertEquals("2#0 12#0 10.0.0.1#0 10.0.0.3#0 10.0.0.20#0", addresses(list));
	}

	@Test
	public void registryMatchesExactNamesAndPrefixesInOrder()
	{
		ProxyRegistry registry = new ProxyRegistry();
		ProxySettings exact = new ProxySettings("GW-1", "Gateway", "", "true", "false");
		ProxySettings family = new ProxySettings("IO-*", "I/O", "", "true", "false");
		registry.getSettingsList().addSettings(exact);
		registry.getSettingsList().addSettings(family);
		// GW-1 matches only its exact name, IO-16 matches the IO-* prefix, and GW-2 matches
		// neither and so gives null.
		assertSame(exact, registry.findSettings("GW-1"));
		assertSame(family, registry.findSettings("IO-16"));
		assertNull(registry.findSettings("GW-2"));
	}

	@Test
	public void theTopologyIsWrittenAsTheParserReadsIt()
	{
		Configuration configuration = new Configuration();
		configuration.getDevices().addDevice(new Device((short) 1, "4", "GW-1", "1.0", "tank", "", 4));
		// One element per line, the unit id as an attribute of DEVICE, and the same element names
		// that ConfigParser reads in ParsersTest.
		assertEquals("<CONFIG>\n<DEVICES>\n<DEVICE unitid=\"4\">\n<ADDRESS>4</ADDRESS>\n"
				+ "<BUS>MODBUS_RTU</BUS>\n<PRODUCT_CODE>GW-1</PRODUCT_CODE>\n<VERSION>1.0</VERSION>\n"
				+ "<COMMENT>tank</COMMENT>\n</DEVICE>\n</DEVICES>\n</CONFIG>\n", configuration.toXml());
	}
}
