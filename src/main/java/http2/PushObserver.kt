package http2

import java.io.IOException
import okhttp3.internal.http2.ErrorCode
import okhttp3.internal.http2.Header
import okio.BufferedSource

/**
 * Observes streams pushed by the server.
 */
interface PushObserver {
    /**
     * Describes the request that the server intends to push a response for.
     *
     * @param streamId the server-initiated stream ID.
     * @param requestHeaders the headers of the pushed request.
     */
    fun onRequest(streamId: Int, requestHeaders: List<Header>): Boolean

    /**
     * The response headers corresponding to a pushed request.
     *
     * @param streamId the server-initiated stream ID.
     * @param responseHeaders the headers of the pushed response.
     * @param last true when there is no response data.
     */
    fun onHeaders(streamId: Int, responseHeaders: List<Header>, last: Boolean): Boolean

    /**
     * A chunk of response data corresponding to a pushed request.
     *
     * @param streamId the server-initiated stream ID.
     * @param source location of data corresponding with this stream ID.
     * @param byteCount number of bytes to read or discard from source.
     * @param last true if the stream is finished after these bytes.
     * @throws IOException if there was an I/O error processing the stream.
     */
    @Throws(IOException::class)
    fun onData(streamId: Int, source: BufferedSource, byteCount: Int, last: Boolean): Boolean

    /**
     * Indicates the reason why this stream was canceled.
     *
     * @param streamId the server-initiated stream ID.
     * @param errorCode reason for the stream cancellation.
     */
    fun onReset(streamId: Int, errorCode: ErrorCode)

    /**
     * Shared default observer that takes every push and keeps nothing from it.
     */
    companion object {
        @JvmField
        val none: PushObserver = PushObserverNone()

        // Returns true from every callback and stores no state, so one instance can serve every
        // connection.
        class PushObserverNone : PushObserver {
            override fun onRequest(streamId: Int, requestHeaders: List<Header>): Boolean {
                return true
            }

            override fun onHeaders(streamId: Int, responseHeaders: List<Header>, last: Boolean): Boolean {
                return true
            }

            // Skips all byteCount bytes even though none are kept, so the source is left past this
            // stream's data; an I/O failure while skipping propagates as IOException.
            @Throws(IOException::class)
            override fun onData(streamId: Int, source: BufferedSource, byteCount: Int, last: Boolean): Boolean {
                source.skip(byteCount.toLong()) // Discards the bytes from the source.
                return true
            }

            // Resets need no handling because nothing is held for the stream.
            override fun onReset(streamId: Int, errorCode: ErrorCode) {
            }
        }
    }
}
