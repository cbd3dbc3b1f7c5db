/*
 * Abstract look-at camera that caches its view and projection matrices and pushes them into a
 * RenderContext. The setters and invalidate raise dirty, and apply rebuilds both matrices only
 * while it is raised. apply then copies them into the context and derives model-view and
 * model-view-projection from the top model stack entry. Finally it draws the scene's shader
 * program if there is one.
 */
package app.render;

import android.opengl.Matrix;

public abstract class Camera {

    /**
     * Writing these fields directly does not raise dirty, so call invalidate afterwards.
     */
    public float eyeX = 0f;
    public float eyeY = 0f;
    public float eyeZ = 10f;

    public float targetX = 0f;
    public float targetY = 0f;
    public float targetZ = 0f;

    public float upX = 0f;
    public float upY = 1f;
    public float upZ = 0f;

    public boolean dirty = true;

    public float[] viewMatrix = new float[16];
    public float[] projectionMatrix = new float[16];

    public Camera() {
    }

    public void invalidate() {
        dirty = true;
    }

    public void setPosition(float eyeX, float eyeY, float eyeZ) {
        dirty = true;
        this.eyeX = eyeX;
        this.eyeY = eyeY;
        this.eyeZ = eyeZ;
    }

    public void setTarget(float targetX, float targetY, float targetZ) {
        dirty = true;
        this.targetX = targetX;
        this.targetY = targetY;
        this.targetZ = targetZ;
    }

    public void computeView(float[] view) {
        Matrix.setLookAtM(view, 0, eyeX, eyeY, eyeZ, targetX, targetY, targetZ, upX, upY, upZ);
    }

    public abstract void computeProjection(float[] proj);

    public void apply(RenderContext ctx) {
        if (dirty) {
            dirty = false;
            computeProjection(projectionMatrix);
            computeView(viewMatrix);
        }
        System.arraycopy(projectionMatrix, 0, ctx.projectionMatrix, 0, 16);
        System.arraycopy(viewMatrix, 0, ctx.viewMatrix, 0, 16);
        // Both products use the model stack level current at the call.
        Matrix.multiplyMM(ctx.modelViewMatrix, 0, ctx.viewMatrix, 0, ctx.modelStack[ctx.stackIndex], 0);
        Matrix.multiplyMM(ctx.mvpMatrix, 0, ctx.projectionMatrix, 0, ctx.modelViewMatrix, 0);
        ShaderProgram program = ctx.scene.program;
        if (program != null) {
            program.draw(ctx);
        }
    }
}
