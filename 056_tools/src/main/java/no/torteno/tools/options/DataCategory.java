package no.torteno.tools.options;

/**
 * A kind of data offered for export: its key and the label shown for it.
 */
public record DataCategory(String key, String label) {
}
