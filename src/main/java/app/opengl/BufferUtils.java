/*
 * Allocates direct float buffers in native byte order for handing data to OpenGL, either empty
 * with a given length or filled from an array. Each is positioned at 0.
 */
package app.opengl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class BufferUtils {

    public static FloatBuffer allocateFloatBuffer(int length) {
        // Four bytes per float, so a length of 6 allocates 24 bytes.
        ByteBuffer bfr = ByteBuffer.allocateDirect(length * 4);
        bfr.order(ByteOrder.nativeOrder());
        FloatBuffer floatBfr = bfr.asFloatBuffer();
        floatBfr.position(0);
        return floatBfr;
    }

    public static FloatBuffer toFloatBuffer(float[] values) {
        ByteBuffer bfr = ByteBuffer.allocateDirect(values.length * 4);
        bfr.order(ByteOrder.nativeOrder());

        FloatBuffer floatBfr = bfr.asFloatBuffer();

        floatBfr.put(values);
        // Rewinds after put so readers start at the first value and not past the end.
        floatBfr.position(0);
        return floatBfr;
    }

}
