package no.torteno.profos.model;

/**
 * Sample object to use when reading of actual sample fails.
 */
public class MissingSample implements SampleData
{
    @Override
    public String getName()
    {
        return "Missing";
    }

    @Override
    public float getAngleOffset()
    {
        return 0;
    }

    @Override
    public int getBeamIndex()
    {
        // Ping copies this value to its entry, so an entry whose read failed stays beam-unknown.
        return -1;
    }

    @Override
    public float getGain()
    {
        return 0;
    }

    @Override
    public float getDepth()
    {
        return 0;
    }

    @Override
    public float getTemperature()
    {
        return 0;
    }
}
