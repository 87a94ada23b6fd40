/*
 * Exposes one read-only view of the pane's model: the grow parameters, fetched each time the
 * picker needs them.
 */
package no.torteno.promus.lsss.ui.summary;

import no.torteno.promus.lsss.school.GrowParameters;

/**
 * The interpretation pane's model as the 3D view's picker reads it: the grow parameters whose
 * limits (fans, range, depth) a picked grow point must lie within.
 */
public interface SchoolSummary {

    GrowParameters getGrowParameters();
}
