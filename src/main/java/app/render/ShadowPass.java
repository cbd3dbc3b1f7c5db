package app.render;

import android.opengl.GLES20;

/**
 * Render into a shadow map texture
 */

public class ShadowPass implements NodeVisitor {
    public RenderTarget target;
    public ShadowCamera camera = new ShadowCamera();
    public BoundingBox bounds = new BoundingBox(-10, +10, -10, +10, -10, +10);
    public int textureUnit = GLES20.GL_TEXTURE1;
    public int mapSize = 512;

    public ShaderProgram shadowProgram; // program to be used for depth rendering
    public float[] viewMatrix = new float[16];
    public float[] projMatrix = new float[16];

    public void visit(Node node) {

        // Lazy setup on first visit, when a GL context is known to be current.
        if (shadowProgram == null || target == null) {
            shadowProgram = new DepthProgram(node.scene);
            target = new RenderTarget();
            target.targetWidth = target.targetHeight = mapSize;

            // render once without a callback to set up the texture and framebuffer
            GLES20.glClearColor(1, 1, 1, 1);
            // A render with no callback allocates the texture and framebuffer and clears them to
            // white, the far depth value.
            target.render(node, null);
            float[] bg = node.renderContext.backgroundColor;
            GLES20.glClearColor(bg[0], bg[1], bg[2], 1);
            target.inset = 1;
        }

        // the first extent gives the light direction
        if (node.extents.size() == 0) return;
        Extent ext = node.extents.get(0);

        // fit the light frustum around the bounding sphere of the bounds
        float wx = (bounds.maxX - bounds.minX) / 2;
        float wy = (bounds.maxY - bounds.minY) / 2;
        float wz = (bounds.maxZ - bounds.minZ) / 2;
        float cx = bounds.minX + wx;
        float cy = bounds.minY + wy;
        float cz = bounds.minZ + wz;
        // d is the half diagonal of the box; for the default 20-unit cube it is sqrt(300), about
        // 17.3, so the ortho box contains any rotation of it.
        float d = (float) Math.sqrt(wx * wx + wy * wy + wz * wz);

        camera.setPosition(cx, cy, cz);
        // The camera looks from the center along the negated first extent minimum, which is used
        // as the light direction.
        camera.setTarget(cx - ext.min[0], cy - ext.min[1], cz - ext.min[2]);
        camera.left = cx - d;
        camera.right = cx + d;
        camera.bottom = cy - d;
        camera.top = cy + d;
        // Near and far come from cz rather than from distance along the view axis, so they only
        // fit when cz is about d or more from the eye.
        camera.near = cz - d;
        camera.far = cz + d;
        camera.dirty = true;
        camera.computeView(viewMatrix);
        camera.computeProjection(projMatrix);

        // render the scene from the light into the target texture
        RenderContext rc = node.renderContext;
        // The depth program is attached only when the context is not already prepared; ready is
        // reset afterwards so the next normal pass attaches its own programs again.
        if (!rc.ready) {
            rc.scene.attachProgram(rc, shadowProgram);
        }
        rc.ready = true;

        camera.apply(rc);
        GLES20.glClearColor(1, 1, 1, 1);
        target.render(node, node.callback);
        rc.ready = false;

        // The shadow map stays bound on textureUnit for the shaders that sample it in later
        // passes.
        node.textures.bind(target.texture, textureUnit);
        float[] bg = node.renderContext.backgroundColor;
        GLES20.glClearColor(bg[0], bg[1], bg[2], 1);
    }

    /**
     * Changing the size only updates the target dimensions; the texture is reallocated on the next
     * render.
     */
    public void setMapSize(int mapSize) {
        this.mapSize = mapSize;
        if (target != null) {
            target.targetWidth = target.targetHeight = this.mapSize;
        }
    }
}
