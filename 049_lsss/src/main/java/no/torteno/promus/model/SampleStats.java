/*
 * Accumulates one cell's count and summed volume, either through add or by direct writes to the
 * public fields.
 */
package no.torteno.promus.model;

/**
 * The samples of the sonar's volume that fall in one grid cell: how many, and the volume they span.
 */
public final class SampleStats {

    public int count;
    public float weight;

    void add(float volume) {
        count++;
        weight += volume;
    }
}
