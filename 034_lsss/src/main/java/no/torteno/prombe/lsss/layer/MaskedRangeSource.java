package no.torteno.prombe.lsss.layer;

import no.torteno.korona.data.ping.sonar.beam.Beam;

interface MaskedRangeSource {
    /**
     * Reports each masked range of the given beam to the visitor.
     */
    void forEachMaskedRange(Beam angle, RangeVisitor visitor);
}
