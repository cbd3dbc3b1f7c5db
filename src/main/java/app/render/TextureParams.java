/*
 * Holds one texture's minification, magnification and wrap settings as enums that each carry the
 * matching GLES20 constant in glValue, so callers pick enum values and the GL numbers are read
 * from them.
 */
package app.render;

import android.opengl.GLES20;

/**
 * Filtering and wrapping of a texture, applied by Texture.apply.
 */
public class TextureParams {

    public enum FilterMode {
        LINEAR(GLES20.GL_LINEAR);

        public final int glValue;

        FilterMode(int glValue) {
            this.glValue = glValue;
        }
    }

    public enum MipFilter {
        LINEAR(GLES20.GL_LINEAR),
        TRILINEAR(GLES20.GL_LINEAR_MIPMAP_LINEAR);

        public final int glValue;

        MipFilter(int glValue) {
            this.glValue = glValue;
        }
    }

    public enum WrapMode {
        CLAMP(GLES20.GL_CLAMP_TO_EDGE),
        REPEAT(GLES20.GL_REPEAT);

        public final int glValue;

        WrapMode(int glValue) {
            this.glValue = glValue;
        }
    }

    /**
     * The TRILINEAR default samples mipmap levels, and EngineTest expects applying it to emit a
     * glGenerateMipmap call that LINEAR does not.
     */
    public MipFilter minFilter = MipFilter.TRILINEAR;
    public FilterMode magFilter = FilterMode.LINEAR;
    /**
     * Both axes repeat by default, while CLAMP holds lookups at the edge texel.
     */
    public WrapMode wrapS = WrapMode.REPEAT;
    public WrapMode wrapT = WrapMode.REPEAT;
}
