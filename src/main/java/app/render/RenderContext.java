/*
 * Per-render state shared by the camera and drawing code: scene, camera node, texture manager,
 * viewport and the current matrices, including a ten-level model stack whose top is stackIndex.
 */
package app.render;

import android.opengl.GLES20;
import android.opengl.Matrix;

public class RenderContext {

    public final Node camera;
    public final Scene scene;
    public final TextureManager textureBinder;

    public int[] viewport = new int[4];

    public final float[] projectionMatrix = new float[16];
    public final float[] viewMatrix = new float[16];
    /**
     * Only level 0 starts as identity; deeper levels stay zero until written.
     */
    public final float[][] modelStack = new float[10][16];
    public int stackIndex = 0;

    public final float[] mvpMatrix = new float[16];
    public final float[] modelViewMatrix = new float[16];

    public boolean ready = false;

    public final float[] backgroundColor;

    public RenderContext(Node camera, Scene scene, TextureManager textureBinder) {
        this.camera = camera;
        this.scene = scene;
        this.textureBinder = textureBinder;

        Matrix.setIdentityM(projectionMatrix, 0);
        Matrix.setIdentityM(viewMatrix, 0);
        Matrix.setIdentityM(modelStack[0], 0);
        Matrix.setIdentityM(mvpMatrix, 0);

        backgroundColor = new float[3];
        backgroundColor[0] = 0f;
        backgroundColor[1] = 0f;
        backgroundColor[2] = 0f;
    }

    /**
     * Width over height from viewport entries 2 and 3, so 1920 by 1080 gives about 1.78; returns 1
     * while the width is not positive.
     */
    public float aspectRatio() {
        if (viewport[2] > 0) {
            return (float)viewport[2] / viewport[3];
        }
        return 1f;
    }

    /**
     * Always binds to texture unit 0.
     */
    public void bindTexture(Texture texture) {
        textureBinder.bind(texture, GLES20.GL_TEXTURE0);
    }
}
