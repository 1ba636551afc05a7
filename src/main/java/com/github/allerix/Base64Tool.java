package com.github.allerix;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class Base64Tool
{
	public static void main(String[] args) throws Exception
	{
		List<String> argList = Arrays.asList(args);
		Map<String, String> argsAsMap = new HashMap<String, String>();
		ListIterator<String> itr = argList.listIterator();
		while (itr.hasNext()) {
			String key = itr.next();
			if (key.equalsIgnoreCase("--file")) {
				// A trailing --file with no value stores null, which leads to the usage text.
				argsAsMap.put("file", itr.hasNext() ? itr.next().trim() : null);
			} else if (key.equalsIgnoreCase("--encode")) {
				argsAsMap.put("encode", "yes");
			} else if (key.equalsIgnoreCase("--decode")) {
				argsAsMap.put("decode", "yes");
			}
		}
		// No input file was given so print usage.
		if (argsAsMap.get("file") == null || argsAsMap.get("file").isEmpty()) {
			System.out.println("Usage:\n");
			System.out.format("%4s%s%n", "", "java -jar base64-tool.jar --file sample.txt --encode");
			System.out.format("%4s%s%n", "", "java -jar base64-tool.jar --file sample.bin --decode");
			System.exit(0);
		}
		// No valid option was given so print usage.
		if (!argsAsMap.containsKey("encode") && !argsAsMap.containsKey("decode")) {
			System.out.println("Usage:\n");
			System.out.format("%4s%s%n", "", "java -jar base64-tool.jar --file sample.txt --encode");
			System.out.format("%4s%s%n", "", "java -jar base64-tool.jar --file sample.bin --decode");
			System.exit(0);
		}
		Path path = Paths.get(argsAsMap.get("file"));
		try (InputStream inputStream = new FileInputStream(path.toFile())) {
			final byte[] bytesRead = new byte[(int)path.toFile().length()];
			inputStream.read(bytesRead);
			// Encode to a text file in base64 format that is formatted to fit 100 characters per line
			if (argsAsMap.containsKey("encode")) {
				final Path outputPath = Paths.get("base64-encoded-data.txt");
				final String base64EncodedString = Base64.getEncoder().encodeToString(bytesRead);
				final StringBuilder builder = new StringBuilder();
				final char[] chars = base64EncodedString.toCharArray();
				final int MAX_CHARS_PER_LINE = 100;
				for (int i = 0; i < chars.length; i++) {
					// Inserts a break before characters 100, 200 and so on, with none at the end,
					// so 250 characters become lines of 100, 100 and 50.
					if (i > 0 && i % MAX_CHARS_PER_LINE == 0) {
						builder.append("\n");
					}
					builder.append(chars[i]);
				}
				Files.write(outputPath, builder.toString().getBytes());
				System.out.println("Generated " + outputPath);
			}
			// Decode a file that is in base64 encoding back to a binary file
			else if (argsAsMap.containsKey("decode")) {
				final Path outputPath = Paths.get("base64-decoded-data.bin");
				final String base64EncodedString = new String(bytesRead);
				final StringBuilder builder = new StringBuilder();
				final char[] chars = base64EncodedString.toCharArray();
				for (int i = 0; i < chars.length; i++) {
					// Skips each line break, "\n" or "\r\n", wherever it falls, so lines of any length decode.
					if (chars[i] == '\n' || chars[i] == '\r') {
						continue;
					}
					// Collect everything except the newline characters from the file to reconstruct the base64 encoded data
					builder.append(chars[i]);
				}
				// The basic decoder throws IllegalArgumentException for any character outside the
				// base64 alphabet, such as a stray space, and the IOException handler does
				// not catch it.
				final byte[] base64DecodedData = Base64.getDecoder().decode(builder.toString().getBytes());
				Files.write(outputPath, base64DecodedData);
				System.out.println("Generated " + outputPath);
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}
}
