/*
 * Gives the tools and layers in this package one access point to the viewer settings, the school
 * registry, the polar canvas and the viewport.
 */
package no.torteno.echo.view;

import java.awt.geom.Rectangle2D;

import no.torteno.profos.playback.Viewer;
import no.torteno.plot.polar.PolarPlot;
import no.torteno.school.SchoolRegistry2;

import org.jetbrains.annotations.Nullable;

public interface ViewContext {
	Viewer getSettings();

	SchoolRegistry2 getSchools();

	PolarPlot getCanvas();

	void setViewport(@Nullable Rectangle2D r);
}
