/*
 * Pairs a Device with the decimal sequence id the request queue gave it; equality depends only on
 * that id.
 */
package com.belsaria.webproxy.controller;

import com.belsaria.webproxy.model.Device;

/**
 * A queued request for a device, identified by its sequence id.
 */
public final class PendingRequest
{
	protected Device device;
	protected String sequenceId;

	public PendingRequest(Device device, String sequenceId)
	{
		this.device = device;
		this.sequenceId = sequenceId;
	}

	public final Device getDevice()
	{
		return device;
	}

	public final String getSequenceId()
	{
		return sequenceId;
	}

	/**
	 * Matches a String or another PendingRequest by sequence id, so a probe built with a null
	 * device finds the queued request.
	 */
	public final boolean equals(Object o)
	{
		if (o instanceof String)
		{
			return getSequenceId().equals((String) o);
		}
		else
		{
			return getSequenceId().equals(((PendingRequest) o).getSequenceId());
		}
	}

}
