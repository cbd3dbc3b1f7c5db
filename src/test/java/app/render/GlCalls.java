/*
 * Replaces selected GLES20 methods under Robolectric with stubs that append a short text line to a
 * shared static log, so a test can compare the exact sequence of calls. It also answers
 * glGetShaderiv from the compileFails flag. Tests must clear the log and reset the flag between
 * runs, as both are static.
 */
package app.render;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

/**
 * Robolectric's GLES20 shadow that also records the texture, framebuffer, buffer and attribute
 * calls it lets pass, so a test can see what reached GL, and can fail shader compiles.
 */
@Implements(GLES20.class)
public class GlCalls extends ShadowGLES20 {

    public static final List<String> calls = new ArrayList<>();
    public static boolean compileFails = false;

    @Implementation
    protected static void glGetShaderiv(int shader, int pname, int[] params, int offset) {
        // Every query, whatever pname, answers 1, or 0 when compileFails is set, which a compile
        // status check reads as success or failure.
        params[offset] = compileFails ? 0 : 1;
    }

    @Implementation
    protected static void glActiveTexture(int unit) {
        // Logged as the unit index, so GL_TEXTURE1 becomes "active 1".
        calls.add("active " + (unit - GLES20.GL_TEXTURE0));
    }

    @Implementation
    protected static void glBindTexture(int target, int texture) {
        calls.add("bind " + texture);
    }

    @Implementation
    protected static void glFramebufferTexture2D(int target, int attachment, int textarget, int texture, int level) {
        calls.add("attach " + texture);
    }

    @Implementation
    protected static void glGenerateMipmap(int target) {
        calls.add("mipmap");
    }

    @Implementation
    protected static void glDeleteTextures(int n, int[] textures, int offset) {
        // Only the id at offset is logged, whatever n is; the same holds for glDeleteBuffers.
        calls.add("delete texture " + textures[offset]);
    }

    @Implementation
    protected static void glDeleteBuffers(int n, int[] buffers, int offset) {
        calls.add("delete buffer " + buffers[offset]);
    }

    @Implementation
    protected static void glVertexAttribPointer(int location, int size, int type, boolean normalized, int stride, int offset) {
        // The offset overload tags its value as bytes and the Buffer overload logs the buffer's
        // element position, so a test can tell which path a VertexAttrib took.
        calls.add("pointer " + location + " " + size + " " + stride + " byte " + offset);
    }

    @Implementation
    protected static void glVertexAttribPointer(int location, int size, int type, boolean normalized, int stride, Buffer data) {
        calls.add("pointer " + location + " " + size + " " + stride + " element " + data.position());
    }
}
