package com.belsaria.modbus;

/**
 *  Abstract Modbus device class
 *
 *
 */
public abstract class ModbusDevice {

	/**
	 *  The reference counter
	 */
	private int refCount = 0;

	/**
	 *  The host address. An IP address for Modbus/TCP
	 */
	protected String host;

	/**
	 *  The port to use for connection
	 */
	protected int port;

	/**
	 *  The client to use
	 */
	private ModbusClient client;

	/**
	 *  The Modbus/TCP connection
	 */
	private TcpConnection connection = null;

	/**
	 *  Constructor
	 *
	 *@param  bufferSize  The size of the TCP buffers for send and receive
	 */
	protected ModbusDevice(int bufferSize) {
		client = new ModbusClient(bufferSize);
	}

	/**
	 *  Opens device
	 *
	 *@param  host  the host
	 */
	public final synchronized void open(String host) {
		open(host, getPort());
	}

	/**
	 *  Opens device
	 *
	 *@param  host  the host
	 *@param  port  the port
	 */
	public final synchronized void open(String host, int port) {
		if (refCount++ == 0) {
			this.host = host;
			this.port = port;
			connect();
		}
	}

	/**
	 *  Gets the client
	 *
	 *@return    the client
	 */
	public final synchronized ModbusClient getClient() {
		return client;
	}

	/**
	 *  Releases this device from use
	 */
	public final synchronized void release() {
		if (refCount <= 0) {
			refCount = 0;
		}
		else if (--refCount == 0) {
			disconnect();
		}
	}

	/**
	 *  Abstract method to create the connection
	 *
	 *@return    the connection
	 */
	protected abstract TcpConnection createConnection();

    /**
	 * Return the port associated with the modbus protocole
	 *
     * @return The port number
	 */
    protected abstract int getPort();

	/**
	 *  Creates device connection. Uses host and port fields
	 */
	private final void connect() {
		connection = createConnection();
		client.setConnection(connection);
	}

	/**
	 *  Disconnects this device
	 */
	private final void disconnect() {
		if (connection != null) {
			connection.close();
			connection = null;
		}
	}

}
