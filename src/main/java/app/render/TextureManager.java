package app.render;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;

/**
 * TextureManager manages all textures for a scene including binding
 */
public class TextureManager {
    public SparseArray<Texture> texturesById;
    public ArrayList<Texture> textures = new ArrayList<>();
    public int activeUnit;
    public int boundId;

    public TextureManager(Context context) {
        texturesById = new SparseArray<Texture>();
    }

    /**
     * Create a new usable texture object
     *
     * @return Texture initialized for this manager
     */
    public Texture createTexture() {
        Texture result = new Texture(this);
        textures.add(result);
        return result;
    }

    /**
     * Bind a Texture object prior to glTexImage2D or a shader draw call
     *
     * @param texture texture to bind, or null to unbind
     */
    public void bind(Texture texture, int unit) {
        // Unit and binding are cached to skip redundant GL calls, which only holds if all binding
        // goes through this manager.
        boolean unitChanged = activeUnit != unit;
        if (unitChanged) {
            GLES20.glActiveTexture(unit);
            activeUnit = unit;
        }

        int id = (texture != null) ? texture.getValue() : 0;
        // The cached id is the one bound on the active unit, so a new unit always binds.
        if (unitChanged || id != boundId) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id);
            boundId = id;
        }
    }

    public boolean isBound(Texture texture) {
        return texture.getValue() == boundId;
    }


    public void removeTexture(Texture tex) {
        // Disposes textures that are still live; dispose calls back here, but by then the id is 0
        // so only the list removal runs.
        if (tex.isSet()) {
            Log.w("TextureManager", "removeTexture called with undeleted Texture");
            tex.dispose();
        }
        textures.remove(tex);
    }
}
