/*
 * Holds min and max as four-float arrays, zero-filled on creation.
 */
package app.render;

public class Extent {

    public float[] min;
    public float[] max;

    public Extent() {
        min = new float[4];
        max = new float[4];
    }

}
