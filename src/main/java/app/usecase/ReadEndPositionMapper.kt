package app.usecase

import app.model2.ByteBuffer2
import jb.v_2
import jb.z_2
import java.nio.charset.Charset

object ReadEndPositionMapper : Function1<ByteBuffer2, z_2<out String>> {
    override fun invoke(byteReadEndPos: ByteBuffer2): z_2<out String> {
        // The bytes are decoded with the platform default charset, so the result follows device
        // settings.
        return v_2.o(String(byteReadEndPos.buffer, Charset.defaultCharset()))
    }
}
