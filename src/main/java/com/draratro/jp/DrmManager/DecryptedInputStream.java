/*
 * Wraps a native decrypted-data handle as an InputStream by pulling chunks into a Java buffer and
 * serving reads from it. The constructor fixes the total length and sizes the buffer. mPosInStream
 * tracks the logical position and mPosInBuffer the next buffered byte, and reads refill through
 * updateBuffer when the chunk runs out. Seek, skip and reset move the native position first and
 * then refill, so the buffer restarts there. Once closed, the handle is zero and reads, seek and
 * skip throw IOException.
 */
package com.draratro.jp.DrmManager;

import java.io.IOException;
import java.io.InputStream;

public class DecryptedInputStream extends InputStream {

	public static final int SEEK_BEGIN = 0;
	public static final int SEEK_CURRENT = 1;
	public static final int SEEK_END = 2;
	/**
	 * Native handle; zero means not open or already closed, and the guarded methods test it before
	 * any native call.
	 */
	private long mNativeInstance = 0;
	private String mUrl = null;
	private long mLength = -1;
	/**
	 * Valid byte count from the last refill; mPosInBuffer starts at -1 so that the first read
	 * forces a refill before anything is copied.
	 */
	private int mBufferSize = 0;
	private long mPosInStream = 0;
	private int mPosInBuffer = -1;
	private long mMark=-1;
	private byte[] mBuffer = null;

	private DecryptedInputStream() {
	}

	/**
	 * Calling length here both records mLength and allocates mBuffer, and the reads rely on both
	 * before their first refill.
	 */
	public DecryptedInputStream(long instance,String url) {
		this.mNativeInstance = instance;
		this.mUrl = url;
		this.mLength = length();
	}

	/**
	 * Sets mBufferSize to whatever the native read returns and rewinds mPosInBuffer only when that
	 * is positive; false tells callers that no data came back.
	 */
	private boolean updateBuffer() throws OutOfMemoryError {
		boolean ret=false;
		try {
			available();
		} catch (IOException e)
		{}
		mBufferSize = nativeDecryptedStreamReadSome(mNativeInstance, mBuffer);
		if (mBufferSize > 0) {
			mPosInBuffer = 0;
			ret = true;

		}
		return ret;
	}

	@Override
	public int available() throws IOException {
		if (mNativeInstance == 0) {
			throw new IOException("not open");
		}
		int lresult;
		if (mLength != -1 ) {
			lresult =  (int)(mLength - mPosInStream);
		} else {
			lresult = (int)length();
		}
		return lresult;
	}

	@Override
	public void close() throws IOException {
		if (mNativeInstance == 0) {
			return;
		}
		nativeDecryptedStreamClose(mNativeInstance);
		mNativeInstance = 0;
	}

	public boolean isValid(){
		if (mNativeInstance == 0) {
			return false;
		}
		return nativeDecryptedStreamIsValid(mNativeInstance);
	}

	/**
	 * 
	 * @return length of decrypted data stream
	 */
	public long length() {
		// Buffer size is chosen only on the first call: under 64 KiB it matches the data exactly,
		// under 512 KiB it is 64 KiB, otherwise 512 KiB; e.g. 300000 bytes get a 65536-byte
		// buffer.
		long l;
		l = nativeDecryptedStreamGetLength(mNativeInstance);
		if (mBuffer == null) {
			if (l < 0x10000) {
				mBuffer = new byte[(int) l];
			} else if (l < 0x80000) {
				mBuffer = new byte[0x10000];
			} else {
				mBuffer = new byte[0x80000];
			}
		}
		return l;
	}

	@Override
	public void mark(int readlimit) {
		// Only the stream position is recorded and readlimit is ignored, because reset seeks the
		// native handle back instead of replaying the buffer.
		mMark = mPosInStream;
	}

	@Override
	public boolean markSupported() {
		return true;
	}

	@Override
	public int read() throws IOException {
		if (mNativeInstance == 0) {
			throw new IOException("not open");
		}
		if (mPosInStream >= mLength) {
			return -1;
		}
		if (mBuffer == null || mPosInBuffer == -1 || mPosInBuffer >= mBufferSize) {
			boolean g;
			try {
				g=updateBuffer();
			} catch(OutOfMemoryError e) {
				throw new IOException("Caught an exception at UpdateBuffer: OutOfMemoryError");
			}
			
			if (!g) {
				return -1;
			}
		}
		int c = -1;
		if (mBuffer != null) {
			mPosInStream++;
			c =(int) mBuffer[mPosInBuffer++] & 0xff;
		}
		return c;
	}

