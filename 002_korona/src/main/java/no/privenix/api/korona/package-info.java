/**
 * Makes unannotated types in this package non-null by default, per JSpecify.
 */
@NullMarked
package no.privenix.api.korona;

import org.jspecify.annotations.NullMarked;
