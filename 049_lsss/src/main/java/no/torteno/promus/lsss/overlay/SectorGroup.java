/*
 * Pairs a depth map with the screen arcs built from it.
 */
package no.torteno.promus.lsss.overlay;

import java.util.List;

import no.torteno.promus.lsss.engine.core.DepthMap;

record SectorGroup(DepthMap source, List<ArcShape> arcs) {}
