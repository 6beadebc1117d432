package com.belsaria.webproxy.view;

/** A text sink that forwards text to an octet of an IpAddress. */

public final class LimitedTextSink implements TextSink {
	/** The sink to send data to. */
	protected IpAddress target;
	protected int maxLength;

	/** Constructor. */
	public LimitedTextSink(final IpAddress p_target, final int p_maxLength) {
		target = p_target;
		maxLength = p_maxLength;
	}

	public final void accept(final String p_text) {
		// Each text is passed on together with maxLength to the octet setter.
		target.setOctet(p_text, maxLength);
	}

}
