package no.torteno.profos.model;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;

import no.torteno.grid.transform.ProfileUtils;
import no.torteno.tools.MathUtils;
import no.torteno.tools.geo.GeoPoint;

import org.jetbrains.annotations.Nullable;

@SuppressWarnings("WeakerAccess")
public class ShipPosition
{
    private GeoPoint position;
    private double speed;
    private double heading;

    public ShipPosition(@Nullable final GeoPoint position, final double speed, final double heading)
    {
        // A null position is replaced with a default GeoPoint, so the other methods need no
        // null check.
        this.position = position != null ? position :  new GeoPoint();
        this.speed = speed;
        this.heading = heading;
    }

    /**
     * @return A String on the format "latitude, longitude, speed, heading".
     */
    public String toString()
    {
        // Y is latitude and X is longitude.
        return position.getY() + ", " + position.getX() + ", " + speed + ", " + heading;
    }

    /**
     * @return Latitude, longitude, speed and heading, one per line, each followed by a tab and its label.
     */
    public String toReport()
    {
        final DecimalFormatSymbols symbols = MathUtils.formatSymbols();
        // Speed and heading get two decimals, positions six.
        final NumberFormat heightFormat = new DecimalFormat("0.00", symbols);
        final NumberFormat posFormat = new DecimalFormat("0.000000", symbols);
        return posFormat.format(position.getY()) + "\tLatitude"
               + '\n' + posFormat.format(position.getX()) + "\tLongitude"
               + '\n' + heightFormat.format(speed) + "\tSpeed over ground"
               + '\n' + heightFormat.format(heading) + "\tHeading";
    }

    public GeoPoint getPosition()
    {
        return position;
    }

    public double computeSpeed(final DataEntry entry, final PingCache cache)
    {
        // Speed is treated as missing when it is NaN or zero. In that case it is computed from the
        // cached pings and kept in the field.
        if (Double.isNaN(speed) || speed == 0) {
            // This mutates the object. If the computed value is again NaN or zero, it is
            // recomputed on the next call.
            speed = ProfileUtils.gradientAt(entry, cache);
        }
        return speed;
    }

    public double getHeading()
    {
        return heading;
    }

    public void setHeading(final double heading)
    {
        this.heading = heading;
    }
}
