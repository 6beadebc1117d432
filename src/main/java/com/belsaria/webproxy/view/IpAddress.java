package com.belsaria.webproxy.view;

/**
 * IP address
 */
public final class IpAddress extends ObservableText
{
	/**
	 * Octets composing the address
	 */
	protected String[] octets;

	/**
	 * Constructor
	 * @param address
	 */
	public IpAddress(String address)
	{
		// Retrieve the 4 octets
		octets = parseOctets(address);
	}

	public final String getText()
	{
		
		String address = octets[0] + "."
			           + octets[1] + "."
			           + octets[2] + "."
			           + octets[3];
		return address;
	}

	/**
	 * Change an octet
	 * @param newValue new string for the octet
	 * @param index octet index. 0 is for the left-most octet.
	 */
	public final void setOctet(String newValue, int index)
	{
		octets[index] = newValue;
		notifyListeners();
	}

	/**
	 * Change the address
	 * @param address
	 */
	public final void setAddress(String address)
	{
		octets = parseOctets(address);
	}

	/**
	 * Parse the octets composing the IP address
	 * @param address address to deconstruct
	 * @return an array containing the octets 
	 */
	private static String[] parseOctets(String address)
	{
		String[] octets = new String[4];
		octets[0] = address.substring(0, address.indexOf('.'));
		address = address.substring(address.indexOf('.') + 1, address.length());
		octets[1] = address.substring(0, address.indexOf('.'));
		address = address.substring(address.indexOf('.') + 1, address.length());
		octets[2] = address.substring(0, address.indexOf('.'));
		address = address.substring(address.indexOf('.') + 1, address.length());
		octets[3] = address;
		return octets;
	}
}
