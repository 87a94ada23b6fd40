/*
 * Declares the box parameters, which are written under a box element. They are longitude and
 * latitude taken from location, then centre, extent and rotation, each with its unit and
 * formatter. BoxCalculator computes them.
 */
package no.torteno.prombe.lsss.engine.parameter.calculator;

import java.util.List;

import no.torteno.korona.util.ValueFormats;
import no.torteno.prombe.lsss.engine.core.EngineSession;
import no.torteno.prombe.lsss.engine.schools.School;
import no.torteno.prombe.lsss.engine.school.parameter.binding.DoubleBinding;
import no.torteno.prombe.lsss.engine.school.parameter.binding.FloatBinding;
import no.torteno.prombe.lsss.engine.school.parameter.binding.VectorBinding;
import no.torteno.tools.geo.GeoPoint;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.Unit;

public final class BoxGroup extends ComponentGroup {
    /**
     * The setters rebuild location while keeping the other coordinate, so longitude and latitude
     * can be read in either order. Starting from the NaN default, reading only longitude leaves
     * latitude NaN.
     */
    private static final ParameterBinding LONGITUDE
            = new ParameterBinding(
            new ParameterName("longitude"),
            Unit.DEGREES,
            new DoubleBinding<>(
                    v -> v.location.getLongitude(),
                    (v, x) -> v.location = new GeoPoint(x, v.location.getLatitude()),
                    ValueFormats.coordinate()));
    private static final ParameterBinding LATITUDE
            = new ParameterBinding(
            new ParameterName("latitude"),
            Unit.DEGREES,
            new DoubleBinding<>(
                    v -> v.location.getLatitude(),
                    (v, x) -> v.location = new GeoPoint(v.location.getLongitude(), x),
                    ValueFormats.coordinate()));
    /**
     * Centre and extent are stored as whole vectors in metres; reading replaces the field's vector
     * rather than editing it.
     */
    private static final ParameterBinding CENTER
            = new ParameterBinding(
            new ParameterName("center"),
            Unit.METRES,
            new VectorBinding<>(
                    v -> v.center,
                    (v, l) -> v.center = l,
                    ValueFormats.distance()));
    private static final ParameterBinding EXTENT
            = new ParameterBinding(
            new ParameterName("extent"),
            Unit.METRES,
            new VectorBinding<>(
                    v -> v.extent,
                    (v, l) -> v.extent = l,
                    ValueFormats.distance()));
    /**
     * Rotation is in degrees, as BoxCalculator writes it.
     */
    private static final ParameterBinding ROTATION
            = new ParameterBinding(
            new ParameterName("rotation"),
            Unit.DEGREES,
            new FloatBinding<>(
                    v -> v.rotation,
                    (v, l) -> v.rotation = l,
                    ValueFormats.angle()));

    /**
     * The name becomes the wrapping element, for example allPings/box/extent.
     */
    public BoxGroup() {
        super(new ParameterName("box"));
    }

    @Override
    public List<ParameterBinding> getFields() {
        // This order is the order of the child elements in the XML.
        return List.of(LONGITUDE, LATITUDE, CENTER, EXTENT, ROTATION);
    }

    @Override
    public Calculator createCalculator(
            EngineSession model, School school) {
        // A new calculator is created on every call, because BoxCalculator collects points.
        return new BoxCalculator(model, school);
    }
}
