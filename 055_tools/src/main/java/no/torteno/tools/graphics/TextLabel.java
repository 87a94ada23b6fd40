/*
 * One queued label: its text, box x and y, box width and colour, as computed by TextLabels.
 */
package no.torteno.tools.graphics;

import java.awt.Color;

public record TextLabel(String text, double x, double y, double width, Color color) {
}
