/*
 * Empty interface that carries the JSpecify @NullMarked annotation and declares no members.
 */
package no.privenix.trawl;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface PluginNullMarked {}
