package no.torteno.tools.db;

/**
 * A property of a mapped table, by its path in queries ("compId.nation").
 */
public record Property(String name, Class<?> table) {
}
