/*
 * Supplies a map view's view data, school registry and canvas to the selection tools and layers,
 * and lets them set the viewport, which may be null.
 */
package no.torteno.map.selection;

import java.awt.geom.Rectangle2D;

import no.torteno.school.SchoolRegistry;
import no.torteno.profos.view.ViewData;
import no.torteno.profos.view.gl.MapCanvas;

import org.jetbrains.annotations.Nullable;

/** View context from the map view. */
public interface ViewContext {
	ViewData viewData();
	SchoolRegistry dataset();
	MapCanvas canvas();
	void setViewport(@Nullable Rectangle2D viewport);
}
