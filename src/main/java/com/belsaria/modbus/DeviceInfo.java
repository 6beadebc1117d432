package com.belsaria.modbus;

/**
 *  device modbus identification information
 *
 *
 */
final public class DeviceInfo
{
	private String productCode;
	private String revision;
	private int unitId;

	/**
	 *  Constructor
	 */
	public DeviceInfo()
	{
		unitId = -1;
		reset();
	}

	protected final void reset()
	{
		productCode = "";
		revision = "";
	}

	/**
	 *  Gets the device FW revision
	 *
	 *@return    device FW revision
	 */
	public final String getRevision()
	{
		return revision;
	}

	/**
	 *  Sets the device revision
	 *
	 *@param  revision  device revision
	 */
	public final void setRevision(String revision)
	{
		this.revision = revision;
	}

	/**
	 *  Gets the device product code.
	 *
	 *@return    device product code (string).
	 */

	public final String getProductCode()
	{
		return productCode;
	}

	/**
	 *  Sets the device product code.
	 *
	 *@param  productCode
	 */
	public final void setProductCode(String productCode)
	{
		this.productCode = productCode;
	}

	/**
	 *  Gets the device Unit id address
	 *
	 *@return an unsigned byte type (MODBUS id).
	 */
	public final int getUnitId()
	{
		return unitId;
	}

	/**
	 *  Sets the device unit id address.
	 *
	 *@param  unitId
	 */
	public final void setUnitId(int UnitId)
	{
		unitId = UnitId;
	}

}
