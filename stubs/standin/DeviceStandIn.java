/*
 * STAND-IN, not part of WebProxy: it plays the Modbus gateway that serves the applet, and the
 * Modbus/TCP devices of its network, on loopback addresses.
 * - its files: a folder, over FTP (<server>:21, anonymous, read and write, Apache FtpServer) and
 *   over HTTP (<server>:80, read only);
 * - Modbus/TCP Read Device Identification (function 0x2B, MEI type 0x0E) on port 502 of each
 *   address of the folder's identities.txt ("address unit-id product-code revision [vendor]" a
 *   line). The server lists its serial devices there (unit id = serial address). A unit id not
 *   listed on a listed address gets exception 0x0B, another function exception 0x01.
 * Start: java standin.DeviceStandIn [folder [server-address]] (stubs/device, 127.0.0.1).
 */
package standin;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.ftpserver.ConnectionConfigFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import com.sun.net.httpserver.HttpServer;

public final class DeviceStandIn
{
	private final File folder;
	private final String server;
	private FtpServer ftp;
	private HttpServer http;
	private final List<ServerSocket> modbus = Collections.synchronizedList(new ArrayList<ServerSocket>());
	/** address, then unit id, to {product code, revision, vendor}. */
	private final Map<String, Map<Integer, String[]>> identities = new LinkedHashMap<String, Map<Integer, String[]>>();

	public DeviceStandIn(File folder, String server)
	{
		this.folder = folder.getAbsoluteFile();
		this.server = server;
	}

	public static void main(String[] args) throws Exception
	{
		DeviceStandIn device = new DeviceStandIn(new File(args.length > 0 ? args[0] : "stubs/device"),
				args.length > 1 ? args[1] : "127.0.0.1");
		device.start();
		System.out.println("stand-in device on " + device.server + ": FTP 21, HTTP 80, Modbus 502 on "
				+ device.identities.keySet());
	}

	public void start() throws Exception
	{
		readIdentities();
		startFtp();
		startHttp();
		for (String address : identities.keySet())
		{
			ServerSocket socket = new ServerSocket();
			socket.setReuseAddress(true);
			socket.bind(new InetSocketAddress(InetAddress.getByName(address), 502));
			modbus.add(socket);
			Thread acceptor = new Thread(() -> accept(socket), "modbus " + address);
			acceptor.setDaemon(true);
			acceptor.start();
		}
	}

	public void stop()
	{
		ftp.stop();
		http.stop(0);
		synchronized (modbus)
		{
			for (ServerSocket socket : modbus)
			{
				try
				{
					socket.close();
				}
				catch (IOException e)
				{
				}
			}
		}
	}

	private void readIdentities() throws IOException
	{
		for (String line : Files.readAllLines(new File(folder, "identities.txt").toPath()))
		{
			String[] fields = line.trim().split("\\s+", 5);
			if (line.trim().isEmpty() || line.trim().startsWith("#"))
				continue;
			identities.computeIfAbsent(fields[0], a -> new LinkedHashMap<Integer, String[]>())
					.put(Integer.valueOf(fields[1]), new String[] { fields[2], fields[3],
							fields.length > 4 ? fields[4] : "" });
		}
	}

	private void startFtp() throws Exception
	{
		PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
		UserManager manager = users.createUserManager();
		BaseUser anonymous = new BaseUser();
		anonymous.setName("anonymous");
		anonymous.setHomeDirectory(folder.getPath());
		List<Authority> authorities = new ArrayList<Authority>();
		authorities.add(new WritePermission());
		anonymous.setAuthorities(authorities);
		manager.save(anonymous);

		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress(server);
		listener.setPort(21);
		factory.addListener("default", listener.createListener());
		ConnectionConfigFactory connections = new ConnectionConfigFactory();
		connections.setAnonymousLoginEnabled(true);
		factory.setConnectionConfig(connections.createConnectionConfig());
		factory.setUserManager(manager);
		ftp = factory.createServer();
		ftp.start();
	}

	private void startHttp() throws IOException
	{
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(server), 80), 0);
		http.createContext("/", exchange -> {
			File file = new File(folder, exchange.getRequestURI().getPath());
			boolean inside = file.getCanonicalPath().startsWith(folder.getCanonicalPath());
			byte[] body = inside && file.isFile() ? Files.readAllBytes(file.toPath())
					: "not found".getBytes(StandardCharsets.US_ASCII);
			exchange.sendResponseHeaders(inside && file.isFile() ? 200 : 404, body.length);
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(body);
			}
		});
		http.start();
	}

	private void accept(ServerSocket socket)
	{
		String address = socket.getInetAddress().getHostAddress();
		while (!socket.isClosed())
		{
			try
			{
				Socket client = socket.accept();
				Thread session = new Thread(() -> serve(client, identities.get(address)), "modbus session");
				session.setDaemon(true);
				session.start();
			}
			catch (IOException e)
			{
				return;
			}
		}
	}

	/** Answers the Modbus/TCP requests of one connection until the client closes it. */
	private void serve(Socket client, Map<Integer, String[]> units)
	{
		try (Socket open = client)
		{
			DataInputStream in = new DataInputStream(client.getInputStream());
			OutputStream out = client.getOutputStream();
			byte[] header = new byte[7];
			while (true)
			{
				in.readFully(header);
				int length = ((header[4] & 0xFF) << 8) | (header[5] & 0xFF);
				byte[] pdu = new byte[length - 1];
				in.readFully(pdu);
				byte[] answer = answer(pdu, units.get(header[6] & 0xFF));
				byte[] frame = new byte[7 + answer.length];
				System.arraycopy(header, 0, frame, 0, 4);
				frame[4] = (byte) ((answer.length + 1) >> 8);
				frame[5] = (byte) (answer.length + 1);
				frame[6] = header[6];
				System.arraycopy(answer, 0, frame, 7, answer.length);
				out.write(frame);
				out.flush();
			}
		}
		catch (IOException e)
		{
			// The client closed the connection.
		}
	}

	private static byte[] answer(byte[] pdu, String[] identity)
	{
		int function = pdu[0] & 0xFF;
		if (function != 0x2B || pdu.length < 4 || pdu[1] != 0x0E)
		{
			return new byte[] { (byte) (function | 0x80), 0x01 };
		}
		if (identity == null)
		{
			return new byte[] { (byte) 0xAB, 0x0B };
		}
		// Basic identification: objects 0 vendor, 1 product code, 2 revision, from the one asked.
		int first = (pdu[3] >= 0 && pdu[3] <= 2) ? pdu[3] : 0;
		String[] objects = { identity[2], identity[0], identity[1] };
		java.io.ByteArrayOutputStream response = new java.io.ByteArrayOutputStream();
		response.write(0x2B);
		response.write(0x0E);
		// The ReadDevId code is only echoed back, and every request gets the objects from the one
		// asked for up to 2. A device that follows the Modbus specification answers individual
		// access (code 04) with just the asked object, and with exception 02 for an unknown
		// object.
		response.write(pdu[2]);
		// Conformity level 01 is sent for every request, with more-follows and next-object id set
		// to 0, so a reply is never split over several requests as the specification allows.
		response.write(0x01);
		response.write(0x00);
		response.write(0x00);
		response.write(3 - first);
		for (int id = first; id < 3; id++)
		{
			byte[] value = objects[id].getBytes(StandardCharsets.US_ASCII);
			response.write(id);
			response.write(value.length);
			response.write(value, 0, value.length);
		}
		return response.toByteArray();
	}
}