	@Override
	public int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (mNativeInstance == 0) {
			throw new IOException("not open");
		}
		if (mPosInStream >= mLength) {
			return -1;
		}
		if (b == null) {
			throw new NullPointerException();
		}
		if (off < 0 || len < 0 || len > b.length - off) {
			throw new IndexOutOfBoundsException();
		}
		if (len == 0) {
			return 0;
		}
		int bytesRead = 0;
		int readable = 0;

		// Each pass either copies what is left of the chunk or refills it, so a request spanning
		// chunks is served in pieces; e.g. 536 bytes left and len 1000 copies 536, refills, copies
		// 464 and returns 1000.
		while (len > 0) {
			readable = mBufferSize - mPosInBuffer;
			if (readable <= 0 || mBufferSize <= 0 || mPosInBuffer == -1) {
				boolean g;
				try {
					g=updateBuffer();
				} catch(OutOfMemoryError e) {
					throw new IOException("Caught an exception at UpdateBuffer: OutOfMemoryError");
				}
				if (!g) {
					break;
				}
			} else {
				if (len < readable) {
					readable = len;
				}
				try {
					System.arraycopy(mBuffer, mPosInBuffer, b, off + bytesRead, readable);
				} catch (Exception e) {
					throw new IOException("Caught an exception at System.arrayCopy:" +e.toString());
				}

				bytesRead += readable;
				len -= readable;
				mPosInBuffer += readable;
				mPosInStream += readable;
			}


		}

		// Returns -1 only when nothing was copied, so a short final read still returns its count
		// first.
		if (bytesRead > 0) {
			return bytesRead;
		} else {
			return -1;
		}
	}

	@Override
	public synchronized void reset() throws IOException {
		if (mMark == -1) {
			throw new IOException("not marked");
		}
		mPosInStream = mMark;
		nativeDecryptedStreamSeek(mNativeInstance, mMark, SEEK_BEGIN);
		updateBuffer();
	}

	public long seek(int origin, long offset) throws IOException {
		if (mNativeInstance == 0) {
			throw new IOException("not open");
		}
		// The native position moves and the buffer reloads before the Java position is updated by
		// origin and clamped to 0..mLength.
		nativeDecryptedStreamSeek(mNativeInstance, offset, origin);

		updateBuffer();

		switch(origin) {
		case SEEK_BEGIN:
			mPosInStream = offset;
			break;
		case SEEK_CURRENT:
			mPosInStream += offset;
			break;
		case SEEK_END:
			mPosInStream = mLength - offset;
			break;
		}
		if (mPosInStream < 0) {
			mPosInStream = 0;
		} else if (mPosInStream > mLength) {
			mPosInStream = mLength;
		}

		return mPosInStream;
	}

	@Override
	public long skip(long n) throws IOException {

		long skipped = -1;
		long preSkip = -1;

		if (mNativeInstance == 0) {
			throw new IOException("not open");
		}
		preSkip = mPosInStream;
		nativeDecryptedStreamSeek(mNativeInstance, mPosInStream + n, SEEK_BEGIN);
		updateBuffer();
		mPosInStream += n;
		if (mPosInStream < 0) {
			mPosInStream = 0;
		} else if (mPosInStream > mLength) {
			mPosInStream = mLength;
		}
		// Reports the distance after clamping; e.g. at 100 of 150, a skip of 80 lands at 150 and
		// returns 50.
		skipped = mPosInStream - preSkip;
		return skipped;
	}

	public static native void nativeDecryptedStreamClose(long instance);
	public static native int nativeDecryptedStreamReadOne(long instance);
	public static native int nativeDecryptedStreamReadOffLen(long instance, byte buf[], int off, int len);
	public static native long nativeDecryptedStreamSkip(long instance, long n);
	public static native int nativeDecryptedStreamReadSome(long instance, byte buf[]);
	public static native long nativeDecryptedStreamSeek(long instance, long l, int i);
	public static native long nativeDecryptedStreamGetLength(long instance);
	public static native boolean nativeDecryptedStreamIsValid(long instance);
	public String getUrl() {
		return mUrl;
	}

}
