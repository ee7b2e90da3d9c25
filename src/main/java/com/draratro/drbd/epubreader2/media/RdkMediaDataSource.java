/*
 * Adapts a DecryptedInputStream into a MediaDataSource (API 23 and later) so the platform media
 * player can read decrypted content at random offsets. The length is read once at construction.
 * readAt tracks the stream offset in position and seeks only when a request does not continue
 * where the last read ended. close releases the stream, after which readAt returns -1.
 */
package com.draratro.drbd.epubreader2.media;

import android.media.MediaDataSource;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.draratro.jp.DrmManager.DecryptedInputStream;

import java.io.IOException;

import logging.Logger;

@RequiresApi(api= Build.VERSION_CODES.M)
public class RdkMediaDataSource extends MediaDataSource {
    public static MediaDataSource newInstance(@NonNull final DecryptedInputStream _in) {
        Logger.debug("newInstance(%s)", _in.getUrl());
        return new RdkMediaDataSource(_in);
    }
    private DecryptedInputStream _in;
    private long _length;
    private long position;
    private RdkMediaDataSource(@NonNull final DecryptedInputStream _in) {
        super();
        this._in = _in;
        _length = _in.length();
        position = 0;
    }

    @Override
    public void close() throws IOException {
        Logger.debug("close()");
        if(_in != null) {
            _in.close();
            _in = null;
        }
    }

    @Override
    public long getSize() throws IOException {
        Logger.debug("getSize() -> %d", _length);
        return _length;
    }

    @Override
    public int readAt(long pos, byte[] buffer, int offset, int size) throws IOException {
        int result = -1;
        // A pos equal to _length is still passed to the stream; only offsets beyond it, or a
        // closed stream, return -1 directly.
        if((_in != null) && (pos <= _length)) {
            if(position != pos) {
                _in.seek(0, pos);
                Logger.debug("readAt seek:%d", pos);
                position = pos;
            }
            result = _in.read(buffer, offset, size);
            Logger.debug("readAt result:%d, %d", result, position + result);
            // Only positive counts advance position, so an end-of-stream or empty read leaves the
            // tracked offset unchanged.
            if(result > 0) {
                position += result;
            }
        }
        return result;
    }
}
