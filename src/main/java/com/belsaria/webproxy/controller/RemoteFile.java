package com.belsaria.webproxy.controller;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * A text file on the device, reached anonymously as ftp://host/path.
 */
public final class RemoteFile
{
	protected URL url;

	public RemoteFile(String host, String path) throws MalformedURLException
	{
		url = new URL("ftp://" + host + path);
	}

	/**
	 * Returns the text of the file, or null when the device has no such file.
	 */
	public final String readContent() throws IOException
	{
		InputStream input;
		try
		{
			input = url.openStream();
		}
		catch (FileNotFoundException e)
		{
			return null;
		}
		try
		{
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = input.read(buffer)) != -1)
			{
				content.write(buffer, 0, read);
			}
			return content.toString("ISO-8859-1");
		}
		finally
		{
			input.close();
		}
	}

	/**
	 * Replaces the content of the file with the given text.
	 */
	public final void writeContent(String text) throws IOException
	{
		URLConnection connection = url.openConnection();
		connection.setDoOutput(true);
		OutputStream output = connection.getOutputStream();
		try
		{
			output.write(text.getBytes("ISO-8859-1"));
		}
		finally
		{
			output.close();
		}
	}
}
