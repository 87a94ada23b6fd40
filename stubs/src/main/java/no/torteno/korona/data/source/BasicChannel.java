// Stand-in for the processing engine's basic channel: the one channel of a data set that tells no more than its
// survey info, at its first frequency (kHz in the info, Hz here).
package no.torteno.korona.data.source;

import no.torteno.korona.data.model.DataInfo;

public class BasicChannel extends Channel {

    public BasicChannel(DataInfo info) {
        super("1", info.getSurveyInfo().getFrequencies().isEmpty() ? 0
                : info.getSurveyInfo().getFrequencies().get(0).getFrequency() * 1000);
    }
}
