package com.belsaria.modbus;

/**
 *  Modbus/TCP device class
 *
 *
 */
public final class TcpDevice 
	extends ModbusDevice
{

	/**
	 *  Constructor
	 */
	public TcpDevice() {
		super(1024);
	}

	/**
	 *  Returns the port number
	 *
	 *@return    the port number
	 */
	protected final int getPort() {
		return 502;
	}

	/**
	 *  Creates connection for this device
	 *
	 *@return    the connection
	 */
	protected final TcpConnection createConnection() {
		return new TcpConnection(host, port);
	}
}
