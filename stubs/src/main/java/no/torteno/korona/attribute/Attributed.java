// Stand-in for the processing engine's attributed objects (no.torteno.korona.attribute).
package no.torteno.korona.attribute;

/**
 * Something that carries named attributes.
 */
public interface Attributed {

    Attributes getAttributes();
}
