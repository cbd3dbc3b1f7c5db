/*
 * Ray whose origin is a point (w = 1) and direction a vector (w = 0), defaulting to +X.
 */
package app.render;

public class Ray {

    public float[] origin = { 0f, 0f, 0f, 1f };
    public float[] direction = { 1f, 0f, 0f, 0f };

}
