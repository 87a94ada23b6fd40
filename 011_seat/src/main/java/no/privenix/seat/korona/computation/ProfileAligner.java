/*
 * Compares each ping's value slice with the slice of the ping before it, giving a relative
 * distance between them. distanceForPing cuts the slice, wraps it in a Profile and blends it into
 * a running reference profile with mergeProfile. computeError then scales the squared difference
 * from the previous slice by the reference's energy over the depth range all three share. The
 * state in reference and previous carries across calls, so pings must arrive in order. A change in
 * step resets the comparison and returns 0.
 */
package no.privenix.seat.korona.computation;

import java.util.Arrays;

import no.torteno.korona.data.e.a.a.g;
import no.torteno.tools.h_2;
import no.torteno.tools.i_2;

import org.jetbrains.annotations.Nullable;

class ProfileAligner {
    private final float minDepth;
    private Profile reference;

    /**
     * Stays null until the first ping whose slice is not empty. After that it always holds the
     * last slice that was taken.
     */
    @Nullable
    private Profile previous;

    /**
     * This is the weight of the new value when blending. With 0.1, an old value of 10 and a new
     * value of 20 blend to 11.
     */
    private float smoothing = 0.1f;

    ProfileAligner(float minDepth) {
        this.minDepth = minDepth;
        // The empty reference has step 0. The first merge with a real step therefore replaces it
        // outright.
        reference = new Profile(new float[0], 0, 0, 0);
    }

    private float distanceForPing(g ping) {
        int offset = Math.max(0, ping.m(this.minDepth));
        // An empty slice leaves the state untouched and scores 0.
        if (offset >= ping.ab()) {
            return 0;
        }
        final float[] profile = Arrays.copyOfRange(ping.n(), offset, ping.ab());
        final Profile p = new Profile(profile, ping.d(offset), ping.e(offset), ping.L());

        if (previous == null) {
            previous = p;
            return 0;
        }
        // The merge comes before the step check. This lets the reference switch to a new step even
        // when this ping scores 0.
        mergeProfile(p);

        if (ping.L() != previous.getStep()) {
            previous = p;
            return 0;
        }

        float value = computeError(p);
        previous = p;
        return value;
    }

    // Difference between the given and the previous profile over their common range, relative to the reference profile
    private float computeError(Profile p) {
        assert previous != null;
        float start = h_2.a(p.getStart(), reference.getStart(), previous.getStart());
        float end = i_2.a(p.getEnd(), reference.getEnd(), previous.getEnd());

        // This is the number of whole steps in the common range, and the loop compares that many
        // samples.
        int delta = (int) ((end - start) / p.getStep());

        int firstIndexP = p.indexOf(start);
        int firstIndexRef = reference.indexOf(start);
        int firstIndexPrev = previous.indexOf(start);

        float total = 0;
        float norm = 0;

        for (int i = 0; i < delta; i++) {
            final float error = p.getValues()[i + firstIndexP] - previous.getValues()[i + firstIndexPrev];
            total += error * error;

            final float r = reference.getValues()[i + firstIndexRef];
            norm += r * r;

        }

        // The result is the root of the ratio, so a squared difference of 4 against a reference
        // energy of 16 gives 0.5. A zero reference energy yields 0 instead of dividing by zero.
        return (float) Math.sqrt(norm == 0 ? 0 : total / norm);
    }

    // Extends the reference profile to cover the given one and blends the overlapping values into it
    private void mergeProfile(Profile p) {
        if (p.getStep() != reference.getStep()) {
            reference = new Profile(p.getValues(), p.getStart(), p.getOrigin(), p.getStep());
            return;
        }
        float start = i_2.a(reference.getStart(), p.getStart());
        int before = 0;
        float delta = reference.getStart() - p.getStart();
        if (delta > 0) {
            // This is the number of slots the reference grows at the front. With reference start
            // 10, new start 9 and step 0.5, delta 1 gives 2.
            before = Math.round(delta / reference.getStep());
        }
        int after = 0;
        float v = p.getEnd() - reference.getEnd();
        if (v > 0) {
            // This is the number of slots appended at the back, rounded up so the new end is
            // covered.
            after = (int) Math.ceil(v / reference.getStep());
        }
        if (before > 0 || after > 0) {
            float[] extended = new float[reference.getValues().length + before + after];
            System.arraycopy(reference.getValues(), 0, extended, before, reference.getValues().length);
            reference = new Profile(extended, start, reference.getOrigin() - delta * reference.getStep(), reference.getStep());
        }
        float[] current = reference.getValues();
        int indexCurrent = reference.indexOf(p.getStart());
        for (float value : p.getValues()) {
            // Values landing in the first `before` slots, or within `after` of the array end, are
            // copied in directly. All other values are blended with the old ones using smoothing.
            if (indexCurrent < before || reference.getValues().length - indexCurrent < after) {
                current[indexCurrent] = value;
            } else {
                current[indexCurrent] = smoothing * value + (1-smoothing)*current[indexCurrent];
            }
            indexCurrent++;
        }
    }

}
