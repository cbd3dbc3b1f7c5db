/*
 * Supplies vertex attribute pointers either from a client-side NIO buffer or from a GL buffer
 * object.
 */
package app.render;

import android.opengl.GLES20;

import java.nio.Buffer;

/**
 * Source of vertex attribute data, either a client-side buffer or a GL buffer object
 */

public abstract class VertexAttrib {
    public int stride;
    public int size;
    public int type = GLES20.GL_FLOAT;
    public int offset = 0;

    public abstract boolean bind(int vertexAttribLocation);
    public abstract void release();

    /**
     * Builds a buffer-object attribute only; type stays GL_FLOAT and offset 0.
     */
    public static VertexAttrib create(int bufferId, int size, int stride) {
        VertexAttrib attrib = new VertexAttrib.BufferArray(bufferId);
        attrib.stride = stride;
        attrib.size = size;

        return attrib;
    }

    public static class ClientArray extends VertexAttrib {
        public Buffer data;

        public ClientArray(Buffer data) {
            this.data = data;
        }

        public void release() {
            this.data = null;
        }

        @Override
        public boolean bind(int location) {
            // Moves the buffer's position so GL reads from this element.
            data.position(offset);

            GLES20.glVertexAttribPointer(location, size, type, false, stride, data);
            return true;
        }
    }

    public static class BufferArray extends VertexAttrib {
        public int bufferId;

        public BufferArray(int bufferId) {
            this.bufferId = bufferId;
        }

        @Override
        public void release() {
            // A zero id marks the buffer as already deleted, so repeated calls do nothing.
            if (bufferId != 0) {
                int[] tmp = new int[] { bufferId };
                GLES20.glDeleteBuffers(1, tmp, 0);
                bufferId = 0;
            }
        }

        @Override
        public boolean bind(int location) {
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferId);
            // The offset counts 4-byte elements and is converted to bytes: offset 3 becomes byte
            // 12.
            GLES20.glVertexAttribPointer(location, size, type, false, stride, offset*4);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
            return true;
        }
    }
}
