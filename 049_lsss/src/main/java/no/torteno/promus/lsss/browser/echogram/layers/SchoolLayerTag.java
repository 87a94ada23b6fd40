package no.torteno.promus.lsss.browser.echogram.layers;

import no.torteno.tools.annotations.Tag;

/**
 * Marker type with no members.
 */
@Tag
interface SchoolLayerTag {
}
