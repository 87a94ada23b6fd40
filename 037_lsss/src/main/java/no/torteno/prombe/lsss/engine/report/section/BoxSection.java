/*
 * Report section named box, holding the school's geographic center and bounding box; its
 * accumulator is BoxAccumulator. The longitude and latitude bindings read and set the coordinates
 * of the existing center object in place, in degrees. The center and extent bindings replace the
 * min and max vectors, in metres; rotation is in degrees. The list order in getBindings sets the
 * order of child elements in the XML.
 */
package no.torteno.prombe.lsss.engine.report.section;

import com.google.common.collect.ImmutableList;

import java.util.List;

import no.torteno.korona.common.Formats;
import no.torteno.prombe.lsss.engine.context.EngineState;
import no.torteno.prombe.lsss.engine.schools.School;
import no.torteno.prombe.lsss.engine.report.model.ParamValues;
import no.torteno.prombe.lsss.engine.schools.parameters.codec.DoubleCodec;
import no.torteno.prombe.lsss.engine.schools.parameters.codec.FloatCodec;
import no.torteno.prombe.lsss.engine.schools.parameters.codec.VectorCodec;
import no.torteno.tools.meta.Identifier;
import no.torteno.tools.meta.Unit;

public class BoxSection
extends AccumulatorSection {
    /**
     * Setters change vs.center in place, so reading XML fills the GeoPosition already held by the
     * ParamValues.
     */
    private static final ValueBinding longitudeBinding = new ValueBinding(new Identifier("longitude"), Unit.DEGREES, new DoubleCodec<ParamValues>(vs -> vs.center.getLongitude(), (vs, m) -> vs.center.setLongitude(m.doubleValue()), Formats.coordinate()));
    private static final ValueBinding latitudeBinding = new ValueBinding(new Identifier("latitude"), Unit.DEGREES, new DoubleCodec<ParamValues>(vs -> vs.center.getLatitude(), (vs, m) -> vs.center.setLatitude(m.doubleValue()), Formats.coordinate()));
    /**
     * Stored under the XML name center but kept in the min field.
     */
    private static final ValueBinding centerBinding = new ValueBinding(new Identifier("center"), Unit.METERS, new VectorCodec<ParamValues>(vs -> vs.min, (vs, m) -> {
        vs.min = m;
    }, Formats.distance()));
    /**
     * Stored under the XML name extent but kept in the max field.
     */
    private static final ValueBinding extentBinding = new ValueBinding(new Identifier("extent"), Unit.METERS, new VectorCodec<ParamValues>(vs -> vs.max, (vs, m) -> {
        vs.max = m;
    }, Formats.distance()));
    private static final ValueBinding rotationBinding = new ValueBinding(new Identifier("rotation"), Unit.DEGREES, new FloatCodec<ParamValues>(vs -> Float.valueOf(vs.rotation), (vs, m) -> {
        vs.rotation = m.floatValue();
    }, Formats.angle()));

    public BoxSection() {
        super(new Identifier("box"));
    }

    @Override
    public List<ValueBinding> getBindings() {
        // Returns the same five shared static bindings in a fixed order on every call.
        return ImmutableList.of(longitudeBinding, latitudeBinding, centerBinding, extentBinding, rotationBinding);
    }

    @Override
    public Accumulator createAccumulator(EngineState context, School school) {
        return new BoxAccumulator(context, context.getDataSection(), school);
    }
}
