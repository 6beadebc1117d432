package com.belsaria.webproxy.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.belsaria.modbus.DeviceInfo;
import com.belsaria.webproxy.StandInFixture;
import com.belsaria.webproxy.model.Device;

/**
 * The device jobs through the controller, against the stand-in device on loopback.
 */
public class DeviceJobsTest
{
	private ApplicationController controller;
	private EventLog log;

	@BeforeClass
	public static void startDevice() throws Exception
	{
		StandInFixture.start();
	}

	@Before
	public void load() throws Exception
	{
		controller = new ApplicationController(StandInFixture.SERVER);
		log = new EventLog(controller);
		// Each test gets a new controller loaded from the topology file, so edits made in one test
		// do not reach the next.
		controller.startProxy(StandInFixture.TOPOLOGY, StandInFixture.devicesDescription());
	}

	private Device find(String address)
	{
		for (int i = 0; i < controller.getDeviceList().count(); i++)
		{
			if (controller.getDeviceList().getDevice(i).getAddress().equals(address))
				return controller.getDeviceList().getDevice(i);
		}
		return null;
	}

	@Test
	public void identificationIsReadOnBothBuses()
	{
		EthIdentManager manager = EthIdentManager.getInstance();
		// Unit id -1 is read as unit 255, which the answer echoes back.
		DeviceInfo tcp = manager.queryDevice("127.0.0.2", -1, false);
		assertEquals("IO-ETH16 1.1 255", tcp.getProductCode() + " " + tcp.getRevision() + " " + tcp.getUnitId());
		DeviceInfo rtu = manager.readModbusDevice(StandInFixture.SERVER, 3);
		assertEquals("IO-RTU8 1.4 3", rtu.getProductCode() + " " + rtu.getRevision() + " " + rtu.getUnitId());
		// An unlisted unit answers an exception; an address with no device refuses.
		assertNull(manager.readModbusDevice(StandInFixture.SERVER, 7));
		// With forceRetry, the refusing address is tried on two connections before null is
		// returned.
		assertNull(manager.queryDevice("127.0.0.4", -1, true));
		// The next query reconnects.
		assertEquals("IO-RTU8", manager.readModbusDevice(StandInFixture.SERVER, 3).getProductCode());
	}

	@Test
	public void loadReadsTheTopologyOfTheDevice()
	{
		// Devices arrive in file order between loading and loaded, followed by the single validity
		// event.
		assertEquals(Arrays.asList("loading", "added 3", "added 7", "added 127.0.0.2",
				"added 127.0.0.4", "loaded", "valid"), log.snapshot());
		assertEquals("http://127.0.0.2", controller.describeDevice(find("127.0.0.2")));
		assertEquals("http://127.0.0.1/webproxy/io/index.htm?UnitId=3",
				controller.describeDevice(find("3")));
		assertEquals("Gateway GW-100", controller.findDeviceType("GW-100").getLabel());
	}

	@Test
	public void discoveryAddsTheAnsweringDevicesThatTheTopologyLacks() throws Exception
	{
		log.clear();
		controller.startDiscovery(new IpRange("127.0.0.1", "127.0.0.5"));
		assertTrue(log.await("discoveryEnded", 20000));
		List<String> events = log.snapshot();
		assertEquals("discoveryStarted", events.get(0));
		assertTrue(events.contains("added 127.0.0.3"));
		assertTrue(events.contains("notFound 127.0.0.4"));
		assertTrue(events.contains("notFound 127.0.0.5"));
		assertFalse(events.contains("added 127.0.0.1"));
		assertFalse(events.contains("added 127.0.0.2"));
		Device found = find("127.0.0.3");
		assertEquals("GW-100 2.0 255", found.getProductCode() + " " + found.getVersion() + " " + found.getUnitId());
		assertEquals(5, controller.getDeviceList().count());

		// A long discovery is stopped.
		log.clear();
		controller.startDiscovery(new IpRange("127.0.1.1", "127.0.9.254"));
		controller.stopService();
		assertTrue(log.await("discoveryEnded", 5000));
		// Two log sizes taken half a second apart must match, so no device events arrive after
		// discoveryEnded.
		Thread.sleep(500);
		int notFound = log.snapshot().size();
		Thread.sleep(500);
		assertEquals(notFound, log.snapshot().size());
	}

	@Test
	public void animationColoursEachDeviceUntilStopped() throws Exception
	{
		log.clear();
		// With a one-second interval, animationStarted must already be the last event when the
		// call returns.
		controller.refreshDevices(1);
		assertEquals("animationStarted", log.last());
		for (String state : new String[] { "state 3 1", "state 7 2", "state 127.0.0.2 1", "state 127.0.0.4 2" })
		{
			// Each device's state is awaited for up to ten seconds, since the states come from the
			// timer's cycles.
			assertTrue(state, log.await(state, 10000));
		}
		// onDeviceStatus wrote the type's URL into the notes.
		assertEquals("http://127.0.0.2", find("127.0.0.2").getNotes());
		controller.stopPolling();
		List<String> events = log.snapshot();
		// With no wait after stopPolling, every device must already be reported with state 0 in
		// list order, followed by animationEnded.
		assertEquals(Arrays.asList("state 3 0", "state 7 0", "state 127.0.0.2 0", "state 127.0.0.4 0",
				"animationEnded"), events.subList(events.size() - 5, events.size()));
	}

	@Test
	public void saveWritesTheTopologyOnTheDevice() throws Exception
	{
		// The file is restored in finally, so the other tests load the original topology.
		String original = StandInFixture.read(StandInFixture.TOPOLOGY);
		try
		{
			controller.removeDevice(find("7"));
			log.clear();
			controller.startLoad(controller.getConfigFileName());
			assertEquals(Arrays.asList("saving", "saved 0"), log.snapshot());
			String saved = StandInFixture.read(StandInFixture.TOPOLOGY);
			assertFalse(saved.contains("<ADDRESS>7</ADDRESS>"));
			// The texts match exactly, since both the write and this read use ISO-8859-1.
			assertEquals(controller.configuration.toXml(), saved);
		}
		finally
		{
			StandInFixture.write(StandInFixture.TOPOLOGY, original);
		}

		// No server: the saved event carries an error.
		ApplicationController unreachable = new ApplicationController("127.0.0.99");
		EventLog failed = new EventLog(unreachable);
		unreachable.startLoad(StandInFixture.TOPOLOGY);
		assertEquals("saved 1", failed.last());
	}
}
