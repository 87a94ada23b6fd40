/*
 * Holds shared colors and a stroke as static constants, plus helpers that set the current GL
 * color. The private constructor keeps it from being instantiated.
 */
package no.torteno.playback;

import com.jogamp.opengl.GL2;

import java.awt.BasicStroke;
import java.awt.Color;

import no.torteno.tools.ui.Dialogs;

/**
 * Container for shared colors and service methods
 */
public final class ColorPalette {

	public static final Color orange = new Color(0xff8080);
	public static final Color darkRed = new Color(0x994d4d);
	public static final Color red = Color.RED;
	public static final Color green = Color.GREEN;
	public static final BasicStroke thinStroke = Dialogs.DEFAULT_STROKE;
	public static final float lineWidth = 4;

	private ColorPalette() {
	}

	/**
	 * The GL setters mirror the AWT constants: 0.6, 0.3, 0.3 is 0x994d4d, and 1, 0.5, 0.5 is close
	 * to 0xff8080.
	 */
	public static void setPaleRed(GL2 gl) {
		gl.glColor3f(1, 0.5f, 0.5f);

	}

	public static void setDarkRed(GL2 gl) {
		gl.glColor3f(0.6f, 0.3f, 0.3f);
	}

	public static void setRed(GL2 gl) {
		gl.glColor3f(1, 0, 0);
	}

	public static void setGreen(GL2 gl) {
		gl.glColor3f(0, 1, 0);
	}
}
