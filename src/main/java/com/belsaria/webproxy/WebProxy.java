package com.belsaria.webproxy;

import com.belsaria.webproxy.controller.ApplicationController;
import com.belsaria.webproxy.controller.EthIdentManager;
import com.belsaria.webproxy.model.WebProxyConstants;
import com.belsaria.webproxy.view.DialogPanel;
import com.belsaria.webproxy.view.ModelDisplayPanel;
import com.belsaria.webproxy.view.ProgressBarView;
import com.belsaria.webproxy.view.ToolBar;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.swing.JApplet;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 *  Top level applet class of the web proxy
 */
public class WebProxy extends JApplet
{

	/**
	 *  Application controller
	 */
	private ApplicationController controller;

	/**
	 *  Model display top level panel
	 */
	private ModelDisplayPanel modelPanel;
	
	/**
	 * Toolbar panel
	 */
	private ToolBar toolBar;

	/**
	 * Status panel
	 */
	private ProgressBarView statusPanel;

	/**
	 * The path of the topology file on the device.
	 */
	private String topologyPath;
	
	/**
	 * The description of the devices composing the topology shown by the proxy. 
	 */
	private String devicesDescription;

	/**
	 *  Initializes the applet
	 */
	public void init()
	{
		String mode;
		short i;

        topologyPath = "/FLASH1/TOPOLOGY.XML";
        devicesDescription = this.getParameter("DEVICES_DESCRIPTION");
		
		// Get mode parameter
		mode = this.getParameter("MODE");
		
		// Set the initial mode of the Proxy
		short initialMode = 2;
		if(mode != null)
		{
			for(i = 0; i < WebProxyConstants.featureNames.length; i++)
			{ 
				if(mode.equals(WebProxyConstants.featureNames[i]))
				{
					initialMode = i;
				}
			}
		}
		
		// Get the server address
		String hostName = this.getCodeBase().getHost();
		String serverAddress = "192.168.2.151";
		
		// Resolve the local address if it is a host name
		if(hostName != null && !hostName.equals(""))
		{
				try
				{
					serverAddress = InetAddress.getByName(hostName).getHostAddress();
				}
				catch(UnknownHostException e)
				{}
		}
		
		// Create the view controller
		controller = new ApplicationController(serverAddress);
		
        // Create a layered pane and panels to host views
		JLayeredPane globalPane = new JLayeredPane();
        DialogPanel messagePanel = new DialogPanel(globalPane, controller);

        JLayeredPane displayPane = new JLayeredPane();
        modelPanel = new ModelDisplayPanel(controller, initialMode, null, displayPane, messagePanel, this);

        // Set scrollable
		JScrollPane scrollPane = new JScrollPane(displayPane);
		modelPanel.setScrollPane(scrollPane);

		// Create the central panel and add the views
		JPanel centralPanel = new JPanel(new GridLayout(1,1));
		centralPanel.add(scrollPane);

		// Create status panel
		statusPanel = new ProgressBarView(controller, initialMode);		
		
		// Create the toolbar
		toolBar = new ToolBar(controller, initialMode, messagePanel);

		// Add the layered pane to the content pane
		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().setLayout(new GridLayout(1,1));
		this.getContentPane().add(globalPane);

		// Create a panel with border layout and add the sub-panels
		JPanel layoutPanel = new JPanel(new BorderLayout());
		layoutPanel.setBounds(0, 0, 500, 500);
        messagePanel.setBounds(0, 0, 500, 500);
		layoutPanel.add(toolBar, BorderLayout.NORTH);
		layoutPanel.add(centralPanel, BorderLayout.CENTER);
		layoutPanel.add(statusPanel, BorderLayout.SOUTH);

        // Add component listener to global pane to react on resize
        globalPane.addComponentListener(new ComponentListener()
		{
			public void componentHidden(ComponentEvent e)
			{}
			public void componentMoved(ComponentEvent e)
			{}
			
			public void componentResized(ComponentEvent e)
			{ 
				layoutPanel.setBounds(0, 0, e.getComponent().getWidth(), e.getComponent().getHeight());
                messagePanel.setBounds(0, 0, e.getComponent().getWidth(), e.getComponent().getHeight());
				layoutPanel.doLayout();
                messagePanel.doLayout();
				centralPanel.doLayout();
				layoutPanel.repaint();
                messagePanel.repaint();
				centralPanel.repaint();
				globalPane.repaint();
			}

			public void componentShown(ComponentEvent e)
			{}
        });

        // Add the layout to the layered pane
		globalPane.add(layoutPanel,JLayeredPane.DEFAULT_LAYER, 1);
        globalPane.add(messagePanel,JLayeredPane.DEFAULT_LAYER, 2);
		
		
		// Start the proxy when both topology path and devices description are given
		if((topologyPath != null) && (devicesDescription != null))
		{
			// read the topology description
			controller.startProxy(topologyPath, devicesDescription);

			// Start the activity of the initial mode, as the toolbar does
			if (initialMode == 2)
			{
				toolBar.startAnimation();
			}
			else if (initialMode == 1)
			{
				messagePanel.full();
				messagePanel.discover();
			}
		}
	}

	/**
	 *  Starts the applet
	 */
    public void start()
	{}

	/**
	 *  Stops the applet
	 */
	public void stop()
	{}

	/**
	 *  Destroys the applet
	 */
	public void destroy()
	{
		controller.stopPolling();
		controller.stopService();
		// closing Modbus Client & EthIdent instances
		EthIdentManager.getInstance().closeModbusClient();
		EthIdentManager.getInstance().closeEthIdent();
	}
}
