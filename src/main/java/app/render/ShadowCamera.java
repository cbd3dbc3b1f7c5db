/*
 * Fills proj with an orthographic projection from the six public bounds, which all start at zero
 * and must be set before computeProjection is called.
 */
package app.render;

import android.opengl.Matrix;

/**
 * Orthographic camera that looks from the light.
 */
public class ShadowCamera extends Camera {

    public float left;
    public float right;
    public float bottom;
    public float top;
    public float near;
    public float far;

    @Override
    public void computeProjection(float[] proj) {
        Matrix.orthoM(proj, 0, left, right, bottom, top, near, far);
    }
}
