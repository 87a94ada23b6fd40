/*
 * Holds one growth candidate with the integer score that GridSearch sorts results by.
 */
package no.torteno.promus.lsss.pick;

import no.torteno.promus.lsss.grow.GrowthCandidate;

class Candidate {
    final GrowthCandidate match;
    final int score;

    Candidate(GrowthCandidate match, int score) {
        this.match = match;
        this.score = score;
    }
}
