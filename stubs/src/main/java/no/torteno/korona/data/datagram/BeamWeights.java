// Stand-in for the processing engine's configuration datagram part: the beam weights of a CON1 XML document.
package no.torteno.korona.data.datagram;

import java.util.Map;

import no.torteno.tools.math.Angle;

import org.dom4j.Element;

/**
 * Its {@code <parameter name=".." value=".."/>} children, by name. A multibeam sonar's beam layout lies in the optional
 * parameters Beams (a weight per beam), Rows (a weight per row of beams), HorizontalAngles and VerticalAngles (per
 * beam, in degrees; the vertical angle above the horizontal, negative below it): numbers separated by semicolons, empty
 * when not given.
 */
public class BeamWeights {
    private final Map<String, String> parameters;
    public final float[] beams;
    public final float[] rows;
    public final float[] horizontalAngles;
    public final float[] verticalAngles;

    public BeamWeights(Element element) {
        parameters = XmlHelper.getParameters(element);
        beams = floats("Beams");
        rows = floats("Rows");
        horizontalAngles = floats("HorizontalAngles");
        verticalAngles = floats("VerticalAngles");
    }

    private float[] floats(String name) {
        String value = parameters.get(name);
        return value == null ? new float[0] : XmlHelper.parseFloats(value);
    }

    /** Per beam, its angle off the +z axis, which points up (90 degrees less its vertical angle), in radians. */
    public Angle[] getRowOrientations() {
        Angle[] orientations = new Angle[verticalAngles.length];
        for (int i = 0; i < orientations.length; i++) {
            orientations[i] = Angle.ofDegrees(90 - verticalAngles[i]);
        }
        return orientations;
    }

    /** Per beam, its horizontal angle (around the z axis, off the +x axis) in radians. */
    public Angle[] getColumnOrientations() {
        Angle[] orientations = new Angle[horizontalAngles.length];
        for (int i = 0; i < orientations.length; i++) {
            orientations[i] = Angle.ofDegrees(horizontalAngles[i]);
        }
        return orientations;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }
}
