/*
 * Empty interface that carries only the Tag annotation.
 */
package no.torteno.promus.lsss.grid;

import no.torteno.tools.annotations.Tag;

@Tag
interface Marker { }
