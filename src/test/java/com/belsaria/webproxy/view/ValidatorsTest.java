/*
 * Feeds sample text to the address-field validators and checks what each one accepts. The checks
 * cover the IP check that rejects the server address, the serial-address and octet range checks,
 * and the uniqueness check, which allows a device to keep its own name while it is being edited.
 */
package com.belsaria.webproxy.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.belsaria.webproxy.model.Device;
import com.belsaria.webproxy.model.SortedDeviceList;

/**
 * The checks of the address fields.
 */
public class ValidatorsTest
{
	@Test
	public void ipAddressesNeedFourOctetsAndNotTheServer()
	{
		IpRangeValidator validator = new IpRangeValidator("10.0.0.1");
		assertTrue(validator.validate("10.0.0.2"));
		// The server's own address, an octet of 256 and an empty octet are each rejected.
		assertFalse(validator.validate("10.0.0.1"));
		assertFalse(validator.validate("10.0.256.2"));
		assertFalse(validator.validate("10..0.2"));
	}

	@Test
	public void serialAddressesAndOctetsStayInRange()
	{
		MaxLengthValidator serial = new MaxLengthValidator();
		// The serial address must be a number from the accepted range up to 255, and "a" fails as
		// a non-number.
		assertTrue(serial.validate("255"));
		assertFalse(serial.validate("256"));
		assertFalse(serial.validate("a"));

		IntRangeValidator octet = new IntRangeValidator(1, 254);
		// An empty field passes, and "08" fails for its leading zero even though 8 is within 1 to
		// 254.
		assertTrue(octet.validate(""));
		assertTrue(octet.validate("254"));
		assertFalse(octet.validate("0"));
		assertFalse(octet.validate("08"));
	}

	@Test
	public void aNameIsUniqueUnlessItIsTheEditedOne()
	{
		SortedDeviceList devices = new SortedDeviceList();
		devices.addDevice(new Device((short) 1, "4", ""));
		UniqueNameValidator validator = new UniqueNameValidator("10.0.0.1");
		// With "4" as the edited name, the device's own address passes and so does the unused "5".
		// The server address fails. Once "5" is the edited name, "4" clashes with the listed
		// device.
		validator.configure(devices, "4", true);
		assertTrue(validator.validate("4"));
		assertTrue(validator.validate("5"));
		assertFalse(validator.validate("10.0.0.1"));
		validator.configure(devices, "5", true);
		assertFalse(validator.validate("4"));
	}
}
