/*
 * Checks the engine's GL bookkeeping against the calls that GlCalls logs: creating, applying,
 * binding and disposing textures; attribute pointers for buffer and client arrays, and releasing
 * them once; the four attribute slots; a failed compile that leaves nothing attached; and ray-box
 * distances. The @Before step clears the log and the compile flag because both are static and
 * would otherwise carry over from test to test.
 */
package app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GlCalls.class)
public class EngineTest {

    TextureManager textures = new TextureManager(RuntimeEnvironment.getApplication());

    @Before
    public void clearCalls() {
        GlCalls.calls.clear();
        GlCalls.compileFails = false;
    }

    @Test
    public void texturesAreCreatedAppliedBoundAndDisposed() {
        Texture texture = textures.createTexture();
        int id = texture.getValue();
        assertNotEquals(0, id);
        assertTrue(textures.textures.contains(texture));

        texture.apply(new TextureParams());
        TextureParams linear = new TextureParams();
        linear.minFilter = TextureParams.MipFilter.LINEAR;
        textures.createTexture().apply(linear);
        // The TRILINEAR default activates unit 0, binds and builds mipmaps. The second texture,
        // with a LINEAR min filter, only binds, and it gets id + 1; no second active call appears
        // because unit 0 is already active.
        assertEquals(List.of("active 0", "bind " + id, "mipmap", "bind " + (id + 1)), GlCalls.calls);

        GlCalls.calls.clear();
        // Expected log: the first bind differs from the last bound id (id + 1), so it is issued,
        // and the repeat is skipped. Switching to unit 1 issues active and then a fresh bind of
        // the same id, and the last repeat is skipped again.
        textures.bind(texture, GLES20.GL_TEXTURE0);
        textures.bind(texture, GLES20.GL_TEXTURE0);
        textures.bind(texture, GLES20.GL_TEXTURE1);
        textures.bind(texture, GLES20.GL_TEXTURE1);
        assertEquals(List.of("bind " + id, "active 1", "bind " + id), GlCalls.calls);

        GlCalls.calls.clear();
        // Dispose unbinds (bind 0) before deleting, a second dispose emits nothing, and the
        // texture drops out of the manager's list.
        texture.dispose();
        texture.dispose();
        assertEquals(List.of("bind 0", "delete texture " + id), GlCalls.calls);
        assertFalse(texture.isSet());
        assertFalse(textures.textures.contains(texture));

        // Removing through the manager ends in the same state as dispose: unset and unlisted.
        Texture live = textures.createTexture();
        textures.removeTexture(live);
        assertFalse(live.isSet());
        assertFalse(textures.textures.contains(live));
    }

    @Test
    public void vertexAttribsPointAtTheirDataAndReleaseOnce() {
        VertexAttrib buffer = VertexAttrib.create(7, 3, 24);
        assertTrue(buffer instanceof VertexAttrib.BufferArray);
        // Offset counts floats: 3 becomes byte offset 12 in the buffer pointer call, while the
        // client array's offset 4 appears as the buffer position in elements.
        buffer.offset = 3;
        buffer.bind(2);

        VertexAttrib client = new VertexAttrib.ClientArray(FloatBuffer.allocate(12));
        client.size = 2;
        client.stride = 16;
        client.offset = 4;
        client.bind(1);
        assertEquals(List.of("pointer 2 3 24 byte 12", "pointer 1 2 16 element 4"), GlCalls.calls);

        GlCalls.calls.clear();
        // Buffer 7 from create is deleted on the first release only.
        buffer.release();
        buffer.release();
        assertEquals(List.of("delete buffer 7"), GlCalls.calls);
    }

    @Test
    public void attribLocationsTakeSlotsZeroToThree() {
        ShaderProgram program = new DepthProgram(new Scene());
        for (int slot = 0; slot < 4; slot++) {
            // Slots 0 through 3 are accepted; -1 and 4 below must throw IllegalArgumentException.
            program.loadAttribLocation(slot, "aPosition");
        }
        for (int slot : new int[] { -1, 4 }) {
            try {
                program.loadAttribLocation(slot, "aPosition");
                fail("slot " + slot + " was taken");
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void aShaderThatFailsToCompileIsNotAttached() {
        Scene scene = new Scene();
        ShaderProgram program = new ShadowShader(scene, null, new ShadowPass(), "vec4(1.0)");
        // The forced compile failure makes attach throw, so attachProgram never reaches
        // glUseProgram or the assignment, and the program stays unlinked with the scene's current
        // program still null.
        GlCalls.compileFails = true;
        try {
            scene.attachProgram(new RenderContext(new Node(), scene, textures), program);
            fail("attached");
        } catch (IllegalStateException e) {
            assertTrue(e.getCause() instanceof RenderException);
        }
        assertFalse(program.isSet());
        assertEquals(null, scene.program);
    }

    /**
     * The origin is a point (w = 1) and the direction a vector (w = 0), so a 4x4 transform would
     * move the first but only turn the second.
     */
    static Ray ray(float ox, float oy, float oz, float dx, float dy, float dz) {
        Ray ray = new Ray();
        ray.origin = new float[] { ox, oy, oz, 1f };
        ray.direction = new float[] { dx, dy, dz, 0f };
        return ray;
    }

    @Test
    public void rayIntersectsTheBoxAheadOnly() {
        BoundingBox box = new BoundingBox(-1, 1, -1, 1, -1, 1);
        // An origin inside the box gives 0. The results below are squared distances: from x = -5
        // the hit at x = -1 is 4 away, and 4 squared is 16.
        assertEquals(0f, box.intersectRay(ray(0.5f, 0, 0, 1, 0, 0)), 0f);
        // Falling from y = 4, the ray meets the top face y = 1 after 3, and 3 squared is 9.
        assertEquals(16f, box.intersectRay(ray(-5, 0, 0, 1, 0, 0)), 1e-5f);
        assertEquals(9f, box.intersectRay(ray(0, 4, 0, 0, -1, 0)), 1e-5f);
        float s = (float) Math.sqrt(0.5);
        // Along the unit diagonal from (3, 0, 3), the ray reaches the corner edge x = z = 1 after
        // 2 * sqrt(2), whose square is 8.
        assertEquals(8f, box.intersectRay(ray(3, 0, 3, -s, 0, -s)), 1e-4f);
        // A ray passing above the box, or one starting at x = 5 and heading away from it, returns
        // Float.MAX_VALUE as no hit.
        assertEquals(Float.MAX_VALUE, box.intersectRay(ray(-5, 3, 0, 1, 0, 0)), 0f);
        assertEquals(Float.MAX_VALUE, box.intersectRay(ray(5, 0, 0, 1, 0, 0)), 0f);
    }
}
