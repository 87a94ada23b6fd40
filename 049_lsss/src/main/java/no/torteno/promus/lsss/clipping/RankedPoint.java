/*
 * Pairs a ping location with the integer score used to rank seed candidates.
 */
package no.torteno.promus.lsss.clipping;

import no.torteno.promus.lsss.school.PingLocation;

record RankedPoint(PingLocation point, int score) {}
