/*
 * Drives the WebProxy applet through AppletHost in a real window, against a fixture device that is
 * started once for the whole class. Each test opens the applet in one mode, and the @After method
 * closes it. The controller is reached by reflection and the views by walking the component tree.
 * Every call on a view runs on the Swing thread through onEdt, which hands results and exceptions
 * back to the test thread. waitFor repeats a check on that thread until the background polling or
 * discovery has finished.
 */
package com.belsaria.webproxy.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.belsaria.webproxy.StandInFixture;
import com.belsaria.webproxy.controller.ApplicationController;
import com.belsaria.webproxy.controller.EthIdentManager;
import com.belsaria.webproxy.model.Device;
import com.belsaria.webproxy.model.SortedDeviceList;

import standin.AppletHost;

/**
 * The screens, through the applet as its host starts it, with the stand-in device on loopback.
 * The views' own methods are called as their Thinlet actions call them.
 */
public class ScreensTest
{
	/**
	 * The following fields are set again by each open, and close sets host to null, so a test that
	 * has already closed is not closed twice.
	 */
	private AppletHost host;
	private ApplicationController controller;
	private ToolBar toolBar;
	private ModelDisplayPanel display;
	private DialogPanel dialogs;

	@BeforeClass
	public static void startDevice() throws Exception
	{
		// The fixture's files and Modbus addresses outlive each test, which is why the save test
		// restores the topology file.
		StandInFixture.start();
	}

	private void open(String mode) throws Exception
	{
		host = new AppletHost(mode, StandInFixture.devicesDescription(), StandInFixture.SERVER);
		// false keeps a closed window from calling System.exit, which would end the test run.
		host.open(false);
		controller = (ApplicationController) field(host.applet, "controller");
		toolBar = find(host.frame, ToolBar.class);
		display = find(host.frame, ModelDisplayPanel.class);
		dialogs = find(host.frame, DialogPanel.class);
	}

	@After
	public void close() throws Exception
	{
		if (host != null)
			onEdt(() -> { host.close(); return null; });
		host = null;
	}

