package com.prilanor.engine;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/** Files in the game's private folder, which GameActivity sets. */
public class CFileSystem {
	static File directory;

	/** Replaces the file. */
	public static CFile openFileForWriting(String name) throws IOException {
		return new CFile(null, new DataOutputStream(new FileOutputStream(new File(directory, name))));
	}

	/** Throws when the file does not exist. */
	public static CFile openFileForReading(String name) throws IOException {
		return new CFile(new DataInputStream(new FileInputStream(new File(directory, name))), null);
	}
}
