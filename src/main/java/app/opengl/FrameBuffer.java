/*
 * Off-screen render target. setup creates a framebuffer with a 16-bit depth renderbuffer and an
 * RGBA texture as its color attachment, sized width by height. bind sends drawing there, unbind
 * returns drawing to the default framebuffer 0, and getTextureId exposes the color output for
 * later sampling. purge deletes the GL objects; call setup before bind.
 */
package app.opengl;

import static android.opengl.GLES20.*;

public class FrameBuffer implements RenderTarget {
    /**
     * A new instance starts with all ids at 0. purge only skips -1, and GL ignores deleting name
     * 0.
     */
    public int framebufferId;
    public int textureId;
    public int renderbufferId;
    public int width;
    public int height;

    public FrameBuffer() {
    }

    public static FrameBuffer create() {
        return new FrameBuffer();
    }

    @Override
    public int getTextureId() {
        return textureId;
    }

    @Override
    public void bind() {
        glBindFramebuffer(GL_FRAMEBUFFER, framebufferId);
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public void purge() {
        if (textureId != -1) {
            glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = -1;
        }

        if (renderbufferId != -1) {
            glDeleteRenderbuffers(1, new int[]{renderbufferId}, 0);
            renderbufferId = -1;
        }

        if (framebufferId != -1) {
            glDeleteFramebuffers(1, new int[]{framebufferId}, 0);
            framebufferId = -1;
        }
    }

    @Override
    public void setup(int width, int height) {
        // Purging first lets setup be called again, for example with a new size, without keeping
        // the earlier objects.
        purge();

        this.width = width;
        this.height = height;

        int[] frame = new int[]{-1};
        glGenFramebuffers(1, frame, 0);
        framebufferId = frame[0];

        // The framebuffer must be bound before attachments are made. It, the renderbuffer and the
        // texture all stay bound after setup returns.
        glBindFramebuffer(GL_FRAMEBUFFER, framebufferId);
        int[] id = new int[]{-1};
        glGenRenderbuffers(1, id, 0);
        renderbufferId = id[0];

        glBindRenderbuffer(GL_RENDERBUFFER, renderbufferId);
        glRenderbufferStorage(GL_RENDERBUFFER, GL_DEPTH_COMPONENT16, this.width, this.height);
        glFramebufferRenderbuffer(GL_FRAMEBUFFER, GL_DEPTH_ATTACHMENT, GL_RENDERBUFFER, renderbufferId);

        id = new int[]{-1};
        glGenTextures(1, id, 0);
        textureId = id[0];

        glBindTexture(GL_TEXTURE_2D, textureId);
        // Null pixel data allocates storage without uploading anything.
        glTexImage2D(GL_TEXTURE_2D, 0, GL_RGBA, this.width, this.height, 0, GL_RGBA, GL_UNSIGNED_BYTE, null);

        // Nearest filtering with no mipmaps, plus edge clamping, keeps the texture complete in ES
        // 2.0 even when the size is not a power of two.
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_NEAREST);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_NEAREST);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);

        glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0, GL_TEXTURE_2D, textureId, 0);

        int status = glCheckFramebufferStatus(GL_FRAMEBUFFER);
        // An incomplete framebuffer throws with the status code. Objects created so far stay until
        // the next purge or setup.
        if (status != GL_FRAMEBUFFER_COMPLETE) {
            throw new RuntimeException("Failed to initialize framebuffer object " + status);
        }
    }

    @Override
    public void unbind() {
        glBindFramebuffer(GL_FRAMEBUFFER, 0);
    }
}
