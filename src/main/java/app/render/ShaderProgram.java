package app.render;

import android.opengl.GLES20;

/**
 * Base class for shader programs registered with a scene.
 */
public abstract class ShaderProgram extends IntRef {
    public int[] attribLocations;
    public final Scene scene;

    /**
     * Registers itself with the scene on construction, so every instance ends up in scene.shaders
     * even if never attached.
     */
    public ShaderProgram(Scene _scene) {
        scene = _scene;
        scene.shaders.add(this);

        // init attrib locations (uniform locations are looked up by each subclass)
        attribLocations = new int[4];
        // -1 matches what glGetAttribLocation returns for an unknown name, so unloaded slots read
        // the same as missing attributes.
        for (int i = 0; i < attribLocations.length; i++) {
            attribLocations[i] = -1;
        }
    }

    public abstract void prepare(RenderContext rc);
    public abstract void draw(RenderContext rc);
    public abstract void attach(Scene scene);

    /**
     * Only slots 0 to 3 are valid; the program must already hold its GL id, since the lookup uses
     * getValue().
     */
    public void loadAttribLocation(int attrib, String name) {
        if (attrib < 0 || attrib >= attribLocations.length) {
            throw new IllegalArgumentException("Illegal vertex attribute specified");
        }
        int programId = getValue();
        attribLocations[attrib] = GLES20.glGetAttribLocation(programId, name);
    }
}
