package no.torteno.promus.lsss.grow;

import no.torteno.korona.data.element.Datagram;

/**
 * Checks whether a growth candidate has already been grown.
 */
@FunctionalInterface
public interface GrowthCheck {
    /**
     * PromusSearch ignores element and looks only at the candidate's cell.
     */
    boolean isAlreadyGrown(Datagram element, GrowthCandidate gc);
}
