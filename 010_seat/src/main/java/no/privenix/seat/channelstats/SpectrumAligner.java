/*
 * Follows one channel's spectra from ping to ping and measures how much each new spectrum differs
 * from the last. alignSpectrum crops the incoming data below the threshold depth and blends it
 * into a slowly updated reference through updateReference. computeDistance then compares it with
 * the previous spectrum over the range that all three share. The previous and reference spectra
 * are the only state, so one channel's spectra must arrive in ping order.
 */
package no.privenix.seat.channelstats;

import java.util.Arrays;

import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.tools.Maxima;
import no.torteno.tools.Minima;

class SpectrumAligner {

    private final float threshold;
    private Spectrum reference;
    private Spectrum previous;

    private float smoothing = 0.1f;

    SpectrumAligner(float threshold) {
        this.threshold = threshold;
        // The empty reference has step 0, so the first updateReference call with a nonzero step
        // replaces it with a copy.
        reference = new Spectrum(new float[0], 0, 0, 0);
    }

    float alignSpectrum(ChannelData aNewSpectrum) {
        int startCrop = Math.max(0, aNewSpectrum.indexOfDepth(threshold));
        if (startCrop >= aNewSpectrum.getValues().length) {
            return 0.0f;
        }
        float[] data = Arrays.copyOfRange(aNewSpectrum.getValues(), startCrop, aNewSpectrum.getValues().length);

        Spectrum s = new Spectrum(
                data, aNewSpectrum.getRangeAt(startCrop),
                aNewSpectrum.getOriginAt(startCrop),
                aNewSpectrum.getSampleDistance());

        // The first spectrum only becomes the previous one; with nothing to compare against, the
        // deviation is 0 and the reference stays empty.
        if (previous == null) {
            previous = s;
            return 0.0f;
        }
        updateReference(s);
        // Spectra with different sample spacing cannot be compared index by index, so a spacing
        // change yields 0 and the comparison restarts from this spectrum.
        if (aNewSpectrum.getSampleDistance() != previous.getStep()) {
            previous = s;
            return 0.0f;
        }
        float rmsd = computeDistance(s);
        previous = s;
        return rmsd;
    }

    private float computeDistance(Spectrum s) {

        float start = Maxima.max(s.getStart(), reference.getStart(),
                previous.getStart());
        float end = Minima.min(s.getEnd(), reference.getEnd(),
                previous.getEnd());
        // The count uses the step of s; the reference and previous spectra share that step,
        // because a mismatch was handled earlier.
        int count = (int)((end - start) / s.getStep());

        int newOffset = s.indexOf(start);
        int refOffset = reference.indexOf(start);
        int prevOffset = previous.indexOf(start);
        float rmsd = 0.0f;
        float norm = 0.0f;
        for (int i = 0; i < count; ++i) {
            float diff = s.getValues()[i + newOffset] - previous.getValues()[i
                        + prevOffset];
            rmsd += diff * diff;
            norm += reference.getValues()[i + refOffset] * reference.getValues()[i + refOffset];
        }
        // The result is the RMS difference relative to the reference energy: new [2, 2], previous
        // [1, 1] and reference [1, 1] give sqrt(2 / 2) = 1. A silent reference yields 0 instead of
        // a division by zero.
        rmsd = (float)Math.sqrt((norm == 0) ? 0 : (rmsd / norm));

        return rmsd;
    }

    private void updateReference(Spectrum s) {
        if (!(s.getStep() == reference.getStep())) {
            // A copy: the reference is blended in place, and s stays the previous spectrum.
            reference = new Spectrum(
                    s.getValues().clone(), s.getStart(), s.getOrigin(),
                    s.getStep());
            return;
        }

        float start = Minima.min(reference.getStart(), s.getStart());

        int front = 0;
        float frontDiff = reference.getStart() - s.getStart();
        if (frontDiff > 0) {
            // Front padding rounds to whole steps while back padding rounds up, so the extended
            // reference reaches at least to the end of s.
            front = Math.round(frontDiff / reference.getStep());
        }

        int back = 0;
        float backDiff = s.getEnd() - reference.getEnd();
        if (backDiff > 0) {
            back = (int)(Math.ceil(backDiff / reference.getStep()));
        }

        //
        // Extend the reference with zeros at the front and back to cover the new spectrum.
        //
        if (front > 0 || back > 0) {
            float[] values = new float[reference.getValues().length + front + back];
            System.arraycopy(reference.getValues(), 0, values, front, reference.getValues().length);
            reference = new Spectrum(values,
                    start,
                    reference.getOrigin() - frontDiff * reference.getStep(),
                    reference.getStep());
        }

        float[] newValues = s.getValues();
        float[] refValues = reference.getValues();
        int refOffset = reference.indexOf(s.getStart());

        for (float newValue : newValues) {
            // Slots in the newly added padding take the new value outright; the others blend it in
            // with the smoothing weight, 10% new and 90% old.
            if (refOffset < front
                    || reference.getValues().length - refOffset < back) {
                refValues[refOffset] = newValue;
            } else {
                refValues[refOffset] = (smoothing * newValue) + (1f - smoothing) * refValues[refOffset];
            }
            ++refOffset;
        }
    }
}
