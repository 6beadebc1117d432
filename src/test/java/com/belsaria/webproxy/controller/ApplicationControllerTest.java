/*
 * Drives ApplicationController without any network: each test checks the text events that an
 * EventLog records for adds, edits, clipboard use and stops.
 */
package com.belsaria.webproxy.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import com.belsaria.webproxy.model.Device;

/**
 * Editing the topology through the controller, as the views do it.
 */
public class ApplicationControllerTest
{
	private ApplicationController controller;
	private EventLog log;

	@Before
	public void setUp()
	{
		// The ethernet validator is built from this server address.
		controller = new ApplicationController("10.0.0.1");
		log = new EventLog(controller);
	}

	private Device tcp(String address)
	{
		// Bus type 0 with unit id -1 and an empty type, version, comment and notes.
		return new Device((short) 0, address, "", "", "", "", -1);
	}

	@Test
	public void addUpdateAndRemoveSendTheirEventsAndTheValidity()
	{
		Device first = tcp("10.0.0.7");
		controller.addDevice(first);
		assertEquals(Arrays.asList("added 10.0.0.7", "valid"), log.snapshot());

		// The toolbar's new device has no address yet.
		Device fresh = tcp("...");
		controller.addDevice(fresh);
		assertEquals("invalid", log.last());

		log.clear();
		fresh.setComment("pump");
		// The comment set before the update must survive into the copy.
		controller.updateDevice(fresh, "10.0.0.9");
		assertEquals(Arrays.asList("modified ...>10.0.0.9", "valid"), log.snapshot());
		Device updated = controller.getDeviceList().getDevice(1);
		assertEquals("10.0.0.9", updated.getAddress());
		assertEquals("pump", updated.getComment());

		// The server's own address is never a device.
		controller.updateDevice(updated, "10.0.0.1");
		assertEquals("invalid", log.last());

		log.clear();
		Device own = controller.getDeviceList().getDevice(0);
		assertEquals("10.0.0.1", own.getAddress());
		controller.removeDevice(own);
		assertEquals(Arrays.asList("removed 10.0.0.1", "valid"), log.snapshot());
		assertEquals(1, controller.getDeviceList().count());
	}

	@Test
	public void copyThenPasteAddsTheSameAddressTwice()
	{
		Device serial = new Device((short) 1, "3", "", "", "tank", "", 3);
		controller.addDevice(serial);
		assertNull(controller.getSelectedDevice());
		controller.connectDevice(serial);
		assertEquals("copied 3", log.last());
		assertSame(serial, controller.getSelectedDevice());

		// The paste of the toolbar and of the popup menu.
		Device source = controller.getSelectedDevice();
		controller.addDevice(new Device(source.getBusType(), source.getAddress(), "", "",
				source.getComment(), "", -1));
		assertEquals("invalid", log.last());
		// The pasted device shares address 3, so it gets sequence 1, which notifyValidity counts
		// as a duplicate.
		assertEquals(1, controller.getDeviceList().getDevice(1).getSequence());
		assertEquals("tank", controller.getDeviceList().getDevice(1).getComment());

		controller.clearDevices();
		assertEquals(0, controller.getDeviceList().count());
		// Two removals, one for each holder of address 3, then valid for the empty list.
		assertEquals(Arrays.asList("removed 3", "removed 3", "valid"),
				log.snapshot().subList(log.snapshot().size() - 3, log.snapshot().size()));
	}

	@Test
	public void aSerialAddressOutOfRangeIsInvalid()
	{
		// Serial address 256 fails the serial validator.
		controller.addDevice(new Device((short) 1, "256", "", "", "", "", -1));
		assertEquals("invalid", log.last());
		controller.selectDevice(controller.getDeviceList().getDevice(0));
		assertEquals("selected 256", log.last());
		controller.refreshState();
		assertEquals("clearEdition", log.last());
	}

	@Test
	public void stoppingWhatDoesNotRunSendsNothing()
	{
		// Neither polling nor discovery was started, so both calls return without any event.
		controller.stopPolling();
		controller.stopService();
		assertTrue(log.snapshot().isEmpty());
	}
}
