/*
 * Names the four grid directions that PathWalker.walk can step along.
 */
package no.torteno.promus.lsss.grow;

/**
 * Walking direction.
 */
public enum Direction {
        /**
         * THETA steps between columns and PHI between rows.
         */
        THETA_POS, THETA_NEG, PHI_POS, PHI_NEG;
}
