/*
 * Reads a device type list XML document with SAX and builds one ProxySettings from the fields
 * gathered for each DEVICE element, in closing order. Text between tags collects in one buffer. It
 * moves into the matching field when PRODUCT_CODE, DISPLAY_NAME, IMAGE or SERIAL_LINE ends, while
 * ETHERNET is taken from an attribute. Unlike the configuration parser, unknown tags are ignored.
 * Any failure returns an empty vector.
 */
package com.belsaria.webproxy.controller;

import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.belsaria.webproxy.model.ProxySettings;

/**
 * Parser for the device type configuration file.
 */
public final class DeviceListParser
{

	private InputSource source = null;
	protected Vector devices;

	public DeviceListParser(InputSource source)
	{

		this.source = source;
	}

	public final Vector parseDevices()
	{
		try
		{
			if (source != null)
			{
				DefaultHandler deviceListHandler = new DefaultHandler()
				{
					// Defaults for a DEVICE that lacks the element, ethernet "true" and serialLine
					// "false"; they are restored after each DEVICE.
					private String productCode = "", displayName = "", image = "",
							ethernet = "true", serialLine = "false";
					private StringBuffer buffer = new StringBuffer();

					// ===========================================================
					// Handler method implementations.
					// ===========================================================
					@Override
					public void startDocument() throws SAXException
					{
						;
					}

					@Override
					public void endDocument() throws SAXException
					{
						;
					}

					@Override
					public void startElement(String namespaceURI, String localName, String qName,
							Attributes atts) throws SAXException
					{
						if ("ETHERNET".equals(qName))
						{
							// Takes the value of the first attribute.
							for (int i = 0; i < atts.getLength(); i++)
								ethernet = atts.getValue(0);
						}
						else if ("SERIAL_LINE".equals(qName))
						{
							// Attribute values are appended to the buffer, so the SERIAL_LINE end
							// tag stores them together with any text inside; e.g. one attribute
							// "true" and no text gives "true".
							for (int i = 0; i < atts.getLength(); i++)
								if (atts.getLocalName(i) != null)
									buffer.append(atts.getValue(i));
						}
					}

					@Override
					public void endElement(String namespaceURI, String localName, String qName)
							throws SAXException
					{
						if ("DEVICES".equals(qName))
						{
							return;
						}
						// The buffer is not reset on DEVICE, so text outside any handled field,
						// such as text inside ETHERNET, stays in it and is prepended to the next
						// field stored.
						if ("DEVICE".equals(qName))
						{
							ProxySettings current = new ProxySettings(productCode, displayName, image,
									ethernet, serialLine);
							devices.addElement(current);

							productCode = "";
							displayName = "";
							image = "";
							ethernet = "true";
							serialLine = "false";
						}
						else if ("PRODUCT_CODE".equals(qName))
						{
							if (buffer != null)
							{
								productCode = buffer.toString();
							}
							buffer = new StringBuffer();
						}
						else if ("DISPLAY_NAME".equals(qName))
						{
							if (buffer != null)
							{
								displayName = buffer.toString();
							}
							buffer = new StringBuffer();
						}
						else if ("IMAGE".equals(qName))
						{
							if (buffer != null)
							{
								image = buffer.toString();
							}
							buffer = new StringBuffer();
						}
						else if ("SERIAL_LINE".equals(qName))
						{
							if (buffer != null)
							{
								serialLine = buffer.toString();
							}
							buffer = new StringBuffer();
						}
					}

					@Override
					public void characters(char[] ch, int start, int length) throws SAXException
					{
						// Whitespace-only chunks are dropped, and others are appended unchanged.
						if (!isBlank(ch, start, length))
						{
							String s = new String();
							s = null;
							s = new String(ch, start, length);
							if (buffer != null)
							{
								buffer.append(s);
							}
						}
					}

					// True when the range holds only spaces, newlines, tabs or carriage returns,
					// or is empty.
					private static boolean isBlank(char ch[], int start, int length)
					{
						boolean nonWSFound = false;

						for (int i = 0; i < length && !nonWSFound; i++)
						{
							final char c = ch[i + start];
							if ((c != ' ') && (c != '\n') && (c != '\t') && (c != '\r'))
								nonWSFound = true;
						}

						return !nonWSFound;
					}
				};

				SAXParserFactory factory = SAXParserFactory.newInstance();
				factory.setNamespaceAware(true);
				factory.setValidating(true);
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				SAXParser parser = factory.newSAXParser();

				// A fresh vector on each call keeps results of an earlier parse out.
				devices = new Vector();
				parser.parse(source, deviceListHandler);

				return devices;
			}
		}
		catch (Throwable t)
		{
			try
			{
				// On any failure this waits two seconds, prints the trace and returns an empty
				// vector, dropping devices already read.
				Thread.sleep(2000);
				t.printStackTrace();
			}
			catch (Exception e)
			{
			}
			return new Vector();
		}
		return new Vector();
	}
}
