package app.media

import android.graphics.Bitmap
import com.bumptech.glide.gifdecoder.GifDecoder.BitmapProvider
import com.bumptech.glide.gifdecoder.StandardGifDecoder
import java.io.InputStream

/**
 * Frames of an animated GIF, decoded by Glide's gifdecoder. [readStream] reads the whole GIF;
 * [advance] moves to the next frame (from the last one back to the first) and [getFrame] draws the
 * current frame into a new bitmap, which belongs to the caller.
 */
class GifDecoder {
    private val decoder = StandardGifDecoder(SimpleBitmapProvider)

    /**
     * Reads the GIF from the stream (contentLength is a size hint, 0 when not known).
     * Returns 0 when the GIF was read, another status of Glide's decoder otherwise.
     */
    fun readStream(stream: InputStream?, contentLength: Int): Int = decoder.read(stream, contentLength)

    fun advance() = decoder.advance()

    /** Index of the current frame, -1 before the first [advance]. */
    fun getCurrentIndex(): Int = decoder.currentFrameIndex

    fun getFrameCount(): Int = decoder.frameCount

    /**
     * How many times the animation is to be played, from the GIF's loop count: 0 means without end,
     * 1 when the GIF has no loop count.
     */
    fun getLoopCount(): Int = decoder.totalIterationCount

    fun getFrame(): Bitmap? = decoder.nextFrame

    /** How long the current frame is shown, in milliseconds. */
    fun getCurrentDelay(): Int = decoder.nextDelay

    /**
     * Moves to the frame at index; -1 goes back to before the first frame, so that the next
     * [advance] shows frame 0.
     */
    fun setCurrentIndex(index: Int) {
        decoder.resetFrameIndex()
        for (i in 0..index) {
            decoder.advance()
        }
    }

    /** Frees the decoder's buffers; the decoder is not used afterwards. */
    fun recycle() = decoder.clear()

    private object SimpleBitmapProvider : BitmapProvider {
        override fun obtain(width: Int, height: Int, config: Bitmap.Config): Bitmap =
            Bitmap.createBitmap(width, height, config)

        override fun release(bitmap: Bitmap) = bitmap.recycle()

        override fun obtainByteArray(size: Int): ByteArray = ByteArray(size)

        override fun release(bytes: ByteArray) {}

        override fun obtainIntArray(size: Int): IntArray = IntArray(size)

        override fun release(array: IntArray) {}
    }
}
