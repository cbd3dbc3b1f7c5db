/*
 * Supplies the shader pair for the depth pass and links it when attached. The vertex stage maps
 * clip-space z from -1..1 into 0..1, and the fragment stage packs that depth into RGB for
 * ShadowBase to unpack with the weights 1, 1/255 and 1/65025.
 */
package app.render;

/**
 * Renders the depth seen from the light into the shadow map's RGB texture, spread over its three
 * 8-bit channels.
 */
public class DepthProgram extends ShaderProgram {

    public static final String VERTEX_SHADER =
            "uniform mat4 uMvpMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "varying float vDepth;\n" +
            "void main() {\n" +
            "    gl_Position = uMvpMatrix * aPosition;\n" +
            "    vDepth = gl_Position.z / gl_Position.w * 0.5 + 0.5;\n" +
            "}\n";

    /**
     * Worked example: a depth of 0.5 gives fract = (0.5, 0.5, 0.5), and after the carry
     * subtraction about (0.498, 0.498, 0.5), which decodes back to about 0.49996.
     */
    public static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "varying float vDepth;\n" +
            "void main() {\n" +
            "    vec3 enc = fract(vDepth * vec3(1.0, 255.0, 65025.0));\n" +
            "    enc -= enc.yzz * vec3(1.0 / 255.0, 1.0 / 255.0, 0.0);\n" +
            "    gl_FragColor = vec4(enc, 1.0);\n" +
            "}\n";

    public DepthProgram(Scene scene) {
        super(scene);
    }

    @Override
    public void attach(Scene scene) {
        try {
            link(VERTEX_SHADER, FRAGMENT_SHADER);
        } catch (RenderException e) {
            // The cause stays the RenderException, and Scene.attachProgram stops before
            // glUseProgram, so the scene's current program is left as it was.
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
