package app.render;

import android.opengl.GLES20;

/**
 * Base class for shader programs registered with a scene.
 */
public abstract class ShaderProgram extends IntRef {
    public int[] attribLocations;
    public int mvpLocation;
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

    /**
     * Enables the position attribute; subclasses add their own uniforms.
     */
    public void prepare(RenderContext rc) {
        GLES20.glEnableVertexAttribArray(attribLocations[0]);
    }

    /**
     * Uploads the context's MVP; subclasses add their own matrices.
     */
    public void draw(RenderContext rc) {
        GLES20.glUniformMatrix4fv(mvpLocation, 1, false, rc.mvpMatrix, 0);
    }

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

    /**
     * Compiles both sources and links them into this program, whose id it keeps, with aPosition in
     * attribute slot 0 and uMvpMatrix; returns the ids of the program, the vertex shader and the
     * fragment shader.
     */
    public int[] link(String vertexSource, String fragmentSource) throws RenderException {
        int[] ids = { GLES20.glCreateProgram(), compile(GLES20.GL_VERTEX_SHADER, vertexSource),
                compile(GLES20.GL_FRAGMENT_SHADER, fragmentSource) };
        GLES20.glAttachShader(ids[0], ids[1]);
        GLES20.glAttachShader(ids[0], ids[2]);
        GLES20.glLinkProgram(ids[0]);

        int[] status = new int[1];
        GLES20.glGetProgramiv(ids[0], GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            String log = GLES20.glGetProgramInfoLog(ids[0]);
            GLES20.glDeleteProgram(ids[0]);
            throw new RenderException("Linking failed: " + log);
        }
        setValue(ids[0]);
        loadAttribLocation(0, "aPosition");
        mvpLocation = GLES20.glGetUniformLocation(ids[0], "uMvpMatrix");
        return ids;
    }

    public static int compile(int type, String source) throws RenderException {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);

        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new RenderException("Compiling failed: " + log);
        }
        return shader;
    }
}
