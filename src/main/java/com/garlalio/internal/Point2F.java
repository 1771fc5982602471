/*
 * Holds an immutable float point with helpers for pairs and triangles. distance gives the
 * Euclidean length, and sortTriangle uses it to reorder a three-point array in place. equals
 * compares both coordinates exactly.
 */
package com.garlalio.internal;

public abstract class Point2F {
    public final float x;
    public final float y;

    public Point2F(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public static float distance(Point2F first, Point2F second) {
        // Differences are computed in float; only the squaring and the root use double.
        double dx = first.x - second.x;
        double dy = first.y - second.y;
        return (float) Math.sqrt(dy * dy + dx * dx);
    }

    // Puts the vertex opposite the longest side in the middle and orders the other two by orientation.
    public static void sortTriangle(Point2F[] points) {
        float d01 = distance(points[0], points[1]);
        float d12 = distance(points[1], points[2]);
        float d02 = distance(points[0], points[2]);
        Point2F corner = points[0];
        Point2F first = points[1];
        Point2F second = points[2];
        // If d12 is not shorter than both other sides, points[0] stays the corner. Otherwise the
        // vertex opposite the longest of d02 or d01 becomes it. For (0,0), (3,0), (0,4): d12 = 5
        // is longest, so (0,0) is the corner.
        if (d12 < d01 || d12 < d02) {
            if (d02 >= d12 && d02 >= d01) {
                corner = points[1];
                first = points[0];
            } else {
                corner = points[2];
                first = points[0];
                second = points[1];
            }
        }
        float cornerX = corner.x;
        float cornerY = corner.y;
        // A negative cross product swaps the outer points. In the example (0 * 0) - (3 * 4) = -12,
        // which yields [(0,4), (0,0), (3,0)].
        if (((first.y - cornerY) * (second.x - cornerX)) - ((first.x - cornerX) * (second.y - cornerY)) < 0.0f) {
            Point2F temp = first;
            first = second;
            second = temp;
        }
        points[0] = first;
        points[1] = corner;
        points[2] = second;
    }

    @Override
    public final boolean equals(Object obj) {
        return (obj instanceof Point2F) && this.x == ((Point2F) obj).x && this.y == ((Point2F) obj).y;
    }

    @Override
    public final int hashCode() {
        // Zero hashes as 0, so -0.0f and 0.0f, which are equal under ==, get the same hash.
        return (this.y == 0.0f ? 0 : Float.floatToIntBits(this.y)) + ((this.x == 0.0f ? 0 : Float.floatToIntBits(this.x)) * 31);
    }

    @Override
    public final String toString() {
        return "(" + this.x + "," + this.y + ")";
    }
}
