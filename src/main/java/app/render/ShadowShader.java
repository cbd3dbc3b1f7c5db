/*
 * Binds the shadow map from a ShadowPass and uploads a matrix that maps model coordinates into
 * that map's texture space. The light's view and projection are read from the pass on every draw.
 */
package app.render;

import android.opengl.GLES20;
import android.opengl.Matrix;

/**
 * Shader that samples the shadow map produced by a ShadowPass
 */

public class ShadowShader extends ShadowBase {

    public ShadowPass shadowPass;

    public int mvpLocation;
    public int mapScaleLocation;
    public int shadowSamplerLocation;
    public float[] biasMatrix;
    public float[] mvpMatrix = new float[16];
    public float[] tmpMatrix = new float[16];

    public ShadowShader(Scene scene, Texture shadowTexture, ShadowPass pass, String receiver) {
        super(scene, true, receiver);
        texture = shadowTexture;
        shadowPass = pass;
        // Column-major matrix that scales by 0.5 and translates by 0.5, so clip coordinates -1..1
        // become 0..1; x = -1 gives 0.
        biasMatrix = new float[] { 0.5f, 0.0f, 0.0f, 0.0f,  0.0f, 0.5f, 0.0f, 0.0f,  0.0f, 0.0f, 0.5f, 0.0f,  0.5f, 0.5f, 0.5f, 1.0f };
    }

    @Override
    public void prepare(RenderContext rc) {
        super.prepare(rc);
        // The sampler takes a unit index, not the enum: GL_TEXTURE1 becomes 1.
        GLES20.glUniform1i(shadowSamplerLocation, shadowPass.textureUnit - GLES20.GL_TEXTURE0);
        // For the default mapSize of 512 this is about 0.00276.
        GLES20.glUniform1f(mapScaleLocation, 1.4142f / shadowPass.mapSize);
    }

    @Override
    public void draw(RenderContext rc) {
        super.draw(rc);

        float[] vm = shadowPass.viewMatrix;
        float[] pm = shadowPass.projMatrix;

        // shadow MVP: bias * projection * view * model
        Matrix.multiplyMM(mvpMatrix, 0, vm, 0, rc.modelStack[rc.stackIndex], 0);
        // multiplyMM computes lhs * rhs, so this is projection * (view * model); mvpMatrix is then
        // reused as the output for the bias step.
        Matrix.multiplyMM(tmpMatrix, 0, pm, 0, mvpMatrix, 0);
        Matrix.multiplyMM(mvpMatrix, 0, biasMatrix, 0, tmpMatrix, 0);

        GLES20.glUniformMatrix4fv(mvpLocation, 1, false, mvpMatrix, 0);
    }

    @Override
    public void attach(Scene scene) {
        super.attach(scene);
        shadowSamplerLocation = GLES20.glGetUniformLocation(programIds[0], "uShadowSampler");
        mvpLocation = GLES20.glGetUniformLocation(programIds[0], "uShadowMvpMatrix");
        mapScaleLocation = GLES20.glGetUniformLocation(programIds[0], "uMapScale");
    }

}
