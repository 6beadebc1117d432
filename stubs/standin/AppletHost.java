/*
 * STAND-IN, not part of WebProxy: it plays the browser's Java plug-in that hosts the applet. It
 * creates WebProxy with its parameters (MODE, DEVICES_DESCRIPTION read from a device-type list
 * file), a code base and document base of http://<server>/, and a context whose showDocument
 * prints the URL and target it is asked to show; puts the applet in a window, calls init and
 * start, and stop and destroy when the window closes. With a device folder it first starts the
 * stand-in device (DeviceStandIn) on that folder.
 * Start: java standin.AppletHost [MODE [devices.xml [server [device-folder]]]]
 *        (ANIMATION, stubs/device/devices.xml, 127.0.0.1, no device)
 */
package standin;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import com.belsaria.webproxy.WebProxy;

@SuppressWarnings("removal")
public final class AppletHost implements AppletStub, AppletContext
{
	private final Map<String, String> parameters = new HashMap<String, String>();
	private final URL base;
	/** The URLs and targets the applet asked to show, as "url target". */
	public final List<String> shown = Collections.synchronizedList(new ArrayList<String>());
	public WebProxy applet;
	public JFrame frame;

	public AppletHost(String mode, String devicesDescription, String server) throws Exception
	{
		parameters.put("MODE", mode);
		parameters.put("DEVICES_DESCRIPTION", devicesDescription);
		base = new URL("http://" + server + "/");
	}

	public static void main(String[] args) throws Exception
	{
		String mode = args.length > 0 ? args[0] : "ANIMATION";
		File devices = new File(args.length > 1 ? args[1] : "stubs/device/devices.xml");
		String server = args.length > 2 ? args[2] : "127.0.0.1";
		if (args.length > 3)
		{
			new DeviceStandIn(new File(args[3]), server).start();
		}
		String description = new String(Files.readAllBytes(devices.toPath()), StandardCharsets.ISO_8859_1);
		AppletHost host = new AppletHost(mode, description, server);
		host.open(true);
	}

	/** Creates the applet in a window, then calls init and start. */
	public void open(boolean exitOnClose) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			applet = new WebProxy();
			applet.setStub(this);
			frame = new JFrame("WebProxy");
			frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
			frame.getContentPane().add(applet);
			frame.setSize(1000, 700);
			frame.addWindowListener(new WindowAdapter()
			{
				public void windowClosing(WindowEvent e)
				{
					close();
					if (exitOnClose)
						System.exit(0);
				}
			});
		});
		applet.init();
		SwingUtilities.invokeAndWait(() -> {
			frame.setVisible(true);
			applet.start();
		});
	}

	/** Stops and destroys the applet and closes its window. */
	public void close()
	{
		applet.stop();
		applet.destroy();
		frame.dispose();
	}

	// AppletStub
	public boolean isActive() { return true; }
	public URL getDocumentBase() { return base; }
	public URL getCodeBase() { return base; }
	public String getParameter(String name) { return parameters.get(name); }
	public AppletContext getAppletContext() { return this; }
	public void appletResize(int width, int height) { }

	// AppletContext
	public AudioClip getAudioClip(URL url) { return null; }
	public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
	public Applet getApplet(String name) { return null; }
	public Enumeration<Applet> getApplets() { return Collections.enumeration(Collections.<Applet>singletonList(applet)); }
	public void showDocument(URL url) { showDocument(url, "_self"); }
	public void showDocument(URL url, String target)
	{
		System.out.println("showDocument " + url + " " + target);
		shown.add(url + " " + target);
	}
	public void showStatus(String status) { System.out.println("status " + status); }
	public void setStream(String key, InputStream stream) { }
	public InputStream getStream(String key) { return null; }
	public Iterator<String> getStreamKeys() { return Collections.<String>emptyList().iterator(); }
}
