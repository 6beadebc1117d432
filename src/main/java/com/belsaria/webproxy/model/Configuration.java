/*
 * Keeps a sorted device list and a title, finds devices by address and bus type with a linear
 * scan, and writes the devices as XML wrapped in CONFIG and DEVICES elements.
 */
package com.belsaria.webproxy.model;

/**
* Holds the configured devices and a title, and serializes the devices as XML.
*/
public final class Configuration {
	protected SortedDeviceList devices;
	protected String title;
	
	public Configuration() {
		devices = new SortedDeviceList();
		title = "";
	}
	
	public final SortedDeviceList getDevices() {
		return devices;
	}
	
	/**
	 * Returns the first device in list order whose address and bus type both match, or null if
	 * none does. Sequence is ignored, so among several devices sharing that address and bus type
	 * the one with the lowest index wins.
	 */
	public final Device findDevice(String address, short busType) {
		Device item;
		int count = devices.count();
		for (int i = 0; i < count; i++) {
			item = devices.getDevice(i);
			if (item.getAddress().equals(address) && item.getBusType() == busType)
				return item;
		}
		return null;
	}
	
	public final boolean containsDevice(Device device) {
		Device item;
		int count = devices.count();
		for (int i = 0; i < count; i++) {
			item = devices.getDevice(i);
			if (item.getAddress().equals(device.getAddress()) && item.getBusType() == device.getBusType())
				return true;
		}
		return false;
	}
	
	public final void setTitle(String pTitle) {
		title = pTitle;
	}
	
	public final String getTitle() {
		return title;
	}
	
	public final String toXml() {
		StringBuffer xml = new StringBuffer();
		xml.append("<CONFIG>\n");
		
		xml.append("<DEVICES>\n");
		int count = devices.count();
		for (int i = 0; i < count; i++)
			xml.append(devices.getDevice(i).toXml());
		xml.append("</DEVICES>\n");
		
		xml.append("</CONFIG>\n");
		return xml.toString();
	}
	
}
