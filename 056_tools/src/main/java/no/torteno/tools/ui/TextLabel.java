package no.torteno.tools.ui;

import java.awt.Color;
import java.awt.Font;

import org.jetbrains.annotations.Nullable;

/**
 * A text drawn at an anchor point, placed by its alignments.
 *
 * @param font the font, or null for the graphics' current one
 */
public record TextLabel(String text, Color color, float x, float y, HorizontalAlignment horizontal,
                        VerticalAlignment vertical, @Nullable Font font) {
}