	/**
	 * getDeclaredField looks only at the object's own runtime class, so the field must be declared
	 * there and not in a superclass.
	 */
	private static Object field(Object owner, String name) throws Exception
	{
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/**
	 * Depth-first search in component order that returns the first match, or null when the tree
	 * holds none.
	 */
	private static <T> T find(Container container, Class<T> type)
	{
		for (Component child : container.getComponents())
		{
			if (type.isInstance(child))
				return type.cast(child);
			if (child instanceof Container)
			{
				T found = find((Container) child, type);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	private static <T> T onEdt(Callable<T> call) throws Exception
	{
		// A lambda cannot assign locals, so one-element arrays carry the result and the exception
		// back out. A thrown Error, such as a failed assertion, escapes the catch and comes back
		// through invokeAndWait's InvocationTargetException instead.
		Object[] result = new Object[1];
		Exception[] failure = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				result[0] = call.call();
			}
			catch (Exception e)
			{
				failure[0] = e;
			}
		});
		if (failure[0] != null)
			throw failure[0];
		@SuppressWarnings("unchecked")
		T value = (T) result[0];
		return value;
	}

	private static void waitFor(Callable<Boolean> condition, String what) throws Exception
	{
		// Gives up after 20 s, failing with the message what, and checks the condition every 50 ms
		// on the Swing thread.
		long end = System.currentTimeMillis() + 20000;
		while (!onEdt(condition))
		{
			assertTrue(what, System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	private boolean enabled(ResourcePanel panel, String name)
	{
		// Thinlet looks up the component by its name and reads the property from it.
		return panel.getBoolean(panel.find(name), "enabled");
	}

	private boolean visible(ResourcePanel panel, String name)
	{
		return panel.getBoolean(panel.find(name), "visible");
	}

	private SortedDeviceList shown(int bus) throws Exception
	{
		// The display keeps one list per bus in private fields: bus 0 maps to ethernetDevices and
		// any other bus to serialDevices.
		return (SortedDeviceList) field(display, bus == 0 ? "ethernetDevices" : "serialDevices");
	}

	private Device device(String address) throws Exception
	{
		// Reads the controller's current list at each call; with twins it returns the first one,
		// and it returns null when no device has the address.
		SortedDeviceList devices = controller.getDeviceList();
		for (int i = 0; i < devices.count(); i++)
			if (devices.getDevice(i).getAddress().equals(address))
				return devices.getDevice(i);
		return null;
	}

	/** A mouse press on the drawing, as the canvas passes it on. */
	private void press(int x, int y, int button, int clicks) throws Exception
	{
		onEdt(() -> {
			// Calls mouseClick directly with a MOUSE_PRESSED event and no modifiers, as the canvas
			// listener would.
			display.mouseClick(new MouseEvent(display.canvas, MouseEvent.MOUSE_PRESSED,
					System.currentTimeMillis(), 0, x, y, clicks, false, button));
			return null;
		});
	}

	/** A point of the drawing whose tooltip is the given text. */
	private int[] pointWithTooltip(String tooltip) throws Exception
	{
		return onEdt(() -> {
			// Checks the tooltip on a 4-pixel grid, row by row from the top, and returns the first
			// hit, or null; a shape smaller than the grid step can be missed.
			for (int y = 0; y < display.getHeight(); y += 4)
				for (int x = 0; x < display.getWidth(); x += 4)
					if (tooltip.equals(display.getToolTipText(new MouseEvent(display.canvas,
							MouseEvent.MOUSE_MOVED, 0, 0, x, y, 0, false))))
						return new int[] { x, y };
			return null;
		});
	}

	@Test
	public void startShowsTheTopologyInItsMode() throws Exception
	{
		open("EDITION");
		// The fixture topology has four devices, two on each bus. Save stays off while nothing has
		// changed, and the rate combo is hidden in edition mode.
		assertEquals(4, controller.getDeviceList().count());
		assertEquals(2, shown(0).count());
		assertEquals(2, shown(1).count());
		assertFalse(enabled(toolBar, "editSave"));
		assertTrue(enabled(toolBar, "editAnimate"));
		assertFalse(visible(toolBar, "editComboRate"));
		close();

		open("ANIMATION");
		// Animation mode creates the polling timer at start, with the default rate of 1 min.
		assertNotNull(field(controller, "timer"));
		assertTrue(visible(toolBar, "editComboRate"));
		assertEquals("1 min", toolBar.getString(toolBar.find("editComboRate"), "text"));
		assertTrue(enabled(toolBar, "editMode"));
		assertFalse(visible(toolBar, "editAnimate"));
	}

	@Test
	public void editAddCopyAndPaste() throws Exception
	{
		open("EDITION");
		// Adding a device inserts one with the unset address "..." and opens its editor. Save and
		// animate stay disabled while it is being edited.
		onEdt(() -> { toolBar.addEthernet(); return null; });
		Device fresh = device("...");
		assertNotNull(fresh);
		assertTrue(display.editIndex >= 0);
		assertFalse(enabled(toolBar, "editSave"));
		assertFalse(enabled(toolBar, "editAnimate"));

		// A valid address, committed by a click beside the devices.
		onEdt(() -> {
			display.ipOctet0Field.setText("127");
			display.ipOctet1Field.setText("0");
			display.ipOctet2Field.setText("0");
			display.ipOctet3Field.setText("9");
			return null;
		});
		// A press at (2, 2) falls beside the devices, which commits the typed address and closes
		// the editor.
		press(2, 2, MouseEvent.BUTTON1, 1);
		assertEquals(-1, display.editIndex);
		Device added = device("127.0.0.9");
		assertNotNull(added);
		assertTrue(enabled(toolBar, "editSave"));

		// Select it, copy, paste: the same address twice.
		assertFalse(display.getBoolean(display.find("paste"), "enabled"));
		onEdt(() -> { controller.selectDevice(added); toolBar.copy(); return null; });
		assertTrue(enabled(toolBar, "paste"));
		// After a copy, paste is enabled in both the toolbar and the display's own menu.
		assertTrue(display.getBoolean(display.find("paste"), "enabled"));
		onEdt(() -> { toolBar.paste(); return null; });
		// The pasted device sits right after the original, shares its address and gets sequence 1.
		assertEquals(1, controller.getDeviceList().getDevice(controller.getDeviceList().indexOf(added) + 1).getSequence());
		// The Ethernet view now holds the two topology devices plus the added device and its copy.
		assertEquals(2, shown(0).count() - 2);
		assertFalse(enabled(toolBar, "editSave"));
	}

	@Test
	public void savePasswordFirstThenWrite() throws Exception
	{
		// The test writes the fixture's topology file, so the original text is restored in
		// finally.
		String original = StandInFixture.read(StandInFixture.TOPOLOGY);
		try
		{
			open("EDITION");
			// Removing the serial device at address 7 changes the topology, which enables save.
			onEdt(() -> { controller.removeDevice(device("7")); return null; });
			assertTrue(enabled(toolBar, "editSave"));
			onEdt(() -> { toolBar.saveConfig(); return null; });
			assertTrue(visible(dialogs, "SaveDialog"));
			Object password = dialogs.find("password");

			// A wrong password shows the InvalidPassword message and leaves the file untouched.
			onEdt(() -> { dialogs.setString(password, "text", "wrong"); dialogs.execWriteData(password); return null; });
			assertTrue(visible(dialogs, "MessageDialog"));
			assertEquals(ResourcePanel.getString("InvalidPassword"),
					dialogs.getString(dialogs.find("messageBody"), "text"));
			assertEquals(original, StandInFixture.read(StandInFixture.TOPOLOGY));

			onEdt(() -> {
				dialogs.closeMessageDialog();
				// The accepted password closes the dialog, writes the file without device 7 and
				// shows ConfigurationSaved in the status bar.
				dialogs.setString(password, "text", "webproxy");
				dialogs.execWriteData(password);
				return null;
			});
			assertFalse(visible(dialogs, "SaveDialog"));
			String saved = StandInFixture.read(StandInFixture.TOPOLOGY);
			assertFalse(saved.contains("<ADDRESS>7</ADDRESS>"));
			ProgressBarView status = find(host.frame, ProgressBarView.class);
			assertEquals(ResourcePanel.getString("ConfigurationSaved"),
					status.getString(status.find("configLabel"), "text"));

			// The next save asks for nothing.
			onEdt(() -> { controller.removeDevice(device("3")); toolBar.saveConfig(); return null; });
			assertFalse(visible(dialogs, "SaveDialog"));
			assertFalse(StandInFixture.read(StandInFixture.TOPOLOGY).contains("<ADDRESS>3</ADDRESS>"));
		}
		finally
		{
			StandInFixture.write(StandInFixture.TOPOLOGY, original);
		}
	}

	private void setField(String name, String text)
	{
		// Setting the text does not run validation by itself, so checkFields is called as typing
		// would call it. An invalid value is cleared, as the value 300 shows.
		dialogs.setString(dialogs.find(name), "text", text);
		dialogs.checkFields();
	}

	@Test
	public void discoveryByRangeAndFull() throws Exception
	{
		open("EDITION");
		onEdt(() -> { toolBar.incrimentalDescover(); return null; });
		assertTrue(visible(dialogs, "DiscoveryDialog"));
		// 300 is outside the octet range, so the field is emptied and StartDS stays off.
		onEdt(() -> { setField("AddrIpMin11", "300"); return null; });
		assertEquals("", dialogs.getString(dialogs.find("AddrIpMin11"), "text"));
		assertFalse(enabled(dialogs, "StartDS"));
		onEdt(() -> {
			String[] min = { "127", "0", "0", "1" };
			String[] max = { "127", "0", "0", "5" };
			for (int i = 0; i < 4; i++)
			{
				setField("AddrIpMin1" + (i + 1), min[i]);
				// StartDS stays off until all eight octet fields hold valid values, so it is
				// checked after each of the first three minimum fields.
				if (i < 3)
					assertFalse(enabled(dialogs, "StartDS"));
				setField("AddrIpMax1" + (i + 1), max[i]);
			}
			return null;
		});
		assertTrue(enabled(dialogs, "StartDS"));
		onEdt(() -> { dialogs.discover(); return null; });
		// state 0 means idle and state 1 means a discovery is running; it is read on the Swing
		// thread.
		waitFor(() -> toolBar.state == 0, "the discovery ends");
		assertNotNull(device("127.0.0.3"));
		assertEquals(5, controller.getDeviceList().count());
		assertEquals(3, shown(0).count());

		// Full discovery: the server's network in place of the topology.
		onEdt(() -> { toolBar.fullDescover(); return null; });
		// Full discovery fills the range out to the server network's last host, octet 254.
		assertEquals("254", dialogs.getString(dialogs.find("AddrIpMax14"), "text"));
		onEdt(() -> { dialogs.discover(); return null; });
		waitFor(() -> toolBar.state == 0, "the full discovery ends");
		// The result replaces the topology: the two addresses that answer remain, and no serial
		// device is left.
		assertEquals(2, controller.getDeviceList().count());
		assertNotNull(device("127.0.0.2"));
		assertNotNull(device("127.0.0.3"));
		assertEquals(0, shown(1).count());

		// Pressed again, it stops.
		onEdt(() -> { toolBar.fullDescover(); dialogs.discover(); return null; });
		// A discovery started by discover is still running, and pressing fullDescover again stops
		// it.
		assertEquals(1, toolBar.state);
		onEdt(() -> { toolBar.fullDescover(); return null; });
		waitFor(() -> toolBar.state == 0, "the discovery stops");
	}

	@Test
	public void animationRateAndWebPage() throws Exception
	{
		open("ANIMATION");
		Object combo = toolBar.find("editComboRate");
		// Index 0 is the fastest rate, 5 s, so each device is polled well within waitFor's 20 s.
		onEdt(() -> { toolBar.setComboRate(0, combo); return null; });
		assertEquals("5 s", toolBar.getString(combo, "text"));
		// Each device is looked up again at each check, until every one of the four shows the
		// status code that polling gives it.
		waitFor(() -> device("127.0.0.4").getStatus() == 2 && device("7").getStatus() == 2
				&& device("127.0.0.2").getStatus() == 1 && device("3").getStatus() == 1,
				"each device polled");

		// The web page of an answering device.
		int[] point = pointWithTooltip("IO-ETH16 1.1");
		assertNotNull(point);
		press(point[0], point[1], MouseEvent.BUTTON1, 1);
		// A click on an answering device asks the host to show its own address in a new window
		// (_blank).
		assertEquals("[http://127.0.0.2 _blank]", host.shown.toString());

		onEdt(() -> { toolBar.stopAnimation(); return null; });
		// Stopping the animation sets the state back to idle, disables the mode button and sets
		// the device statuses back to 0.
		assertEquals(0, toolBar.state);
		assertFalse(enabled(toolBar, "editMode"));
		assertEquals(0, device("127.0.0.2").getStatus());
	}

	@Test
	public void destroyStopsPollingAndClosesConnections() throws Exception
	{
		open("ANIMATION");
		onEdt(() -> { toolBar.setComboRate(0, toolBar.find("editComboRate")); return null; });
		waitFor(() -> device("3").getStatus() == 1, "the serial device polled");
		// Destroying the applet drops the timer, leaves the toolbar idle and clears both
		// connection fields of the EthIdentManager singleton.
		close();
		assertEquals(null, field(controller, "timer"));
		assertEquals(0, toolBar.state);
		EthIdentManager manager = EthIdentManager.getInstance();
		assertEquals(null, field(manager, "ethIdent"));
		assertEquals(null, field(manager, "modbusClient"));
	}
}
