package app.render;

/**
 * Draws shadow receivers: the receiver's colour, a GLSL expression, darkened where the shadow map
 * holds a depth nearer to the light. Filtered, it averages four samples uMapScale apart.
 */
public class ShadowBase extends ShaderProgram {

    /**
     * vShadowCoord is divided by w in the fragment shader, so it must stay a full homogeneous vec4
     * here.
     */
    public static final String VERTEX_SHADER =
            "uniform mat4 uMvpMatrix;\n" +
            "uniform mat4 uShadowMvpMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "varying vec4 vShadowCoord;\n" +
            "void main() {\n" +
            "    gl_Position = uMvpMatrix * aPosition;\n" +
            "    vShadowCoord = uShadowMvpMatrix * aPosition;\n" +
            "}\n";

    /**
     * The 0.005 bias keeps a surface from shadowing itself. A shadowed sample gives 0.5 and a lit
     * one 1.0. Filtered, the four samples each weigh 0.25, so light is 0.5, 0.625, 0.75, 0.875 or
     * 1.
     */
    public static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "uniform sampler2D uShadowSampler;\n" +
            "uniform float uMapScale;\n" +
            "varying vec4 vShadowCoord;\n" +
            "float lit(vec2 offset) {\n" +
            "    vec3 c = vShadowCoord.xyz / vShadowCoord.w;\n" +
            "    vec3 enc = texture2D(uShadowSampler, c.xy + offset).rgb;\n" +
            "    return c.z - 0.005 > dot(enc, vec3(1.0, 1.0 / 255.0, 1.0 / 65025.0)) ? 0.5 : 1.0;\n" +
            "}\n" +
            "void main() {\n" +
            "#ifdef FILTERED\n" +
            "    float light = 0.25 * (lit(vec2(-uMapScale, -uMapScale)) + lit(vec2(uMapScale, -uMapScale))\n" +
            "            + lit(vec2(-uMapScale, uMapScale)) + lit(vec2(uMapScale, uMapScale)));\n" +
            "#else\n" +
            "    float light = lit(vec2(0.0));\n" +
            "#endif\n" +
            "    vec4 color = RECEIVER;\n" +
            "    gl_FragColor = vec4(color.rgb * light, color.a);\n" +
            "}\n";

    /**
     * The shadow map, kept bound by the shadow pass that renders it.
     */
    public Texture texture;
    /**
     * The program, vertex shader and fragment shader ids, once attached.
     */
    public int[] programIds;
    public boolean filtered;
    public String receiver;

    public ShadowBase(Scene scene, boolean filtered, String receiver) {
        super(scene);
        this.filtered = filtered;
        this.receiver = receiver;
    }

    @Override
    public void attach(Scene scene) {
        // The defines must come before the shader source that uses them. The receiver is pasted in
        // as it stands, so it must be a GLSL vec4 expression such as "vec4(0.8, 0.8, 0.8, 1.0)".
        String defines = (filtered ? "#define FILTERED\n" : "") + "#define RECEIVER " + receiver + "\n";
        try {
            programIds = link(VERTEX_SHADER, defines + FRAGMENT_SHADER);
        } catch (RenderException e) {
            // Rethrown unchecked so it passes through attachProgram. programIds is left as it was.
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
