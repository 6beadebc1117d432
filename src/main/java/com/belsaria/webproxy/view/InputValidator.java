/*
 * Declares the single string check shared by every input validator.
 */
package com.belsaria.webproxy.view;

public interface InputValidator {

	/**
	 * On false, ValidatedField and TextFieldValidator put back the last valid text.
	 */
	public boolean validate(String input);
	
}
