package app.render;

import android.opengl.GLES20;

import java.util.ArrayList;

/**
 * Holds the shader programs and tracks which one is current.
 */
public class Scene {

    public ArrayList<ShaderProgram> shaders = new ArrayList<>();
    public ShaderProgram program;

    /**
     * Links the program on first use, makes it current and prepares it for the context.
     */
    public void attachProgram(RenderContext rc, ShaderProgram shader) {
        // A program is linked only once. If attach throws, nothing below runs and the scene's
        // current program is unchanged.
        if (!shader.isSet()) {
            shader.attach(this);
        }
        GLES20.glUseProgram(shader.getValue());
        program = shader;
        shader.prepare(rc);
    }
}
