/*
 * A scalar field sampled at a point x, y, z and a time; ModelDataSource fills echo levels from it.
 */
package no.torteno.promus.function;

public interface ValueFunction {
    float evaluate(float x, float y, float z, float time);
}
