/*
 * Holds a single string constant; the private constructor blocks instances.
 */
package no.torteno.b.b.b.netcdf;

class SonarTypes {
    static final String TYPE1 = "type1";

    private SonarTypes() {
    }
}
