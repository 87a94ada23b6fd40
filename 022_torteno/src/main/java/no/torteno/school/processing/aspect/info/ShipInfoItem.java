package no.torteno.school.processing.aspect.info;

import java.awt.geom.Point2D;
import java.util.List;

import no.torteno.b.b.b.mask.MaskSet;
import no.torteno.korona.util.value.FloatValue;
import no.torteno.korona.util.value.PointValue;
import no.torteno.korona.util.value.Value;
import no.torteno.profos.config.ProfosTransducerSettings;
import no.torteno.profos.model.Ping;
import no.torteno.profos.model.PingCache;
import no.torteno.school.School;
import no.torteno.tools.geo.GeoPoint;
import no.torteno.aspect.ColumnItem;
import no.torteno.tools.param.ParameterName;

/**
 * Per-ping columns for the ship and transducer state at one schedule row.
 */
final class ShipInfoItem extends ColumnItem {

    private static final ParameterName shipPosKey = new ParameterName("ShipPos");
    private static final ParameterName shipSpeedKey = new ParameterName("ShipSpeed");
    private static final ParameterName shipHeadingKey = new ParameterName("ShipHeading");
    private static final ParameterName tiltKey = new ParameterName("Tilt");

    private final PointValue shipPos = new ShipPosColumn(this, shipPosKey);
    private final FloatValue shipSpeed = new ShipSpeedColumn(
        this, shipSpeedKey, "m/s", "%.2f");
    private final FloatValue shipHeading = new ShipHeadingColumn(
        this, shipHeadingKey, "\u00B0", "%.1f");
    private final FloatValue tilt = new TiltColumn(
        this, tiltKey, "\u00B0", "%.2f");

    ShipInfoItem(ShipInfoSource source) {
        super(source);
    }

    @Override
    public List<? extends Value> getValues() {
        // This order sets the column order: position, speed, heading, tilt.
        return List.of(shipPos, shipSpeed, shipHeading, tilt);
    }

    @Override
    public void compute(
        School school, MaskSet mask, PingCache schedule, Ping row, ProfosTransducerSettings analyse
    ) {
        // Only the ping and schedule are used; school, mask and settings are ignored.
        isAvailable(row, schedule);
    }

    @Override
    public boolean isAvailable(Ping row, PingCache schedule) {
        GeoPoint position = row.getPosition().getPosition();
        // A ping without a position leaves the position unset; x is the longitude, y the latitude.
        if (position != null) {
            shipPos.set(new Point2D.Double(position.getLongitude(), position.getLatitude()));
        }
        // Speed needs the ping's entry and the schedule, while heading comes straight from the
        // ping.
        shipSpeed.setValue(row.getPosition().computeSpeed(row.getEntry(), schedule));
        shipHeading.setValue(row.getPosition().getHeading());
        // The ping's sample data holds the transducer tilt (as its gain).
        tilt.setValue(row.getSample().getGain());
        // Always reports success, because no value is checked before it is stored.
        return true;
    }

}
