package no.torteno.profos.model;

/**
 * Settings of the sample data of one ping.
 */
public interface SampleData
{
    String getName();

    float getAngleOffset();

    /**
     * Ping copies this to its DataEntry. Zero marks an omni ping.
     */
    int getBeamIndex();

    float getGain();

    float getDepth();

    float getTemperature();
}
