/*
 * Empty interface that carries the JSpecify @NullMarked annotation and declares no members.
 */
package no.privenix.trawl.config;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface ConfigNullMarked {}
