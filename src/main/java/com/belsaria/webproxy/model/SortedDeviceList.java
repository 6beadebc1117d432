/*
 * Keeps devices in ascending Device.compareTo order and renumbers sequences after every change, so
 * each run of consecutive equal addresses counts 0, 1, 2. Lookups and removals go through Vector,
 * which matches entries by Device.equals on address, bus type and sequence.
 */
package com.belsaria.webproxy.model;

import java.util.Vector;

public final class SortedDeviceList implements DeviceCollection {
	protected Vector devices = new Vector();

	// public

	public final Vector getDevicesByBusType(short busType) {
		Vector result = new Vector();
		
		int count = count();
		for (int i = 0; i < count; i++) {
			if (getDevice(i).getBusType() == busType) {
				result.add(getDevice(i));
			}
		}
		return result;
	}
	
	public final void addDevice(Device device) {
		int i, count;

		// Sequence 999 outranks the existing same-address sequences in the sort key, so the new
		// device lands after them; renumber then replaces this placeholder.
		device.setSequence(999);
		

		if ((count = count()) == 0) {
			devices.add(device);
			renumber();
			return;
		}
		if ( count == 1) {
			if (device.compareTo(getDevice(0)) >= 0) {
				devices.add(device);
				renumber();
				return;
			}
			devices.insertElementAt(device, 0);
			renumber();
			return;
			
		}
		for (i = 0; i < count; i++) {
			if (device.compareTo(getDevice(i)) < 0) {
				devices.insertElementAt(device, i);
				renumber();
				return;
			}
		}
		devices.add(device);
		renumber();
		return;
	}

	private void renumber() {
		int count, i;

		if ((count = count()) > 0)
			getDevice(0).setSequence(0);
		for (i = 1; i < count; i++) {
			if (this.getDevice(i).getAddress().equals(this.getDevice(i-1).getAddress())) {
				getDevice(i).setSequence((int) (getDevice(i-1).getSequence()+1));
			}
			else {
				getDevice(i).setSequence((int) 0);
			}
		}
	}

	/**
	 * If the address is unchanged, the new device takes the old slot and sequence. A device not in
	 * the list gives index -1, and insertElementAt then throws. Otherwise the old device is
	 * removed and the new one is re-inserted in sorted position by addDevice.
	 */
	public final void replaceDevice(Device device, Device newDevice) {
		int i;

		if (device.getAddress().equals(newDevice.getAddress())) {
			newDevice.setSequence(device.getSequence()); 
			i = indexOf(device);
			devices.remove(device);
			devices.insertElementAt(newDevice, i);
			renumber();
			return;
		}
		devices.remove(device);
		addDevice(newDevice);

	}

	public final int indexOf(Device device) {
		return devices.indexOf(device);
	}
	
	public final int count() {
		return devices.size();
	}
	
	public final Device getDevice(int i) {
		return((Device)devices.get(i));
	}

	public final void removeDevice(Device device) {
		devices.remove(device);
		renumber();
	}
	
	public final Device removeDeviceAt(int index) {
		Device device;
		
		device = (Device)devices.remove(index);
		renumber();
		return device;
	}
	
}
