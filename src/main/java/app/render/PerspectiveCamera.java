/*
 * Camera with a symmetric perspective projection built from a vertical field of view in degrees,
 * near and far planes, and the viewport's aspect ratio.
 */
package app.render;

import android.opengl.Matrix;

public class PerspectiveCamera extends Camera {

    public float fov = 60f;
    public float near = 0.1f;
    public float far = 100f;

    public float aspect = 1f;


    public PerspectiveCamera() {
    }

    @Override
    public void apply(RenderContext ctx) {
        // The aspect ratio is refreshed before every apply; a changed one rebuilds the projection.
        float aspect = ctx.aspectRatio();
        if (aspect != this.aspect) {
            this.aspect = aspect;
            dirty = true;
        }
        super.apply(ctx);
    }

    @Override
    public void computeProjection(float[] proj) {
        Matrix.setIdentityM(proj, 0);

        // f is the cotangent of half the field of view: 60 degrees gives about 1.732, and aspect 2
        // makes proj[0] about 0.866. Changing fov, near or far needs invalidate.
        float f = (float) (1.0 / Math.tan(Math.toRadians(fov / 2f)));

        float range = far - near;
        proj[0] = f / aspect;
        proj[5] = f;
        proj[10] = -((far + near) / range);
        proj[11] = -1f;
        proj[14] = -((2f * near * far) / range);
        proj[15] = 0f;

    }

}
