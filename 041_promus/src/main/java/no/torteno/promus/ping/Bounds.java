package no.torteno.promus.ping;

import no.torteno.korona.data.model.Ping;
import no.torteno.promus.sector.PromusSectorConfig;

/**
 * Dataset bounds for rendering.
 */
public record Bounds(double minX, double maxX, double minY, double maxY)
{
    /** Empty bounds, used as default for no bounds */
    public static final Bounds EMPTY = new Bounds(0, 0, 0, 0);

    /**
     * Gets the bounds of the PROMUS sector configuration of a ping.
     *
     * @param dataset Ping to get bounds for
     * @return Dataset bounding box, or {@link #EMPTY} if the ping has no
     *         PROMUS sector configuration
     */
    public static Bounds fromDataset(Ping dataset)
    {
        PromusSectorConfig data = dataset.getMetadata().get(
            PromusSectorConfig.class);
        // A ping without PromusSectorConfig metadata gets a zero-size box at the origin.
        if (data == null)
            return EMPTY;
        double minX = data.getMinX();
        double maxX = data.getMaxX();
        double minY = data.getMinY();
        double maxY = data.getMaxY();
        // The extents are taken directly from the sector configuration, in its own units.
        return new Bounds(minX, maxX, minY, maxY);
    }
}
