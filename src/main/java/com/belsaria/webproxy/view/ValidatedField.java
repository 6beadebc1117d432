package com.belsaria.webproxy.view;

import thinlet.Thinlet;

/**
 * Association between a text field and its validation routine
 */
public final class ValidatedField
{
	/**
	 * Thinlet holding the field
	 */
	protected Thinlet widget;
	/**
	 * Name of the field in the XML file
	 */
	protected String name;

	/**
	 * Last valid content of the field
	 */
	protected String lastValid;

	/**
	 * Validation routine
	 */
	protected InputValidator validator;

	/**
	 * Constructor
	 * @param parent
	 * @param fieldName
	 * @param defaultValue
	 * @param validator
	 */
	public ValidatedField(Thinlet parent,
						  String fieldName,
						  String defaultValue,
						  InputValidator validator)
	{
		this.widget = parent;
		this.name = fieldName;
		this.lastValid = defaultValue;
		this.validator = validator;
	}

	/**
	 * Restore the last valid content if the current one is invalid,
	 * otherwise remember the current content as valid
	 */
	public final void refresh()
	{
		try
		{
			if (!validator.validate(widget.getString(widget.find(name), "text")))
			{
				widget.setString(widget.find(name), "text", lastValid);
			}
			else
			{
				lastValid = widget.getString(widget.find(name), "text");
			}
		} catch (Exception e)
		{
		}
	}
}
