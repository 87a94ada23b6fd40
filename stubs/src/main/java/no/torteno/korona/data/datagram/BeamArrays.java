// Stand-in for the processing engine's configuration datagram part: the beams of a CON1 XML document.
package no.torteno.korona.data.datagram;

import org.dom4j.Element;

/**
 * One entry per channel, channel 1 first: {@code <parameter name="Frequency" value="70000;..."/>} in Hz and
 * {@code <parameter name="SteeringAngle" value="-45;..."/>} in degrees from the vertical. A number that can't be read
 * is a NumberFormatException.
 */
public class BeamArrays {
    public final float[] frequencies;
    public final float[] steeringAngles;

    public BeamArrays(Element element) {
        var parameters = XmlHelper.getParameters(element);
        frequencies = XmlHelper.parseFloats(require(parameters.get("Frequency"), "Frequency"));
        steeringAngles = XmlHelper.parseFloats(require(parameters.get("SteeringAngle"), "SteeringAngle"));
    }

    private static String require(String value, String name) {
        if (value == null) {
            throw new DatagramParseException("Missing BeamArrays parameter " + name);
        }
        return value;
    }
}
