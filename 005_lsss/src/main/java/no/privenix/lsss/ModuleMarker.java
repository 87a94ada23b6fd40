/*
 * Empty package-private interface that carries only the annotation a.
 */
package no.privenix.lsss;

import no.torteno.tools.a.a;

@a
interface ModuleMarker {
}
