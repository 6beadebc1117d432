package com.belsaria.common;

/**
 *  Raw packet data
 *
 *
 */
public final class Packet
{


	/**
	 *  The data
	 */
	public byte[] data;

	/**
	 *  the length
	 */
	public int length;

	/**
	 *  The transaction Id in case of Modbus/TCP
	 */
	public int transactionId;

	/**
	 *  Constructor
	 *
	 *@param  dataSize  size of allocated data buffer
	 */
	public Packet(int dataSize)
	{
		data = new byte[dataSize];
		length = 0;
		transactionId = 0;
	}

}
