/*
 * Holds one reference beam read from the parameter children of its XML element. Frequency and
 * SteeringX are parsed as floats, other names are ignored, and an absent one stays 0. The channel
 * starts at 0 and is set later by Me70Configuration.
 */
package no.torteno.prombe.beams;

import java.util.List;

import no.torteno.korona.data.datagram.XmlHelper;

import org.dom4j.Element;

public final class ReferenceBeam {

  float frequency;
  float steeringX;
  private int channel;

  ReferenceBeam(Element element) {
    
    @SuppressWarnings( "unchecked" )
    List<Element> params = element.elements( "parameter" );
    for (var param: params) {
      switch ( XmlHelper.getAttribute( param, "name" ) ) {

        case "Frequency" -> frequency = Float.parseFloat( XmlHelper.getAttribute( param, "value" ) );
        case "SteeringX" -> steeringX = Float.parseFloat( XmlHelper.getAttribute( param, "value" ) );
      }
    }
  }

  public int getChannel() {
    return channel;
  }

  public void setChannel( int channel ) {
     this.channel = channel;
  }
}
