/*
 * Converter module whose parameters control the conversion. They select which transmit pings
 * become echogram channels: pencil or inspection by default, with horizontal and vertical off.
 * They also set whether split-beam angles are computed, and give fallback angle sensitivities for
 * beams whose calibration reports 0. Both factory methods build a PencilConverterComputation,
 * which reads these package-private fields directly.
 */
package no.torteno.profos.beam;

import java.util.List;

import no.torteno.korona.computation.Computation;
import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.ConverterComputation;
import no.torteno.korona.computation.ConverterModule;
import no.torteno.korona.data.model.DataSet;
import no.torteno.tools.parameters.BooleanParameter;
import no.torteno.tools.parameters.FloatParameter;
import no.torteno.tools.parameters.Name;
import no.torteno.tools.parameters.Parameter;
import no.torteno.tools.parameters.Unit;
import no.torteno.tools.parameters.Value;

/**
 * Converts pencil beam data to echogram values.
 */
public final class PencilConverter extends ConverterModule {

    /**
     * When true, each output channel also gets per-sample alongship and athwartship angles, built
     * from the fore, aft, starboard and port quadrant samples.
     */
    final BooleanParameter angles = new BooleanParameter(new Name("Angles"), true, "Compute split beam angles");
    /**
     * Defaults to 20 with a minimum of 0. The computation uses it only when a beam's calibration
     * value is exactly 0.
     */
    final FloatParameter angleSensitivityAlongship = new FloatParameter(new Name("AngleSensitivityAlongship", "Angle sensitivity alongship"),
        20.f, Unit.NONE, Value.min(0f), "Used if AngleSensitivityAlongship in the PCO0 datagram is 0");
    final FloatParameter angleSensitivityAthwartship = new FloatParameter(new Name("AngleSensitivityAthwartship", "Angle sensitivity athwartship"),
        20.f, Unit.NONE, Value.min(0f), "Used if AngleSensitivityAthwartship in the PCO0 datagram is 0");
    /**
     * Matches transmit ping names starting with Pencil or Inspection. The three name filters are
     * ORed, so enabling several converts the union of their pings.
     */
    final BooleanParameter pencil = new BooleanParameter(new Name("Pencil"), true, "Converts pencil/inspection beams");
    final BooleanParameter horizontal = new BooleanParameter(new Name("Horizontal"), false, "Converts horizontal beams");
    /**
     * Off by default, like horizontal. It selects pings whose name starts with Vertical.
     */
    final BooleanParameter vertical = new BooleanParameter(new Name("Vertical"), false, "Converts vertical beams");

    @Override
    public List<? extends Parameter<?>> getParameters() {
        return List.of(activeParameter, channelsParameter, angles, angleSensitivityAlongship, angleSensitivityAthwartship,
            pencil, horizontal, vertical);
    }

    @Override
    public ConverterComputation newConversion(final ComputationContext context, final DataSet destination) {
        return new PencilConverterComputation(this, context, destination);
    }

    @Override
    public Computation createComputation(final ComputationContext context, final DataSet destination) {
        return newConversion(context, destination);
    }
}
