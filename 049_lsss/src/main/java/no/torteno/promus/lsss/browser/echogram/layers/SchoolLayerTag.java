/*
 * Declares an empty, package-private marker interface annotated as internal.
 */
package no.torteno.promus.lsss.browser.echogram.layers;

import no.torteno.tools.annotations.Internal;

@Internal
interface SchoolLayerTag {
}
