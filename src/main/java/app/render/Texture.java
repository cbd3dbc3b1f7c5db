package app.render;

import android.opengl.GLES20;

/**
 * Texture wraps a GL texture object owned by a TextureManager
 */

public class Texture extends IntRef {

    public TextureManager manager;

    public Texture(TextureManager textureManager) {
        super();
        manager = textureManager;
        // Generates the GL name at construction, so a GL context must already be current.
        GLES20.glGenTextures(1, value, 0);
    }

    // Apply initial collection of texture options
    public void apply(TextureParams params) {
        // Goes through the manager so its cached binding stays in step with GL; this leaves unit 0
        // active.
        manager.bind(this, GLES20.GL_TEXTURE0);

        // set texturing parameters
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, params.minFilter.glValue);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, params.magFilter.glValue);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, params.wrapS.glValue);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, params.wrapT.glValue);

        // Only a trilinear minification filter needs a mip chain; other filters would ignore it.
        if (params.minFilter == TextureParams.MipFilter.TRILINEAR) {
            GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
        }

    }

    /**
     * Delete the GL texture and remove this object from its manager
     */
    public void dispose() {
        if (isSet()) {
            // special case: dispose is called while textureManager holds texture bound
            if (manager != null && manager.isBound(this)) {
                // unbind it first so the manager's bound state stays valid
                manager.bind(null, manager.activeUnit);
            }

            GLES20.glDeleteTextures(1, value, 0);
            // Zeroing the id marks the texture as deleted, so a second dispose or removeTexture
            // does no GL work.
            value[0] = 0;
        }

        if (manager != null) {
            manager.removeTexture(this);
            // Clearing manager before the removal returns keeps removeTexture and dispose from
            // calling each other endlessly.
            manager = null;
        }
    }
}
