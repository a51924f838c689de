/*
 * Wraps one data stream, input or output, to read and write four-byte big-endian ints, the format
 * CDailyReward keeps its day and count in.
 */
package com.prilanor.engine;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** A file opened by CFileSystem, for reading or for writing. */
public class CFile {
	private final DataInputStream in;
	private final DataOutputStream out;

	CFile(DataInputStream in, DataOutputStream out) {
		this.in = in;
		this.out = out;
	}

	public void writeInt(int value) throws IOException {
		out.writeInt(value);
	}

	public int readInt() throws IOException {
		return in.readInt();
	}

	/**
	 * Closes whichever stream was given; CFileSystem passes only one, the other null.
	 */
	public void close() throws IOException {
		((Closeable) (in != null ? in : out)).close();
	}
}
