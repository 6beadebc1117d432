package com.belsaria.webproxy.view;

/** A component that accepts a string. */

public interface TextSink {
	/**
	 * Implementations receive the whole current text on every change.
	 */
	public abstract void accept(final String p_text);
}
