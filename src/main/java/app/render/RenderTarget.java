/*
 * Renders into an offscreen texture through a framebuffer that has the texture as its color
 * attachment and a 16-bit depth renderbuffer. The texture, the framebuffer and the renderbuffer
 * are each created on first use, and storage is reallocated whenever the requested size differs
 * from the allocated one. Each render binds the framebuffer, sets an inset viewport, clears, runs
 * the callback, then rebinds the default framebuffer and restores the context's viewport.
 */
package app.render;

import android.opengl.GLES20;

/**
 * RenderTarget manages a Texture suitable for offscreen rendering
 */

public class RenderTarget {
    public Texture texture;
    /**
     * Allocated size of the current storage; 0 means none yet. A mismatch with targetWidth or
     * targetHeight triggers reallocation on the next render.
     */
    public int width = 0;
    public int targetWidth = 512;
    public int height = 0;
    public int targetHeight = 512;
    /**
     * Pixels left unused on every edge; for a 512 target with inset 1 the viewport is (1, 1, 510,
     * 510).
     */
    public int inset = 0;
    public int framebufferId = 0;
    public int renderbufferId = 0;


    public void render(Node parent, Renderer.Callback callback) {
        RenderContext context = parent.renderContext;

        // A missing texture, or one whose GL id is no longer set, is replaced with a fresh linear,
        // clamped texture.
        if (texture == null || !texture.isSet()) {
            texture = parent.textures.createTexture();

            TextureParams params = new TextureParams();
            params.magFilter = TextureParams.FilterMode.LINEAR;
            params.minFilter = TextureParams.MipFilter.LINEAR;
            params.wrapS = params.wrapT = TextureParams.WrapMode.CLAMP;
            texture.apply(params);
            // A new texture has no storage and is not attached yet.
            width = height = 0;
        }

        // create framebuffer and renderbuffer
        if (framebufferId == 0) {
            int[] buf = new int[1];
            GLES20.glGenFramebuffers(1, buf, 0);
            framebufferId = buf[0];
            GLES20.glGenRenderbuffers(1, buf, 0);
            renderbufferId = buf[0];
            // Zeroing the size forces the storage and attachment block below to run for the newly
            // generated objects.
            width = height = 0;
        }

        // define framebuffer
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, renderbufferId);

        // (re)allocate storage when the target size changed
        if (targetWidth != width || targetHeight != height) {
            width = targetWidth;
            height = targetHeight;

            // glTexImage2D acts on the texture bound to GL_TEXTURE_2D, so this texture must be
            // bound first.
            context.bindTexture(texture);

            // define texture
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, width, height,
                    0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_BYTE, null);

            // tie framebuffer
            GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, width, height);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture.getValue(), 0);
            GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER, renderbufferId);


        }

        GLES20.glViewport(inset, inset, width - inset * 2, height - inset * 2);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        if (callback != null) {
            callback.invoke(context);
        }

        // The context's viewport describes the default framebuffer and is reapplied once rendering
        // returns to it.
        int[] viewport = context.viewport;

        // done
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, 0);
        // Only the viewport is restored; the clear colour and bound textures are left as the
        // callback set them.
        GLES20.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
    }
}
