/*
 * Declares an empty internal interface with no methods.
 */
package no.torteno.promus.lsss.visualizer.lasso;

import no.torteno.tools.annotations.Internal;

@Internal
interface SelectionHandler {

}
