package no.torteno.tools.node;

/**
 * What identifies a node of a view: a stable name, as settings and logs know it, and the title shown to the user.
 */
public record NodeInfo(String name, String title) {
}
