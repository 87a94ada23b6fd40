/*
 * Four stepping directions over a ping's angle grid: theta or phi, each forward or backward.
 */
package no.torteno.promus.lsss.school;

public enum PingDirection {

    THETA_POS, THETA_NEG, PHI_POS, PHI_NEG;

}
