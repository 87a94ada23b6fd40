package no.torteno.profos.model;

public class AngleRange
{
    /**
     * Shared range for placeholder pings. Neither bound is validated or normalised.
     */
    public static final AngleRange fullCircle = new AngleRange(0, 360);

    private final double start;
    private final double end;

    public AngleRange(final double start, final double end)
    {
        this.start = start;
        this.end = end;
    }

    @Override
    public String toString()
    {
        return start + ", " + end;
    }

    public double getStart()
    {
        return start;
    }

    public double getEnd()
    {
        return end;
    }
}
