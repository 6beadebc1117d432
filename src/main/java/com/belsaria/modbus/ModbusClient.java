package com.belsaria.modbus;

import com.belsaria.common.Packet;

/**
 *  Modbus client class
 *
 *
 */
public final class ModbusClient {


	private Packet request;
	private Packet response;

	/**
	 *  The connection reference
	 */
	private TcpConnection connection;

	/**
	 *  Constructor
	 *
	 *@param  bufferSize  size of the transmit/receive buffer in bytes
	 */
	public ModbusClient(int bufferSize)
	{
		this(null, bufferSize);
	}


	/**
	 *  Constructor
	 *
	 *@param  connection  the connection reference
	 *@param  bufferSize  size of the transmit/receive buffer in bytes
	 */
	private ModbusClient(TcpConnection connection, int bufferSize)
	{
		this.connection = connection;
		request = new Packet(bufferSize);
		response = new Packet(bufferSize);
	}


	/**
	 *  Sets the connection
	 *
	 *@param  connection  the connection
	 */
    public final synchronized void setConnection(TcpConnection connection) {
        this.connection = connection;
    }


	/**
	 *  Executes the Modbus transaction
	 *
	 *@param  unitId  the unit Id
	 *@param  sendLen  the length of the provided PDU
	 *@param  sendBuffer  the buffer to be sent
	 *@param  receiveBuffer  the buffer for the response
	 *@return  the response length if positive. An error code is negative
	 *@exception  IllegalArgumentException  if unit Id or length is out of the byte range
	 */
	public final synchronized int transact(int unitId, int sendLen, byte[] sendBuffer, byte[] receiveBuffer)
		throws IllegalArgumentException
	{

		/*
		 *  Bounds checking
		 */
		if (unitId > 0xFF) {
			throw new IllegalArgumentException("Unit ID is out of range of 8 bit UINT");
		}
		if (unitId < 0) {
			throw new IllegalArgumentException("Unit ID is out of range of 8 bit UINT");
		}
		if (sendLen > 0xFFFF) {
			throw new IllegalArgumentException("Length is out of range of 16 bit UINT");
		}
		if (sendLen < 1) {
			throw new IllegalArgumentException("Length is out of range of 16 bit UINT or is zero");
		}

		/*
		 *  Prepares PDU
		 *  Includes unit Id in length
		 */
		request.length = sendLen + 1;
		request.data[0] = (byte)((unitId >> 0) & 0xFF);
		for (int i = 0; i < sendLen; i++) {
			request.data[i + 1] = sendBuffer[i];
		}

		/*
		 *  Sends PDU over TCP socket
		 */
		int error;
		if ((error = connection.send(request)) != 0) {
			return disconnectOnError(error);
		}

		/*
		 *  Waits for response
		 */
		if ((error = connection.receive(response)) != 0) {
			return disconnectOnError(error);
		}

		/*
		 *  Checks unit Id
		 */
		if ((response.data[0]) != (byte)((unitId >> 0) & 0xFF)) {
			return -1;
		}
		response.length--;

		/*
		 *  Copies the response
		 */
		for (int b = 0; b < response.length; b++) {
			receiveBuffer[b] = response.data[b + 1];
		}

		return response.length;
	}


	/**
	 *  Disconnects the device if needed and returns the error code
	 *
	 *@param  error  the error code
	 *@return    the error code
	 */
	private int disconnectOnError(int error) {
		if (error == -1) {
			connection.close();
			connection = null;
		}
		return -1;
	}
}
