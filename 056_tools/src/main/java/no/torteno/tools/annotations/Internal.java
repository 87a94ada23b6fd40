package no.torteno.tools.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a type as internal to its package: not part of the library's public surface. Kept only in the source.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface Internal {

}
