package app.render;

import android.opengl.GLES20;

/**
 * Render pass that clears the framebuffer and runs the node's callback
 */
public class ClearPass implements NodeVisitor {

    public void visit(Node node) {
        // Depth is cleared along with color so the previous frame's depth values cannot reject
        // this frame's fragments.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        Renderer.Callback cb = node.callback;
        if (cb != null) {
            cb.invoke(node.renderContext);
        }
    }
}
