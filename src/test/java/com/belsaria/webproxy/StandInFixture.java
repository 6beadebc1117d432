/*
 * Starts one DeviceStandIn per test run on a fresh temporary copy of stubs/device, so the tests'
 * writes never reach the stubs tree. read and write work on that copy and need start to have run
 * first.
 */
package com.belsaria.webproxy;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import standin.DeviceStandIn;

/**
 * Starts the stand-in device once for the test run, on 127.0.0.1, serving a copy of
 * stubs/device so that the tests can write its files.
 */
public final class StandInFixture
{
	public static final String SERVER = "127.0.0.1";
	public static final String TOPOLOGY = "/FLASH1/TOPOLOGY.XML";

	private static File folder;

	public static synchronized File start() throws Exception
	{
		// folder is set only after the server has started, so a failed start is tried again on the
		// next call.
		if (folder == null)
		{
			Path copy = Files.createTempDirectory("device");
			Path sample = new File("stubs/device").toPath();
			try (Stream<Path> files = Files.walk(sample))
			{
				// Files.walk yields the root before its contents and each folder before its files,
				// so every folder exists before files are copied into it. REPLACE_EXISTING is
				// needed because the root maps onto the temporary folder, which already exists.
				for (Path path : (Iterable<Path>) files::iterator)
				{
					Files.copy(path, copy.resolve(sample.relativize(path).toString()),
							StandardCopyOption.REPLACE_EXISTING);
				}
			}
			new DeviceStandIn(copy.toFile(), SERVER).start();
			folder = copy.toFile();
		}
		return folder;
	}

	public static String read(String path) throws IOException
	{
		return new String(Files.readAllBytes(new File(folder, path).toPath()), StandardCharsets.ISO_8859_1);
	}

	public static void write(String path, String text) throws IOException
	{
		Files.write(new File(folder, path).toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
	}

	public static String devicesDescription() throws IOException
	{
		// Read from the stubs tree, not from the copy.
		return new String(Files.readAllBytes(new File("stubs/device/devices.xml").toPath()),
				StandardCharsets.ISO_8859_1);
	}
}
