/*
 * Immutable plot geometry derived from a beam layout and a ping. It holds the beam count, the
 * sample count, and the maximum radius, which is the sample count times the reference beam's
 * sample distance. It also holds half that radius and a horizontal aspect taken from the larger
 * absolute cosine of the two edge beam angles. The no-argument constructor gives zero sizes with
 * aspect 1.
 */
package no.torteno.prombe.lsss.overlay;

/**
 * Геометрия графа.
 */
public class PlotScale {
    private final int rangeCount;
    private final int sampleCount;
    private final float maxRadius;
    private final float halfExtent;
    private final float aspect;

    /** «Пустой» масштаб. */
    public PlotScale() {
        this.rangeCount = 0;
        this.sampleCount = 0;
        this.maxRadius = 0.0f;
        this.halfExtent = 0.0f;
        this.aspect = 1.0f;
    }

    /**
     * Создает масштаб графа.
     *
     * @param settings Параметры профиля.
     * @param data Кадр данных.
     */
    public PlotScale(no.torteno.prombe.model.beam.layout.BeamLayout settings, no.torteno.korona.data.ping.Ping data) {
        rangeCount = settings.getBeamCount();
        sampleCount = no.torteno.korona.data.util.PingUtils.getSampleCount(data);

        no.torteno.korona.data.ping.model.beam.Beam geometry = data.getReferenceBeam();
        float rangeDelta = geometry == null ? 0.0f : geometry.getSampleDistance();
        // With no reference beam the sample distance is zero, so maxRadius and halfExtent are 0
        // and the aspect falls back to 1.
        maxRadius = sampleCount * rangeDelta;

        double alpha = Math.toRadians(settings.getMinAngle());
        double beta = Math.toRadians(settings.getMaxAngle());
        // For example, with angles of 30 and 150 degrees and maxRadius 100, the cosines are about
        // ±0.866, so beamSize is 86.6, halfExtent is 50 and the aspect is about 1.73.
        float beamSize = (float) (maxRadius * Math.max(Math.abs(Math.cos(alpha)),
                Math.abs(Math.cos(beta))));
        halfExtent = maxRadius / 2.0f;
        aspect = halfExtent == 0.0f ? 1.0f : beamSize / (1 * halfExtent);
    }

    int getRangeCount() {
        return rangeCount;
    }

    public int getSampleCount() {
        return sampleCount;
    }

    /** Максимальная дальность. */
    public float getMaxRadius() {
        return maxRadius;
    }

    float getHalfExtent() {
        return halfExtent;
    }

    public float getAspect() {
        return aspect;
    }

}
