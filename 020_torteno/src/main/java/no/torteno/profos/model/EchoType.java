/*
 * Chooses Sv or TS; ConversionType2 applies 20 log or 40 log range spreading to match.
 */
package no.torteno.profos.model;

/**
 * What the sample values of a ping stand for: volume backscattering strength or target strength.
 */
public enum EchoType
{
    Sv,
    TS
}
