/*
 * The kinds of path a file parameter is allowed to name.
 */
package no.torteno.tools.param;

/**
 * What a file parameter may name.
 */
public enum NodeKind {
    FILES,
    DIRECTORIES,
    FILES_AND_DIRECTORIES
}
