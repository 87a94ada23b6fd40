// Stand-in for the processing engine's detection: a school or region found in the echogram, reported with a ping.
package no.torteno.korona.data.model;

import java.time.Instant;

/**
 * Sv is linear; length, height and area are in metres and square metres.
 */
public class Detection {
    private final Instant time;
    private final float sv;
    private final float length;
    private final float height;
    private final float area;
    private final boolean valid;

    public Detection(Instant time, float sv, float length, float height, float area, boolean valid) {
        this.time = time;
        this.sv = sv;
        this.length = length;
        this.height = height;
        this.area = area;
        this.valid = valid;
    }

    public Instant getTime() {
        return time;
    }

    public float getSv() {
        return sv;
    }

    public float getLength() {
        return length;
    }

    public float getHeight() {
        return height;
    }

    public float getArea() {
        return area;
    }

    /** False for a detection or region that was rejected. */
    public boolean isValid() {
        return valid;
    }
}
