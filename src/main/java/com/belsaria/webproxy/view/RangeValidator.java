package com.belsaria.webproxy.view;

/**
 * Superclass for range validator classes
 */
public abstract class RangeValidator implements InputValidator {
	
	/**
	 * Check if a string is a number comprised between two boundaries.
	 * @param number
	 * @param min
	 * @param max
	 * @return
	 */
	public static boolean withinRange(String number, int min, int max)
	{
		try
		{
			int value = Integer.parseInt(number);
			if (value < min || value > max)
				return false;
		}
		catch (Exception e)
		{
			return false;
		}
		return true;
	}
	
	/**
	 * Returns true if the input value is valid, false otherwise
	 */
	public abstract boolean validate(String input);

}
