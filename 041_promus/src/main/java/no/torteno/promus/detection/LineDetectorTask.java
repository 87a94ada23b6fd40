/*
 * Replaces each non-empty sampled element in a frame with a SegmentedElement. The SegmentedElement
 * lists the element's runs of samples at or above the owner's threshold that meet the minimum
 * length. Empty elements are left unchanged.
 */
package no.torteno.promus.detection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.ComputationTask;
import no.torteno.korona.data.derived.line.segment.Segment;
import no.torteno.korona.data.derived.line.segment.SegmentedElement;
import no.torteno.korona.data.model.DataInput;
import no.torteno.korona.data.model.Frame;
import no.torteno.korona.data.model.element.base.DataElement;
import no.torteno.korona.data.model.element.base.SampledElement;

final class LineDetectorTask extends ComputationTask {
    private final LineDetector owner;

    LineDetectorTask(LineDetector owner, ComputationContext context, DataInput input) {
        super(owner, context, input);
        this.owner = owner;
    }

    @Override
    protected void processFrame(Frame frame) {
        frame.getSampledElements().forEach(line -> {
            if (line.getSampleCount() > 0) {
                DataElement segment = detectSegments(line);
                frame.removeElement(line);
                frame.addElement(segment);
            }
        });
    }

    private DataElement detectSegments(SampledElement line) {
        List<Segment> segments = new ArrayList<>();

        float[] positions = line.getPositions();
        float[] values = line.getValues();

        // With threshold −70, minimum 2 and values −80, −60, −65, −75, this gives one segment that
        // starts at index 1 and holds positions 1 and 2; the scan then resumes after index 3.
        for (int i = 0; i < values.length; ++i) {
            if (values[i] >= owner.threshold.get()) {
                int endSegment = values.length - 1;
                for (int j = i; j < values.length; ++j) {
                    if (values[j] < owner.threshold.get()) {
                        endSegment = j;
                        break;
                    }
                }

                if (endSegment - i >= owner.minLineLength.getValue()) {
                    segments.add(new Segment(i, Arrays.copyOfRange(positions, i, endSegment), null));
                }

                // Jumping to the end of the run keeps its tail from being reported as a separate
                // segment; the loop's increment then moves past it.
                i = endSegment;
            }
        }

        return new SegmentedElement(line, segments);
    }
}
