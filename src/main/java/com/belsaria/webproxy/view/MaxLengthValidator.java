package com.belsaria.webproxy.view;

/** Validates an input against the range 0 to 255. */

public final class MaxLengthValidator extends RangeValidator {
	/** Validates an input against the range 0 to 255. */
	public final boolean validate(final String p_text) {
		// Delegates the 0 to 255 check to withinRange.
		if (withinRange(p_text, 0, 255)) {
			/* valid */
			return true;
		}
		/* invalid */
		return false;
	}
}
