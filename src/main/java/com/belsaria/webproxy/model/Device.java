/*
 * Describes one bus device and gives it a numeric sort key so lists can order it. Modbus/TCP
 * addresses sort by their four dotted numbers, other addresses by their single number, and the
 * sequence field breaks ties among devices sharing an address. Equality uses address, bus type and
 * sequence, so two devices at one address differ only by sequence. toXml renders the device as one
 * DEVICE element for the configuration.
 */
package com.belsaria.webproxy.model;

public final class Device {
	// Bus address: IP number for Modbus/TCP, Modbus slave station address for Modbus/RTU
	protected String address;
	// Bus type specifier: MODBUS_TCP or MODBUS_RTU
	protected short busType;
	protected short status;
	// UnitId: -1 for no sub-device
	protected int unitId = -1;
	// sequence: position among consecutive devices sharing the same address, starting at 0
	protected int sequence;
	// Description
	protected String comment;
	// Web server firmware version
	protected String version;
	// Web page information
	protected String notes;
	// Web server product code
	protected String productCode;
		
	// constructors
	public Device(short pBusType, String pAddress, String pProductCode,
			String pVersion, String pComment, String pNotes, int pUnitId) {
		busType = pBusType;
		address = pAddress;
		status = 0;
		productCode = pProductCode;
		version = pVersion;
		comment = pComment;
		notes = pNotes;
		unitId = pUnitId;
		sequence = 0;
	}

	public Device(short pBusType, String pAddress, String pDescription) {
		busType = pBusType;
		address = pAddress;
		status = 0;
		productCode = "";
		version = "";
		comment = pDescription;
		notes = "";
		unitId = -1;
		sequence = 0;
	}

	// public
	public final String getAddress() {
		return(address);
	}
	
	public final void setAddress(String pAddress) {
    	    address = pAddress;
	}
	
	public final short getBusType() {
		return(busType);
	}
	
	public final String getVersion() {
		return(version);
	}
	
	public final void setVersion(String pVersion) {
    	    version = pVersion;
	}
	
	public final void setProductCode(String pProductCode) {
    	    productCode = pProductCode;
	}
	
	public final String getProductCode() {
		return(productCode);
	}

	public final void setNotes(String pNotes) {
    	    notes = pNotes;
	}
	
	public final void setStatus(short NewStatus) {
    	    status = NewStatus;
	}
	
	public final void setComment(String pComment) {
    	    comment = pComment;
	}
	
	public final int getUnitId() {
		return(unitId);
	}
	
	public final void setUnitId(int pUnitId) {
    	unitId = pUnitId;
	}
	
	public final short getStatus() {
		return(status);
	}
	
	public final String getComment() {
		return(comment);
	}
	
	public final String getNotes() {
		return(notes);
	}
	
	public final int getSequence() {
		return(sequence);
	}
	
	public final void setSequence(int pSequence) {
    	    sequence = pSequence;
	}
	
	public final String toXml() {
		String tag, xml = "";
		
		StringBuffer configXml = new StringBuffer("<DEVICE unitid=\"");
		configXml.append(unitId);
		configXml.append("\">\n");

		if (address != null) {
			tag = new StringBuffer("<ADDRESS>")
				.append(address).append("</ADDRESS>\n").toString();
			configXml.append(new String(tag));
		}		
		
		// The bus type indexes WebProxyConstants.busTypeNames, so only 0 and 1 have a name; any
		// other value throws ArrayIndexOutOfBoundsException at this step.
		tag = new StringBuffer("<BUS>")
				.append(WebProxyConstants.busTypeNames[busType])
				.append("</BUS>\n").toString();
		configXml.append(new String(tag));
	
		if (productCode != null) {
			tag = new StringBuffer("<PRODUCT_CODE>")
			.append(productCode).append("</PRODUCT_CODE>\n").toString();
			configXml.append(new String(tag));
		}
		
		if (version != null) {
			tag = new StringBuffer("<VERSION>")
				.append(version).append("</VERSION>\n").toString();
			configXml.append(new String(tag));
		}	
		
		if (comment != null && comment != " ") {
			tag = new StringBuffer("<COMMENT>")
				.append(comment).append("</COMMENT>\n").toString();
			configXml.append(new String(tag));
		}	
		configXml.append(new String("</DEVICE>\n"));
		xml = configXml.toString();

		return(xml);
	}	
	
	/**
	 * Any exception, such as a non-Device argument or a null address, makes the result false
	 * instead of propagating.
	 */
	public final boolean equals(Object pDevice) {
		try {
			Device device = (Device)pDevice;			
			if (!this.getAddress().equals(device.getAddress())) 
				return false;
			if (this.getBusType() != device.getBusType()) 
				return false;
			if (this.getSequence() != device.getSequence()) 
				return false;
			return true;
		}
		catch (Exception ex) {
			return false;
		}	

	}

	/**
	 * Returns the signed difference of the two sort keys, so only the sign matters. A failed cast
	 * yields 0, which treats the two objects as equal.
	 */
	public final long compareTo(Object pDevice) {

		try {
			Device device = (Device)pDevice;
			long result;
			result = this.sortKey() - device.sortKey();
	
			return result;
		}
		catch (Exception ex) {
			return 0;
		}	

	}
	
	private long sortKey() {
		long key = (long)this.getSequence();
		try {
			if (this.busType == 0) {
				Device device = this;
				String temp = device.getAddress();
				int i;
				i = temp.indexOf('.');
				String part1 = temp.substring(0, i);
				
				key += (parsePart(part1) * Math.pow(0x101, 3) + 0x100) * 1000;

				temp = temp.substring(i + 1, temp.length());
				i = temp.indexOf('.');
				String part2 = temp.substring(0, i);
				key += (parsePart(part2) * Math.pow(0x101, 2) + 0x100) * 1000;
				
				temp = temp.substring(i + 1, temp.length());
				i = temp.indexOf('.');
				String part3 = temp.substring(0, i);
				key += (long)((parsePart(part3) * 0x101 + 0x100) * 1000);

				String part4 = temp.substring(i+1, temp.length());
				key += (long)((parsePart(part4) + 0x100) * 1000);
			}
			else
				key += (long)(parsePart(getAddress()) * 1000);
		}
		catch (Exception e) {}

		return key;
	}
	
	/**
	 * Returns 256 for an unparseable part, one past the 0-255 range of a dotted part, so such a
	 * part sorts after any numeric part in the same position.
	 */
	private static int parsePart(String pString) {
		try {
			return(Integer.parseInt(pString));
		}
		catch (Exception ex) {
			return 0x100;
		}
	}

}
