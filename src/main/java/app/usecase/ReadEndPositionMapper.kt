/*
 * Turns the stored read-end position bytes into a String with the platform default charset, for
 * GetReadEndPageUseCase's position getter.
 */
package app.usecase

import app.model2.ByteBuffer
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource
import java.nio.charset.Charset

object ReadEndPositionMapper : Function1<ByteBuffer, SingleSource<out String>> {
    override fun invoke(byteReadEndPos: ByteBuffer): SingleSource<out String> {
        return Single.just(String(byteReadEndPos.buffer, Charset.defaultCharset()))
    }
}
