/*
 * Pairs a matched base case index with the corner permutation that reaches it.
 */
package no.torteno.tools.gl.shader;

class RotationEntry {
    public int rotationIndex;
    public int[] permutation;
}
