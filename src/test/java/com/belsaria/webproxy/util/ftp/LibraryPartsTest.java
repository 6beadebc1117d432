/*
 * Tests two pieces on their own: TimeoutSocketFactory, which opens a TCP socket within a timeout,
 * and CompositeController, which runs several ServiceBase children as one service. The socket
 * tests use a local server socket on a free port. The composite test counts the events that reach
 * one listener.
 */
package com.belsaria.webproxy.util.ftp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.belsaria.webproxy.controller.CompositeController;
import com.belsaria.webproxy.controller.ControllerListener;
import com.belsaria.webproxy.controller.PollableDevice;
import com.belsaria.webproxy.controller.ServiceBase;
import com.belsaria.webproxy.model.Device;

/**
 * The library parts that no job calls yet.
 */
public class LibraryPartsTest
{
	@Test
	public void aSocketIsOpenedWithinTheTimeout() throws Exception
	{
		// Port 0 lets the system pick a free port, and the listening socket's backlog accepts the
		// connection with no accept call.
		try (ServerSocket server = new ServerSocket(0))
		{
			Socket socket = new TimeoutSocketFactory("127.0.0.1", server.getLocalPort()).connect(5000);
			assertTrue(socket.isConnected());
			socket.close();
		}
	}

	@Test
	public void aClosedPortGivesItsIOException() throws Exception
	{
		int port;
		// The port is taken from a server socket that is closed straight away, so nothing listens
		// on it when the connect runs.
		try (ServerSocket server = new ServerSocket(0))
		{
			port = server.getLocalPort();
		}
		try
		{
			new TimeoutSocketFactory("127.0.0.1", port).connect(5000);
			fail("connected to a closed port");
		}
		catch (IOException e)
		{
			// A refused connection must surface as ConnectException, not as a timeout or a wrapped
			// exception.
			assertTrue(e instanceof java.net.ConnectException);
		}
	}

	/** A service that reports its own start and stop at once. */
	static final class Child extends ServiceBase
	{
		/**
		 * Each child reports its start and stop at once through the listeners field it inherits
		 * from ServiceBase, and it never reads its contexts.
		 */
		public void start(PollableDevice[] contexts)
		{
			listeners.notifyStart();
		}

		public void stop()
		{
			listeners.notifyStop();
		}
	}

	@Test
	public void twoChildrenStartAndStopAsOne()
	{
		final List<String> events = new ArrayList<String>();
		CompositeController composite = new CompositeController(new ServiceBase[] { new Child(),
				new Child() });
		composite.addListener(new ControllerListener()
		{
			public void onStart() { events.add("start"); }
			public void onStop() { events.add("stop"); }
			public void onDeviceAdded(Device device) { events.add("added"); }
			public void onDeviceRemoved(Device device) { events.add("removed"); }
		});
		// Both children announce a start, yet the listener sees a single start, and a single stop
		// after stop.
		composite.start(new PollableDevice[] { null, null });
		assertEquals("[start]", events.toString());
		composite.stop();
		assertEquals("[start, stop]", events.toString());
	}
}
