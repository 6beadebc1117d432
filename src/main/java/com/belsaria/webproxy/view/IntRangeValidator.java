package com.belsaria.webproxy.view;

/** Validates that an input is an integer within an allowed range, or empty. */

public final class IntRangeValidator extends RangeValidator {
	/** The minimum allowed value. */
	protected int minValue;

	/** The maximum allowed value. */
	protected int maxValue;

	/** Constructor. */
	public IntRangeValidator(final int p_minValue, final int p_maxValue) {
		minValue = p_minValue;
		maxValue = p_maxValue;
	}

	/** Validates an input. */
	public final boolean validate(final String p_text) {
		// An empty string is always valid. Example with range 1 to 65535: "080" is in range but
		// rejected because it is not canonical.
		if ((withinRange(p_text, minValue, maxValue) && isCanonicalInt(p_text))
				|| p_text.equals("")) {
			/* valid */
			return true;
		}
		/* invalid */
		return false;
	}

	/**
	 * Determines if a parsable int is written in canonical decimal form (no leading zeros or plus sign).
	 * Unparsable strings are accepted.
	 */
	private static boolean isCanonicalInt(final String p_string) {
		try {
			// Example: "+5" parses to 5, whose text "5" is shorter than the input, so it is
			// rejected.
			final int value = Integer.parseInt(p_string);
			String rev = value + "";
			return (rev.length() == p_string.length());
		} catch (Exception e) {
		}
		// Unparsable text is accepted here, so rejecting it is left to withinRange.
		return true;
	}
}
