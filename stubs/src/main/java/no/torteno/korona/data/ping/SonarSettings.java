// Stand-in for the processing engine's sonar settings of a ping: the range it was set to reach.
package no.torteno.korona.data.ping;

/**
 * @param range the range (metres) the sonar reaches
 */
public record SonarSettings(float range) {
    public float getRange() {
        return range;
    }
}
