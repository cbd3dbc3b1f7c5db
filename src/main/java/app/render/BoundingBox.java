/*
 * Axis-aligned box kept as six public float bounds, with a slab-method ray test. intersectRay
 * narrows the ray's parameter interval along X, then Y, then Z. It returns a miss as soon as two
 * intervals are disjoint, and otherwise measures from the ray origin to the entry point.
 */
package app.render;

public class BoundingBox {

    public float minX;
    public float minY;
    public float minZ;

    public float maxX;
    public float maxY;
    public float maxZ;

    public BoundingBox(float x, float y, float z) {
        minX = maxX = x;
        minY = maxY = y;
        minZ = maxZ = z;
    }

    /**
     * Arguments alternate minimum and maximum per axis, not all minimums first.
     */
    public BoundingBox(float minX, float maxX, float minY, float maxY, float minZ, float maxZ) {
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
        this.minZ = minZ;
        this.maxZ = maxZ;
    }

    /**
     * Returns 0 when the origin is inside or on the box, and Float.MAX_VALUE for a miss. Otherwise
     * it returns the squared length of direction times the entry parameter, which equals the
     * squared distance only for a unit-length direction.
     */
    public float intersectRay(Ray ray) {
        float[] origin = ray.origin;
        float[] dir = ray.direction;

        if (origin[0] >= minX && origin[0] <= maxX &&
                origin[1] >= minY && origin[1] <= maxY &&
                origin[2] >= minZ && origin[2] <= maxZ) {
            return 0f;
        }

        float dx0;
        float dx1;
        float dy0;
        float dy1;
        float dz0;
        float dz1;

        // The sign test swaps the bounds so the near parameter comes first. Example: box [0,1] on
        // every axis, origin (-2, 0.5, 0.5), direction (1, 0, 0). X gives 2 to 3, the zero Y and Z
        // components give infinite inverses and so unbounded intervals, and the result is 2
        // squared, 4.
        float invDirX = 1f / dir[0];
        if (invDirX >= 0f) {
            dx0 = (minX - origin[0]) * invDirX;
            dx1 = (maxX - origin[0]) * invDirX;
        } else {
            dx0 = (maxX - origin[0]) * invDirX;
            dx1 = (minX - origin[0]) * invDirX;
        }

        float invDirY = 1f / dir[1];
        if (invDirY >= 0f) {
            dy0 = (minY - origin[1]) * invDirY;
            dy1 = (maxY - origin[1]) * invDirY;
        } else {
            dy0 = (maxY - origin[1]) * invDirY;
            dy1 = (minY - origin[1]) * invDirY;
        }

        // Disjoint X and Y intervals mean the ray passes beside the box; otherwise the interval
        // shrinks to their overlap.
        if (dx0 > dy1 || dy0 > dx1) {
            return Float.MAX_VALUE;
        }
        if (dy0 > dx0) {
            dx0 = dy0;
        }
        if (dy1 < dx1) {
            dx1 = dy1;
        }

        float invDirZ = 1f / dir[2];
        if (invDirZ >= 0f) {
            dz0 = (minZ - origin[2]) * invDirZ;
            dz1 = (maxZ - origin[2]) * invDirZ;
        } else {
            dz0 = (maxZ - origin[2]) * invDirZ;
            dz1 = (minZ - origin[2]) * invDirZ;
        }

        if (dx0 > dz1 || dz0 > dx1) {
            return Float.MAX_VALUE;
        }

        if (dz0 > dx0) {
            dx0 = dz0;
        }
        if (dz1 < dx1) {
            dx1 = dz1;
        }

        // With the origin outside, a non-positive entry parameter means the box lies behind the
        // ray.
        if (dx0 > 0f) {
            // squared distance to the entry point
            float hitX = dir[0] * dx0;
            float hitY = dir[1] * dx0;
            float hitZ = dir[2] * dx0;
            return hitZ*hitZ + (hitY*hitY + hitX*hitX);
        }

        return Float.MAX_VALUE;
    }

    public void set(BoundingBox o) {
        minX = o.minX;
        minY = o.minY;
        minZ = o.minZ;
        maxX = o.maxX;
        maxY = o.maxY;
        maxZ = o.maxZ;
    }
}
