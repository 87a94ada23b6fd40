/*
 * Two constants with no fields or methods, compared by identity.
 */
package no.privenix.seat.calibration;

/**
 * The reference spheres a calibration is made with: tungsten carbide 38.1 mm and copper 60 mm.
 */
public enum CalibrationSphere {
    WC38_1,
    Cu60
}
