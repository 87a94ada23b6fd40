package no.torteno.prombe.beams;

import java.util.List;

import no.torteno.korona.data.datagram.XmlHelper;

import org.dom4j.Element;

public final class FanParameters {

  /**
   * Stays 0 if the element lacks NoOfBeamsInFan, and then sector building fails.
   */
  int beamCount;

  FanParameters(Element element) {
    @SuppressWarnings("unchecked")
    List<Element> params = element.elements("parameter");
    for (var param : params) {
      // Only NoOfBeamsInFan is read; any other parameter name is ignored.
      switch (XmlHelper.getAttribute(param, "name")) {

        case "NoOfBeamsInFan" ->
          beamCount = Integer.parseInt(XmlHelper.getAttribute(param, "value"));
      }
    }
  }

  /**
   * Get the number of beams in the fan.
   *
   * @return Number of beams in the fan
   */
  public int getBeamCount() {
    return beamCount;
  }
}
