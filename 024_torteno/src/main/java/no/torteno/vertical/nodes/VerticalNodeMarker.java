package no.torteno.vertical.nodes;

import org.jspecify.annotations.NullMarked;

/**
 * Empty marker interface of this package.
 */
@NullMarked
interface VerticalNodeMarker
{
}
