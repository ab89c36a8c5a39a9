package com.calvovia.common.util;

import com.calvovia.common.gui.util.DebugLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

/**
 * Static file helpers for importing, exporting and clearing data files.
 */
public final class FileUtil
{
	private FileUtil()
	{
	}

	/** The whole file as bytes. */
	public static byte[] readBytes(String path) throws IOException
	{
		DebugLog.log(path);
		return Files.readAllBytes(Paths.get(path));
	}

	/** The file's lines in the platform charset, without line terminators. */
	public static String[] readLines(String path) throws IOException
	{
		DebugLog.log(path);
		ArrayList<String> lines = new ArrayList<String>();
		try (BufferedReader reader = new BufferedReader(new FileReader(path)))
		{
			String line;
			while ((line = reader.readLine()) != null)
			{
				lines.add(line);
			}
		}
		return lines.toArray(new String[0]);
	}

	/** Writes the bytes as they are, replacing the file or appending to it. */
	public static void saveFile(String path, byte[] data, boolean append) throws IOException
	{
		DebugLog.log(path + " append=" + append);
		try (OutputStream out = new FileOutputStream(path, append))
		{
			out.write(data);
		}
	}

	/** Reads the bytes as platform-charset text and writes that text in the given encoding. */
	public static void saveFile(String path, byte[] data, String encoding, boolean append) throws IOException
	{
		DebugLog.log(path + " encoding=" + encoding + " append=" + append);
		saveFile(path, new String(data).getBytes(encoding), append);
	}

	/** Deletes the file, or the directory with everything in it. Failures are only logged. */
	public static void delete(String path)
	{
		DebugLog.log(path);
		deleteTree(new File(path));
	}

	public static void deleteFile(String path)
	{
		delete(path);
	}

	private static void deleteTree(File file)
	{
		File[] children = file.listFiles();
		if (children != null)
		{
			for (File child : children)
			{
				deleteTree(child);
			}
		}
		if (file.exists() && !file.delete())
		{
			DebugLog.log("Cannot delete " + file);
		}
	}
}
