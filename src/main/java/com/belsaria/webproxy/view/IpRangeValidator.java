package com.belsaria.webproxy.view;

/**
 * Range validator for IP addresses as used for the device trees
 * editor.
 */
public final class IpRangeValidator extends RangeValidator
{
	/**
	 * Specified value that is not valid
	 */
	protected String excluded;

	/**
	 * Constructor
	 */
	public IpRangeValidator(String excluded)
	{
		this.excluded = excluded;
	}

	/**
	 * Returnes if the output is valid.
	 */
	@Override
  public final boolean validate(String ip)
	{
		if (ip.equals(excluded))
			return false;
		else
		{
			String[] octets = splitOctets(ip);
			for (int i = 0; i < octets.length; i++)
			{
				if (!RangeValidator.withinRange(octets[i], 0, 255))
					return false;
			}
		}
		return true;
	}

	/**
	 * Parse the octets composing the IP address
	 * @param address address to deconstruct
	 * @return an array containing the octets 
	 */
	private static String[] splitOctets(String address)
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
