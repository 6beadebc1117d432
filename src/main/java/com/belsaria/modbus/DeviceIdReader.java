package com.belsaria.modbus;

/**
 *  Class to read device identification using the MODBUS function
 *
 *
 */
public final class DeviceIdReader
{
	private TcpDevice device;

	/**
	 * Init the DeviceIdReader with a MODBUS/TCP connection to a given host (e.g. an ETH100)
	 *
	 * @param tcpDevice The modbus connection to use.
	 */
	public DeviceIdReader(TcpDevice tcpDevice)
	{
		this.device = tcpDevice;
	}

	/**
	 * exchange MODBUS request/response through the device associated.
	 *
	 * @param requestBuff buffer to reuse to store request
	 * @param responseBuff buffer to reuse to store response
	 * @param unitId MODBUS unit ID identifier.
	 * @return the size of the response.
	 * @throws Exception when communication error is encountered.
	 */
	private int sendRequest(byte[] requestBuff, byte[] responseBuff, int unitId) throws Exception
	{
		int NbOfReadBytes;
		NbOfReadBytes = device.getClient().transact(unitId, 4, requestBuff, responseBuff);
		if(NbOfReadBytes == -1) //if device not found
		{
			throw new Exception();
		}
		return NbOfReadBytes;
	}
	

	/**
	 * Reads the identification of the device with the given unit id.
	 *
	 * @param deviceInfo Identification information to set.
	 * @param modbusServerId MODBUS unit id
	 * @return 0 on success, -1 on error.
	 * @throws Exception when communication error is encountered.
	 */
	public final int readIdentification(DeviceInfo deviceInfo, int modbusServerId)	throws Exception
	{
		int status;
		deviceInfo.reset();
		status = readObjects(deviceInfo, modbusServerId);
		return status;
	}


	/**
	 * Read Identification object list for a given unit id.
	 *
	 * @param deviceInfo Identification information to set.
	 * @param unitId MODBUS unit id
	 * @return 0 on success, -1 on error.
	 * @throws Exception when communication error is encountered.
	 */
	private int readObjects(DeviceInfo deviceInfo,int unitId) throws Exception
	{
		boolean notMore = false;
		int error = 0;
		byte nextObjectId = 0;


		/* see MODBUS-APPLICATION PROTOCOL SPECIFICATION V1.1b */
		final int MODBUS_ENCAPSULATED_INTERFACE_TRANSPORT = 0x2b;
		final int READ_DEVICE_IDENTIFICATION = 0x0e;
		final int EXCEPTION_ERROR = 0x80;

		final int MIN_LENGTH_RESPONSE = 7;

		final int  BASIC_DEVICE_ID_CODE = 0x01;

		final int  VENDOR_NAME = 0x00;
		final int  PRODUCT_CODE = 0x01;
		final int  REVISION = 0x02;

		deviceInfo.reset();

		final int bufferCommandeLength = 4;
		byte[] cmdBuf = new byte[bufferCommandeLength];

		byte[] respBuf = new byte[1024];

		int msgLen = 0;
		while(notMore == false)
		{
			// message request
			cmdBuf[0]=MODBUS_ENCAPSULATED_INTERFACE_TRANSPORT;
			cmdBuf[1]=READ_DEVICE_IDENTIFICATION;
			cmdBuf[2]=BASIC_DEVICE_ID_CODE;
			// object ID number
			cmdBuf[3]=nextObjectId;

			if((msgLen= sendRequest(cmdBuf, respBuf, unitId)) > 0)
			{
				deviceInfo.setUnitId(unitId);
				//check exception error
				if((respBuf[0] == (byte)EXCEPTION_ERROR + MODBUS_ENCAPSULATED_INTERFACE_TRANSPORT) && (respBuf[1] == READ_DEVICE_IDENTIFICATION || respBuf[1] == BASIC_DEVICE_ID_CODE))
				{
					deviceInfo.setProductCode("Unknown");
					return 0;
				}
				else if(respBuf[0] == (byte)EXCEPTION_ERROR + MODBUS_ENCAPSULATED_INTERFACE_TRANSPORT  || respBuf[1] == (byte)EXCEPTION_ERROR + READ_DEVICE_IDENTIFICATION)
				{
					error = -1;
				}

				//must be MODBUS_ENCAPSULATED_INTERFACE_TRANSPORT
				if(respBuf[0] != MODBUS_ENCAPSULATED_INTERFACE_TRANSPORT)
				{
					error = -1;
				}

				//must be READ_DEVICE_IDENTIFICATION
				if(respBuf[1] != READ_DEVICE_IDENTIFICATION)
				{
					error = -1;
				}

				if(error == 0)
				{
					// no more object to read
					if(respBuf[4] == 0)
					{
						notMore = true;
					}
					else
					{
						// ID to continue read
						nextObjectId = respBuf[5];
					}

					//number of objects
					byte nbObjects = respBuf[6];
					byte offset = 0;

					// check BASIC mode
					if(nbObjects == 0 && msgLen > MIN_LENGTH_RESPONSE)
					{
						nbObjects = respBuf[5];
						offset = -1;
					}

					//parse all receive bytes
					for(byte n=0; n < nbObjects;n++)
					{
						// ID of object
						byte objID = respBuf[7+offset];
						//object length
						byte objLength = respBuf[8+offset];
						// object value read
						String strObjValue = "";

						char tmp;
						for(int c = 0;c < objLength;c++ )
						{
							tmp = (char)respBuf[9+c+offset];

							if(tmp == '\0') // after this exception only NULL value filled.
								break;

							strObjValue += tmp;
						}

						// increase offset
						offset += objLength+2; // +2 because of objID and objLength is added in two separate byte

						switch (objID)
						{
							case VENDOR_NAME:
								break;
							case PRODUCT_CODE:
								deviceInfo.setProductCode(strObjValue);
								break;
							case REVISION:
								deviceInfo.setRevision(strObjValue);
								break;
							default:
								break;
						}
					}
				}
			}
			else
			{
				error =-1;
			}

			// error then exit
			if(error == -1)
			{
				notMore = true;
			}
		}

		return error;
	}
}
