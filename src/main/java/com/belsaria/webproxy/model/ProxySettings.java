package com.belsaria.webproxy.model;

/**
* Settings of one proxy entry, used to build the web URL of a device.
*/
public final class ProxySettings {
	// Settings name: an address, or a prefix followed by '*'
	protected String name;
	// Display label
	protected String label;
	// "true" to build direct URLs for Modbus/TCP devices
	protected String enabled;
	// Proxy web page path, or "false" for none
	protected String webPath;
	
	/**
	 * pDeviceCount is accepted but not stored.
	 */
	public ProxySettings(String pName, String pLabel, String pDeviceCount, String pEnabled, String pWebPath) {
		name = pName;
		label = pLabel;
		enabled = pEnabled;
		webPath = pWebPath;
	}
	
	public final String getName() {
		return name; 
	}
		
	public final String getLabel() {
		return label; 
	}
	
	/**
	 * Returns null when no URL applies. enabled and webPath must not be null for the branch that
	 * reads them.
	 */
	public final String buildUrl(Device device, String serverName) {
		String url = null;

		// bus type 0: Modbus/TCP
		if (device.getBusType() == 0 && enabled.equals("true")) {
			url = ProxySettings.toHttpUrl(device.getAddress());
		}
		// bus type 1: Modbus/RTU
		if (device.getBusType() == 1 && device.getUnitId() != -1) {
			// For RTU the address is passed as the UnitId query value through the server's
			// /webproxy/ path.
			if (!webPath.equals("false")) {
				url = new StringBuffer("http://")
	            		.append(serverName).append("/webproxy/").append(webPath).append("/index.htm?UnitId=").append(device.getAddress()).toString();
			}
		}
		return url;
	}
		
	public static String toHttpUrl(String ip) {
		return	new StringBuffer("http://")
		.append(ip).toString();
	}
	
}
