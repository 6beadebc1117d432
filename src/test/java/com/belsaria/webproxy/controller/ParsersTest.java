/*
 * Checks the two XML readers on small documents given inline: ConfigParser turns a topology into a
 * Vector of Device, and DeviceListParser turns a device-type list into a Vector of ProxySettings.
 * The device-type tests judge each parsed type by the web URLs that buildUrl gives for an Ethernet
 * device and for a serial device. That way the defaults a type takes when it leaves out elements
 * are checked as well.
 */
package com.belsaria.webproxy.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.util.Vector;

import org.junit.Test;
import org.xml.sax.InputSource;

import com.belsaria.webproxy.model.Device;
import com.belsaria.webproxy.model.ProxySettings;

/**
 * The topology file and the device-type list.
 */
public class ParsersTest
{
	/**
	 * Wraps a literal document in a StringReader, so each parser reads from memory and needs no
	 * file or server.
	 */
	private static InputSource source(String xml)
	{
		return new InputSource(new StringReader(xml));
	}

	@Test
	public void topologyDevicesAreReadInOrder()
	{
		// The first device has every element and a unitid attribute, while the second has a
		// numeric serial address, no unitid and a comment that is a single space.
		Vector devices = new ConfigParser(source("<CONFIG><DEVICES>"
				+ "<DEVICE unitid=\"255\"><ADDRESS>10.0.0.7</ADDRESS><BUS>MODBUS_TCP</BUS>"
				+ "<PRODUCT_CODE>GW-1</PRODUCT_CODE><VERSION>1.2</VERSION><COMMENT>pump</COMMENT></DEVICE>"
				+ "<DEVICE><ADDRESS>4</ADDRESS><BUS>MODBUS_RTU</BUS><COMMENT> </COMMENT></DEVICE>"
				+ "</DEVICES></CONFIG>")).parseConfig();
		assertEquals(2, devices.size());
		Device tcp = (Device) devices.get(0);
		assertEquals("10.0.0.7", tcp.getAddress());
		// MODBUS_TCP becomes bus type 0 and MODBUS_RTU becomes 1, the same codes that the Device
		// constructors take as their first argument.
		assertEquals(0, tcp.getBusType());
		assertEquals(255, tcp.getUnitId());
		assertEquals("GW-1", tcp.getProductCode());
		assertEquals("1.2", tcp.getVersion());
		assertEquals("pump", tcp.getComment());
		Device rtu = (Device) devices.get(1);
		assertEquals(1, rtu.getBusType());
		// With no unitid attribute the unit id reads as -1, and the one-space comment comes back
		// as the empty string.
		assertEquals(-1, rtu.getUnitId());
		assertEquals("", rtu.getComment());
	}

	@Test
	public void anUnknownTagGivesAnEmptyTopology()
	{
		// PORT is not a device element the parser knows, and the whole result is then empty; the
		// parser does not return the device without that element.
		assertTrue(new ConfigParser(source("<CONFIG><DEVICES><DEVICE><PORT>1</PORT></DEVICE>"
				+ "</DEVICES></CONFIG>")).parseConfig().isEmpty());
	}

	@Test
	public void deviceTypesTakeTheirDefaults()
	{
		// The first type sets ETHERNET off and gives the serial web folder "gw", while the second
		// type has only a product code ending in *, so it takes every default.
		Vector types = new DeviceListParser(source("<DEVICES>"
				+ "<DEVICE><PRODUCT_CODE>GW-1</PRODUCT_CODE><DISPLAY_NAME>Gateway</DISPLAY_NAME>"
				+ "<IMAGE>gw.gif</IMAGE><ETHERNET value=\"false\"/><SERIAL_LINE value=\"gw\"/></DEVICE>"
				+ "<DEVICE><PRODUCT_CODE>IO-*</PRODUCT_CODE></DEVICE>"
				+ "</DEVICES>")).parseDevices();
		assertEquals(2, types.size());
		ProxySettings gateway = (ProxySettings) types.get(0);
		assertEquals("GW-1", gateway.getName());
		assertEquals("Gateway", gateway.getLabel());
		Device serial = new Device((short) 1, "4", "GW-1", "", "", "", 4);
		assertEquals("http://10.0.0.1/webproxy/gw/index.htm?UnitId=4",
				gateway.buildUrl(serial, "10.0.0.1"));
		// ETHERNET false: no direct URL.
		assertEquals(null, gateway.buildUrl(new Device((short) 0, "10.0.0.7", ""), "10.0.0.1"));
		// The defaults: Ethernet on, no serial web path.
		ProxySettings io = (ProxySettings) types.get(1);
		// An Ethernet device links straight to its own address, so the server argument "x" plays
		// no part in the URL.
		assertEquals("http://10.0.0.8", io.buildUrl(new Device((short) 0, "10.0.0.8", ""), "x"));
		assertEquals(null, io.buildUrl(serial, "10.0.0.1"));
	}
}
