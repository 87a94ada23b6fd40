package no.torteno.tools.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marker annotation that is only kept in the source. Annotated as
 * {@link Retention} with {@link RetentionPolicy#SOURCE}.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface SourceOnly {

}
