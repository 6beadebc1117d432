/*
 * Reads a device configuration XML document with SAX and turns each DEVICE element into a Device,
 * collected in the order the elements close. The anonymous handler keeps the values of the current
 * DEVICE in its own fields. Text is gathered into a buffer and moved into a field when that
 * field's end tag arrives. When DEVICE ends, the fields become a Device and are reset. Any failure
 * while parsing, such as an unknown tag, yields an empty vector instead of a partial list.
 */
package com.belsaria.webproxy.controller;

import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.belsaria.webproxy.model.Device;
import com.belsaria.webproxy.model.WebProxyConstants;

/**
 * Parser for application network configuration files. The result will be the contents of those
 * files, or an empty vector if something goes wrong. Each Device represents one configuration
 * item.
 */
public final class ConfigParser
{

	private InputSource source = null;
	/**
	 * Filled by the handler during parseConfig and replaced with a fresh vector on every parse.
	 */
	protected Vector configs;
	/**
	 * Tag names the handler accepts; any other start tag aborts the parse. It is static, so all
	 * instances share it, and each constructor rebuilds it.
	 */
	protected static Vector knownTags;

	public ConfigParser(InputSource source)
	{
		this.source = source;
		knownTags = new Vector();
		knownTags.add("CONFIG");
		knownTags.add("DEVICES");
		knownTags.add("DEVICE");
		knownTags.add("ADDRESS");
		knownTags.add("BUS");
		knownTags.add("PRODUCT_CODE");
		knownTags.add("VERSION");
		knownTags.add("COMMENT");
	}

	/**
	 * Returns the parsed devices, or an empty vector when the source is null or when parsing
	 * throws anything.
	 */
	public final Vector parseConfig()
	{
		try
		{
			if (source != null)
			{
				DefaultHandler configHandler = new DefaultHandler()
				{
					// Values of the DEVICE being read. They are reset to these defaults after each
					// DEVICE, so a field missing from one entry comes out empty rather than
					// carrying over from the previous entry.
					private String address = "", bus = "", productCode = "", version = "",
							comment = "", notes = "";
					private short unitId = -1;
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
						if (qName.equals("DEVICE"))
						{
							try
							{
								// A missing, non-numeric or out-of-range unitid makes parseShort
								// throw, which leaves -1; e.g. unitid="40000" exceeds 32767 and
								// gives -1.
								unitId = Short.parseShort(atts.getValue("unitid"));
							}
							catch (Exception e)
							{
								unitId = -1;
							}
						}
						else
						{
							if (!knownTags.contains(qName))
							{
								// Throwing here stops the parse; parseConfig catches it and
								// returns an empty vector.
								throw new SAXException("TAG + " + qName + " unknown.");
							}
						}
					}

					@Override
					public void endElement(String namespaceURI, String localName, String qName)
							throws SAXException
					{
						if ("DEVICES".equals(qName))
						{
							// DEVICES closes the list, and returning here leaves the buffer
							// untouched.
							return;
						}
						if ("DEVICE".equals(qName))
						{
							// A comment that is null or exactly one space is stored as empty.
							if (comment != null && !comment.equalsIgnoreCase(" "))
							{
								comment = comment.toString();
							}
							else
							{
								comment = "";
							}

							// Bus text equal to the first bus type name becomes 0; anything else,
							// including a missing BUS element, becomes 1.
							if (bus.equals(WebProxyConstants.busTypeNames[0]))
							{
								bus = 0 + "";
							}
							else
							{
								bus = 1 + "";
							}

							Device current;
							current = new Device(new Short(bus).shortValue(), // bus
									address, // address
									productCode, // productCode
									version, // version
									comment, // comment
									notes, // notes
									unitId // unitId
									);
							configs.addElement(current);

							address = "";
							bus = "";
							productCode = "";
							version = "";
							comment = "";
							notes = "";
							unitId = -1;

							// Leftover text is dropped so it does not leak into the first field of
							// the next DEVICE.
							buffer = new StringBuffer();
						}
						else if ("ADDRESS".equals(qName))
						{
							if (buffer != null)
							{
								address = buffer.toString();
							}
							buffer = new StringBuffer();
						}
						else if ("BUS".equals(qName))
						{
							if (buffer != null)
							{
								bus = buffer.toString();
							}
							buffer = new StringBuffer();
						}
						else if ("PRODUCT_CODE".equals(qName))
						{
							if (buffer != null)
							{
								productCode = buffer.toString();
							}
							buffer = new StringBuffer();
						}
						else if ("VERSION".equals(qName))
						{
							if (buffer != null)
							{
								version = buffer.toString();
							}
							buffer = new StringBuffer();
						}
						else if ("COMMENT".equals(qName))
						{
							if (buffer != null)
							{
								comment = buffer.toString();
							}
							buffer = new StringBuffer();
						}
						else
						{
							// Any other end tag discards the gathered text.
							buffer = new StringBuffer();
						}
					}

					@Override
					public void characters(char[] ch, int start, int length) throws SAXException
					{
						// Whitespace-only chunks are skipped, but a chunk with any other character
						// is kept whole, so " 10 " is stored with its spaces.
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

					// True when every char in the range is a space, newline, tab or carriage
					// return; an empty range counts as blank.
					private static boolean isBlank(char ch[], int start, int length)
					{
						boolean nonWSFound = false;

						for (int i = 0; i < length && !nonWSFound; i++)
						{
							final char c = ch[i + start];
							if ((c != ' ') && (c != '\n') && (c != '\t') && (c != '\r'))
							{
								nonWSFound = true;
							}
						}
						return !nonWSFound;
					}
				};

				SAXParserFactory factory = SAXParserFactory.newInstance();
				factory.setNamespaceAware(true);
				// With validation on, errors go to DefaultHandler's error(), which ignores them,
				// so only fatal errors and this handler's own exceptions stop the parse.
				factory.setValidating(true);
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				SAXParser parser = factory.newSAXParser();
				// A new vector on each call keeps results of an earlier parse out.
				configs = new Vector();
				parser.parse(source, configHandler);
				return configs;
			}
		}
		catch (Throwable t)
		{
			try
			{
				// Waits two seconds before printing the trace; an interrupt skips the print, and
				// either way an empty vector is returned.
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
