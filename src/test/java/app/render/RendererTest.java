/*
 * Drives Renderer through its GLSurfaceView callbacks under the GlCalls shadow and checks the work
 * of a frame. The shadow pass builds a square map texture and framebuffer, leaves the map bound on
 * unit 1, and the content runs once per pass. It also covers the perspective camera's matrices and
 * when they are rebuilt, and checks that the shadow shader's matrix maps the pass's bounds into
 * the unit cube. Each test gets a fresh Renderer, created and sized to 800x480 in @Before.
 */
package app.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GlCalls.class)
public class RendererTest {

    /** The program that each content call drew through. */
    List<ShaderProgram> drawnWith = new ArrayList<>();
    /**
     * Records only the program current at each content call, so drawnWith shows the order of the
     * passes.
     */
    Renderer renderer = new Renderer(RuntimeEnvironment.getApplication(), new Renderer.Callback() {
        @Override
        public void invoke(RenderContext rc) {
            drawnWith.add(rc.scene.program);
        }
    });

    @Before
    public void start() {
        GlCalls.calls.clear();
        // Must precede onSurfaceChanged, which writes the viewport into the render context built
        // here.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 800, 480);
    }

    /**
     * Multiplies the column-major matrix by (x, y, z, 1) and returns the result without the
     * perspective divide, so callers divide by out[3].
     */
    static float[] transform(float[] m, float x, float y, float z) {
        float[] out = new float[4];
        Matrix.multiplyMV(out, 0, m, 0, new float[] { x, y, z, 1f }, 0);
        return out;
    }

    @Test
    public void aFrameRendersTheShadowMapThenTheScene() {
        renderer.onDrawFrame(null);
        ShadowPass pass = renderer.shadowPass;
        assertTrue(pass.shadowProgram instanceof DepthProgram);
        int map = pass.target.texture.getValue();
        assertNotEquals(0, map);
        assertNotEquals(0, pass.target.framebufferId);
        assertEquals(pass.mapSize, pass.target.width);
        assertEquals(pass.mapSize, pass.target.height);

        // After the frame, unit 1 is still active with the map bound, and the log holds a bind of
        // the map after the last switch to unit 1.
        assertEquals(GLES20.GL_TEXTURE1, renderer.textures.activeUnit);
        assertEquals(map, renderer.textures.boundId);
        List<String> calls = GlCalls.calls;
        int unit1 = calls.lastIndexOf("active 1");
        assertTrue(calls.subList(unit1, calls.size()).contains("bind " + map));

        assertTrue(renderer.scene.shaders.contains(pass.shadowProgram));
        assertTrue(renderer.scene.shaders.contains(renderer.shadowShader));
        // The content ran exactly twice: first with the depth program for the map, then with the
        // shadow shader for the scene.
        assertEquals(List.of(pass.shadowProgram, renderer.shadowShader), drawnWith);
        assertArrayEquals(new int[] { 0, 0, 800, 480 }, renderer.renderContext.viewport);

        // a lost map is made again and attached to the framebuffer
        pass.target.texture.dispose();
        renderer.onDrawFrame(null);
        assertTrue(calls.contains("attach " + pass.target.texture.getValue()));
    }

    @Test
    public void aNodeWithNoExtentGetsNoShadowRender() {
        // With no extent there is no light direction, so the shadow pass skips its content call
        // and only the shadow shader draws.
        renderer.node.extents.clear();
        renderer.onDrawFrame(null);
        assertEquals(List.of(renderer.shadowShader), drawnWith);
    }

    @Test
    public void cameraPutsItsMatricesIntoTheContext() {
        renderer.onDrawFrame(null);
        RenderContext rc = renderer.renderContext;
        PerspectiveCamera camera = renderer.camera;
        assertArrayEquals(camera.projectionMatrix, rc.projectionMatrix, 0f);
        assertArrayEquals(camera.viewMatrix, rc.viewMatrix, 0f);
        assertEquals(800f / 480f, camera.aspect, 1e-6f);

        // the eye is 10 in front of the origin; a point 1 to the right lands at f / aspect / 10
        float f = (float) (1.0 / Math.tan(Math.toRadians(30)));
        float[] p = transform(rc.mvpMatrix, 1f, 0f, 0f);
        assertEquals(10f, p[3], 1e-4f);
        assertEquals(f / camera.aspect / 10f, p[0] / p[3], 1e-5f);

        // a clean camera keeps its matrices; a moved one rebuilds them
        camera.projectionMatrix[0] = 99f;
        renderer.onDrawFrame(null);
        assertEquals(99f, rc.projectionMatrix[0], 0f);
        // The 99 surviving the earlier frame showed that matrices are only copied. After the move,
        // the origin's w becomes 20 and the x scale returns to f / aspect, so the 99 is gone.
        camera.setPosition(0f, 0f, 20f);
        renderer.onDrawFrame(null);
        assertEquals(20f, transform(rc.mvpMatrix, 0f, 0f, 0f)[3], 1e-4f);
        assertEquals(f / camera.aspect, rc.projectionMatrix[0], 1e-5f);

        // the aspect follows the viewport
        renderer.onSurfaceChanged(null, 480, 800);
        renderer.onDrawFrame(null);
        // At 480x800 the aspect is 0.6, so the x scale becomes 1.732 / 0.6, about 2.887.
        assertEquals(480f / 800f, camera.aspect, 1e-6f);
        assertEquals(f / camera.aspect, rc.projectionMatrix[0], 1e-5f);
    }

    @Test
    public void shadowShaderMapsTheShadowBoundsIntoTheMap() {
        renderer.onDrawFrame(null);
        ShadowPass pass = renderer.shadowPass;
        float[] expected = new float[16];
        float[] tmp = new float[16];
        // The expected matrix is bias * projection * view, applied right to left: light view
        // first, then the orthographic projection, then the bias.
        Matrix.multiplyMM(tmp, 0, pass.projMatrix, 0, pass.viewMatrix, 0);
        Matrix.multiplyMM(expected, 0, renderer.shadowShader.biasMatrix, 0, tmp, 0);
        assertArrayEquals(expected, renderer.shadowShader.mvpMatrix, 1e-5f);

        BoundingBox b = pass.bounds;
        for (float x : new float[] { b.minX, b.maxX }) {
            for (float y : new float[] { b.minY, b.maxY }) {
                for (float z : new float[] { b.minZ, b.maxZ }) {
                    // Each of the eight corners of the bounds must land within 0..1 on all three
                    // axes after the divide by w.
                    float[] p = transform(renderer.shadowShader.mvpMatrix, x, y, z);
                    for (int i = 0; i < 3; i++) {
                        assertTrue(p[i] / p[3] >= 0f && p[i] / p[3] <= 1f);
                    }
                }
            }
        }

        // setMapSize only records the new size: the target stays 512 wide until the next frame
        // rebuilds it at 256x256.
        pass.setMapSize(256);
        assertEquals(512, pass.target.width);
        renderer.onDrawFrame(null);
        assertEquals(256, pass.target.width);
        assertEquals(256, pass.target.height);
    }
}
