package app.render;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renders a frame in two passes: the shadow map from the light, then the content seen through the
 * perspective camera, shaded with that map.
 */
public class Renderer implements GLSurfaceView.Renderer {

    /**
     * Draws into the render context, with the program and matrices that the pass has set.
     */
    public interface Callback {
        void invoke(RenderContext rc);
    }

    public Context context;
    public Callback content;

    public TextureManager textures;
    public Scene scene;
    public Node node;
    public RenderContext renderContext;
    public PerspectiveCamera camera;
    public ShadowPass shadowPass;
    public ShadowShader shadowShader;
    public ClearPass clearPass;

    public Renderer(Context context, Callback content) {
        this.context = context;
        this.content = content;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // GL objects are made here rather than in the constructor because they need the live GL
        // context; a recreated surface gets new ones.
        textures = new TextureManager(context);
        scene = new Scene();
        node = new Node();
        renderContext = new RenderContext(node, scene, textures);
        node.scene = scene;
        node.renderContext = renderContext;
        node.textures = textures;

        // the light shines down at a slant
        Extent light = new Extent();
        light.min[0] = 0.4f;
        light.min[1] = 1f;
        light.min[2] = 0.6f;
        node.extents.add(light);

        camera = new PerspectiveCamera();
        shadowPass = new ShadowPass();
        // the shadow pass makes its map on the first frame and keeps it bound
        shadowShader = new ShadowShader(scene, null, shadowPass, "vec4(0.8, 0.8, 0.8, 1.0)");
        clearPass = new ClearPass();

        node.callback = new Callback() {
            @Override
            public void invoke(RenderContext rc) {
                // A pass that has already readied the context draws through its own program.
                // Otherwise the receiver shader and camera matrices are set first. RendererTest
                // shows the depth program drawing first and shadowShader second.
                if (!rc.ready) {
                    scene.attachProgram(rc, shadowShader);
                    camera.apply(rc);
                }
                content.invoke(rc);
            }
        };
        // A new GL context starts with depth testing off, so it is enabled once per surface.
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        int[] viewport = renderContext.viewport;
        viewport[0] = 0;
        viewport[1] = 0;
        viewport[2] = width;
        viewport[3] = height;
        // The context's viewport is what the camera's aspect follows; 800x480 gives 1.667.
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // The shadow map has to be rendered before the clear pass, which samples it through
        // shadowShader.
        shadowPass.visit(node);
        clearPass.visit(node);
    }
}
