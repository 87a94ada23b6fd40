/*
 * Wraps one string id in an immutable record whose equality and hash depend only on that string.
 */
package no.privenix.privenix.ids;

public record Identifier(String id) {
}
