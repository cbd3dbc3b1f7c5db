/*
 * Runs as a single Robolectric test that prints rather than asserts. It lists the title and
 * summary of each preference on both settings screens. It then drives Renderer through surface
 * creation, an 800x480 resize and two frames that draw one triangle, printing the shadow map
 * texture id, map size and camera aspect after each frame.
 */
import android.opengl.GLES20;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import app.render.Renderer;
import app.render.VertexAttrib;

import de.jalrafen.blox.prefs.Screens;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app on its host, Robolectric: opens both settings screens and prints their
 * preferences, then renders two frames as GLSurfaceView would.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void run() {
        for (int header : new int[] { Screens.PERFORMANCE, Screens.EFFECTS }) {
            PreferenceFragment fragment = Screens.open(header);
            PreferenceScreen screen = fragment.getPreferenceScreen();
            System.out.println("== " + fragment.getClass().getSimpleName());
            for (int i = 0; i < screen.getPreferenceCount(); i++) {
                Preference p = screen.getPreference(i);
                System.out.println(p.getTitle() + ": " + p.getSummary());
            }
        }

        // Nine floats of 4 bytes each, in native byte order, hold three xyz vertices for a
        // client-side attribute array.
        FloatBuffer triangle = ByteBuffer.allocateDirect(9 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        triangle.put(new float[] { -1f, -1f, 0f,  1f, -1f, 0f,  0f, 1f, 0f });
        final VertexAttrib positions = new VertexAttrib.ClientArray(triangle);
        // Makes each vertex read three floats from the buffer.
        positions.size = 3;
        Renderer renderer = new Renderer(RuntimeEnvironment.getApplication(), new Renderer.Callback() {
            @Override
            public void invoke(app.render.RenderContext rc) {
                // Uses whatever location the current program stored in slot 0, so the same
                // callback feeds both the depth pass and the shadow shader pass.
                positions.bind(rc.scene.program.attribLocations[0]);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 3);
            }
        });
        // Renderer ignores the GL10 and EGLConfig arguments, so null is passed; this call must
        // come first because it builds the render context that onSurfaceChanged writes into.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 800, 480);
        // Prints after each of two frames, so any change in the map texture or size between the
        // first and second frame shows in the output.
        for (int frame = 1; frame <= 2; frame++) {
            renderer.onDrawFrame(null);
            System.out.println("frame " + frame + ": shadow map texture " + renderer.shadowPass.target.texture.getValue()
                    + ", " + renderer.shadowPass.target.width + "x" + renderer.shadowPass.target.height
                    + ", camera aspect " + renderer.camera.aspect);
        }
    }
}
