package com.belsaria.webproxy.controller;

import com.belsaria.modbus.DeviceIdReader;
import com.belsaria.modbus.DeviceInfo;
import com.belsaria.modbus.TcpDevice;

/**
 * Reads the identification of Modbus devices. The connection to a Modbus/TCP device (the
 * EthIdent) stays open while the queries are for the same address; the connection to the
 * server for its Modbus/RTU devices (the ModbusClient) stays open while the server is the same.
 * A failure closes the connection, so that the next query reconnects.
 */
public final class EthIdentManager
{
	private static EthIdentManager instance = null;

	protected TcpDevice ethIdent = null;
	protected String ethIdentAddress = null;
	protected TcpDevice modbusClient = null;
	protected String modbusClientAddress = null;

	private EthIdentManager()
	{
	}

	public static synchronized EthIdentManager getInstance()
	{
		if (instance == null)
		{
			instance = new EthIdentManager();
		}
		return instance;
	}

	/**
	 * Reads the identification of the Modbus/TCP device at the address. Unit id -1 (not known)
	 * reads unit 255. With forceRetry a failed read is tried once more on a new connection.
	 *
	 * @return the identification, or null when the device did not answer it
	 */
	public final synchronized DeviceInfo queryDevice(String address, int unitId, boolean forceRetry)
	{
		int unit = (unitId == -1) ? 255 : unitId;
		for (int attempt = forceRetry ? 2 : 1; attempt > 0; attempt--)
		{
			if (ethIdent != null && !address.equals(ethIdentAddress))
			{
				closeEthIdent();
			}
			if (ethIdent == null)
			{
				ethIdent = new TcpDevice();
				ethIdent.open(address);
				ethIdentAddress = address;
			}
			DeviceInfo info = read(ethIdent, unit);
			if (info != null)
			{
				return info;
			}
			closeEthIdent();
		}
		return null;
	}

	/**
	 * Reads the identification of the Modbus/RTU device at the serial address behind the server.
	 *
	 * @return the identification, or null when the device did not answer it
	 */
	public final synchronized DeviceInfo readModbusDevice(String appPath, int address)
	{
		if (modbusClient != null && !appPath.equals(modbusClientAddress))
		{
			closeModbusClient();
		}
		if (modbusClient == null)
		{
			modbusClient = new TcpDevice();
			modbusClient.open(appPath);
			modbusClientAddress = appPath;
		}
		DeviceInfo info = read(modbusClient, address);
		if (info == null)
		{
			closeModbusClient();
		}
		return info;
	}

	private static DeviceInfo read(TcpDevice device, int unitId)
	{
		DeviceInfo info = new DeviceInfo();
		try
		{
			if (new DeviceIdReader(device).readIdentification(info, unitId) == 0)
			{
				return info;
			}
		}
		catch (Exception e)
		{
		}
		return null;
	}

	public final synchronized void closeEthIdent()
	{
		if (ethIdent != null)
		{
			ethIdent.release();
			ethIdent = null;
			ethIdentAddress = null;
		}
	}

	public final synchronized void closeModbusClient()
	{
		if (modbusClient != null)
		{
			modbusClient.release();
			modbusClient = null;
			modbusClientAddress = null;
		}
	}
}
