package com.velrerix.sts.server.commons.vmware.core;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;

/**
 * 
 * Tailing functionality for an InputStream from a file.
 * 
 */
public class TailingInputStream extends InputStream {

	/**
	 * Polling period in milliseconds while waiting for new data.
	 */
	private static final long SAMPLE_INTERVAL = 500;

	private final File logfile;

	/**
	 * Being false, reading starts at the file's length when it is opened, so only content written
	 * afterwards is returned.
	 */
	private final boolean startAtBeginning = false;
	
	private volatile boolean tailing;
	
	private RandomAccessFile file;
	private long filePointer;

	byte [] buffer = new byte[8192];
	int bufferIndex = 0;
	int bufferSize = 0;
	
	public TailingInputStream(File logfile) {
		this.logfile = logfile;
		this.tailing = true;
	}

	@Override
	public void close() throws IOException {
		super.close();
		// Clearing this ends the wait in openFile if the file never appears, and the polling in read.
		this.tailing = false;
		if (file!=null) {
			this.file.close();
		}
	}

	private void openFile() throws InterruptedIOException, FileNotFoundException {
		// the file is opened lazily on first read; wait until it exists
		while (tailing && !logfile.exists()) {
			try {
				Thread.sleep(SAMPLE_INTERVAL);
			}
			catch (InterruptedException e) {
				throw new InterruptedIOException();
			}
		}
		if (startAtBeginning) {
			filePointer = 0;
		}
		else {
			filePointer = logfile.length();
		}
		this.file = new RandomAccessFile(logfile, "r");		
	}

	/**
	 * Blocks and polls until a byte is available; returns -1 once the stream is closed.
	 */
	public int read() throws IOException {
		if (file==null) {
			openFile();
		}
		if (bufferIndex < bufferSize) {
			return buffer[bufferIndex++] & 0xff;
		}
		while (tailing) {
			long fileLength = logfile.length();
			if (fileLength < filePointer) {
				// file was truncated or replaced, start over from the beginning
				this.file.close();
				this.file = new RandomAccessFile(logfile, "r");
				this.filePointer = 0;
			}
			if (filePointer < file.length()) {
				// Seek on every pass because the position may have been reset above.
				file.seek(filePointer);
				this.bufferSize = file.read(buffer);
				this.bufferIndex = 0;
				this.filePointer = file.getFilePointer();
				if (bufferSize>0) {
					return buffer[bufferIndex++] & 0xff;
				}
			}
			try {
				Thread.sleep(SAMPLE_INTERVAL);
			}
			catch (InterruptedException e) {
				throw new InterruptedIOException();
			}
		}
		return -1;
	}
	
	/**
	 * Returns only what is already buffered, or one byte from read() when the buffer is empty;
	 * with 3 bytes buffered and len 10 it returns 3.
	 */
	public int read(byte[] b, int off, int len) throws IOException {
		if (b == null) {
			throw new NullPointerException();
		}
		else if ((off < 0) || (len < 0) || (len > b.length - off)) {
			throw new IndexOutOfBoundsException();
		}
		else if (len == 0) {
			return 0;
		}
		if (bufferIndex < bufferSize) {
			int i = 0;
			while (i < len && bufferIndex <bufferSize) {
				b[off + i] = buffer[bufferIndex++];
				i++;
			}
			return i;	
		}	
		int c = read();
		if (c == -1) {
			return -1;
		}
		b[off] = (byte)c;
		return 1;
	}

}
