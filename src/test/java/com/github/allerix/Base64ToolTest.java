/*
 * Tests the base64 command-line tool end to end by launching it in a child JVM whose working
 * folder is a fresh temporary folder, then checking the files it writes there. run builds the java
 * command, sends stderr and stdout to a log file, requires exit status 0 and returns the log text.
 * Expected data comes from java.util.Base64 MIME encoders.
 */
package com.github.allerix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Each test runs Base64Tool's main in a child JVM, as it calls System.exit and writes into its working folder.
 */
public class Base64ToolTest
{
	/**
	 * Each test gets a new empty folder, so one test's output files can't satisfy another test's
	 * checks.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Path path(String name)
	{
		return folder.getRoot().toPath().resolve(name);
	}

	private String run(String... args) throws Exception
	{
		// Uses the running JVM's java executable and classpath, so the child loads the same
		// Base64Tool class.
		List<String> command = new ArrayList<String>(Arrays.asList(
				System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-cp", System.getProperty("java.class.path"), Base64Tool.class.getName()));
		command.addAll(Arrays.asList(args));
		File output = File.createTempFile("output", ".log", folder.getRoot());
		Process process = new ProcessBuilder(command).directory(folder.getRoot())
				.redirectErrorStream(true).redirectOutput(output).start();
		// Every call must exit with status 0, including the usage cases.
		assertEquals(0, process.waitFor());
		return new String(Files.readAllBytes(output.toPath()));
	}

	@Test
	public void encodeWritesLinesOfOneHundredCharacters() throws Exception
	{
		// 189 bytes encode to 189 / 3 * 4 = 252 characters, which splits into lines of 100, 100
		// and 52.
		byte[] input = new byte[189];
		for (int i = 0; i < input.length; i++) {
			// Multiplying by 7 wraps past 127, so bytes with the high bit set are included.
			input[i] = (byte) (i * 7);
		}
		Files.write(path("in.dat"), input);
		// Lines of 100, 100 and 52 characters, with no line break after the last.
		String expected = Base64.getMimeEncoder(100, new byte[] {'\n'}).encodeToString(input);

		assertTrue(run("--file", "in.dat", "--encode").contains("Generated base64-encoded-data.txt"));
		assertEquals(expected, new String(Files.readAllBytes(path("base64-encoded-data.txt"))));
	}

	@Test
	public void decodeRestoresEveryByteValue() throws Exception
	{
		byte[] all = new byte[256];
		for (int i = 0; i < all.length; i++) {
			all[i] = (byte) i;
		}
		Files.write(path("in.txt"), Base64.getMimeEncoder(100, new byte[] {'\n'}).encode(all));

		assertTrue(run("--file", "in.txt", "--decode").contains("Generated base64-decoded-data.bin"));
		assertArrayEquals(all, Files.readAllBytes(path("base64-decoded-data.bin")));

		// Lines of 76 characters with "\r\n" breaks, and a break at the end, as an editor saves it.
		Files.write(path("crlf.txt"), (Base64.getMimeEncoder().encodeToString(all) + "\r\n").getBytes());
		// Deleting the first result makes the next check fail unless the second run writes the
		// file again.
		Files.delete(path("base64-decoded-data.bin"));
		run("--file", "crlf.txt", "--decode");
		assertArrayEquals(all, Files.readAllBytes(path("base64-decoded-data.bin")));
	}

	@Test
	public void usageWhenFileOrOptionIsMissing() throws Exception
	{
		Files.write(path("in.dat"), new byte[] {1, 2, 3});
		assertTrue(run().startsWith("Usage:"));
		assertTrue(run("--file", "in.dat").startsWith("Usage:"));
		// Neither usage call may create an output file.
		assertFalse(Files.exists(path("base64-encoded-data.txt")) || Files.exists(path("base64-decoded-data.bin")));
	}
}
