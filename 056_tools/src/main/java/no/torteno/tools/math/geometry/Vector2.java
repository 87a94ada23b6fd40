/*
 * Every operation returns a new vector and computes in float.
 */
package no.torteno.tools.math.geometry;

/**
 * An immutable vector, or point, in two dimensions.
 */
public class Vector2 {

    public final float x;
    public final float y;

    public Vector2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Vector2 subtract(Vector2 v) {
        return new Vector2(x - v.x, y - v.y);
    }

    public Vector2 add(Vector2 v) {
        return new Vector2(x + v.x, y + v.y);
    }

    public Vector2 scale(float f) {
        return new Vector2(x * f, y * f);
    }

    public float dot(Vector2 v) {
        return x * v.x + y * v.y;
    }

    /**
     * The z component of the cross product of the two vectors taken in the xy-plane: positive when the turn
     * from this vector to v is counterclockwise.
     */
    public float cross(Vector2 v) {
        // For example, (1, 0) crossed with (0, 1) is 1, a counterclockwise turn; swapping them
        // gives −1.
        return x * v.y - y * v.x;
    }

    public float length() {
        // The square root is taken in double and rounded to float.
        return (float) Math.sqrt(dot(this));
    }

    /** The unit normal of this vector: turned a quarter counterclockwise and scaled to length 1. */
    public Vector2 normal() {
        float length = length();
        // For example, (3, 4) has length 5 and normal (−0.8, 0.6). A zero vector gives NaN
        // components.
        return new Vector2(-y / length, x / length);
    }
}
