/*
 * Restores a window's bounds and maximized state from a stored text value and keeps that value
 * updated as the window moves or resizes. The text holds "x y width height", optionally followed
 * by a flag word containing h and/or v for horizontal and vertical maximization. Storage is either
 * a TextParameter or a Preferences key, and both go through restoreGeometryAndTrack. That method
 * applies the saved value once, then registers a WindowGeometryListener that calls saveGeometry on
 * each move or resize.
 */
package no.torteno.tools.ui;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.prefs.Preferences;

import no.torteno.tools.error.ErrorLogs;
import no.torteno.tools.param.TextParameter;

import org.jetbrains.annotations.Nullable;

public class WindowGeometry {

    private WindowGeometry() {
    }

    public static void restoreGeometry(
            Window window, @Nullable Dimension prefSize, @Nullable Point position,
            TextParameter param) {
        // The parameter's formatted value is read once here; every later update is written back
        // through setText.
        restoreGeometryAndTrack(window, param.formatValue(), prefSize, position, param::setText);
    }

    public static void restoreGeometryFromPreferences(
            Window window, @Nullable Dimension prefSize,
            @Nullable Point position, Preferences prefs, String pref) {
        // A missing key yields a blank value, which applyGeometry treats as a fallback case
        // without logging a warning.
        restoreGeometryAndTrack(window, prefs.get(pref, ""), prefSize, position,
                (String s) -> prefs.put(pref, s));
    }

    private static void restoreGeometryAndTrack(
            Window window, String geometry, @Nullable Dimension prefSize,
            @Nullable Point position, Consumer<String> callback) {
        applyGeometry(window, geometry, prefSize, position);
        window.addComponentListener(new WindowGeometryListener(window, callback));
    }

    static void saveGeometry(Window window, Consumer<String> geometry) {
        // For example, a frame at (100,50) sized 800x600 and maximized both ways gives "100 50 800
        // 600 hv".
        String geom = window.getX() + " " + window.getY() + " " + window.getWidth() + " " + window.getHeight();
        if (window instanceof Frame) {
            Frame frame = (Frame)window;
            String flags = "";
            if ((frame.getExtendedState() & Frame.MAXIMIZED_HORIZ) != 0) {
                flags += "h";
            }
            if ((frame.getExtendedState() & Frame.MAXIMIZED_VERT) != 0) {
                flags += "v";
            }
            if (!flags.isEmpty()) {
                geom += " " + flags;
            }
        }
        // The geometry string is always built, but it is only passed on when Dialogs.isTransient
        // returns false.
        if (!Dialogs.isTransient(window)) {
            geometry.accept(geom);
        }
    }

    private static void applyGeometry(
            Window window, String geometry, @Nullable Dimension prefSize,
            @Nullable Point position) {
        try {
            // Splitting on runs of whitespace accepts any spacing between tokens; fewer than four
            // numbers, or any token that is not a number, throws and ends up in the fallback.
            String[] parts = geometry.split("\\s+");

            Dialogs.setBounds(window, Integer.parseInt(parts[0]), Integer.parseInt(parts[1]),
                    Integer.parseInt(parts[2]), Integer.parseInt(parts[3]));

            // The frame state is changed only when a fifth token is present. In that case it is
            // rebuilt from h and v alone, so a flag word containing neither sets the normal state.
            if (window instanceof Frame && parts.length >= 5) {
                String flags = parts[4];
                int state = 0;
                if (flags.contains("h")) {
                    state |= Frame.MAXIMIZED_HORIZ;
                }
                if (flags.contains("v")) {
                    state |= Frame.MAXIMIZED_VERT;
                }
                ((Frame)window).setExtendedState(state);
            }
        } catch (Exception ex) {
            // Any failure, including a blank value, falls back to prefSize or pack(), then to the
            // given position or to centering on screen; only non-blank values are logged.
            if (!geometry.isBlank()) {
                ErrorLogs.Log.log(Level.WARNING, "Could not set window geometry: " + geometry, ex);
            }
            if (prefSize != null) {
                window.setSize(prefSize);
            } else {
                window.pack();
            }
            if (position != null) {
                window.setLocation(position);
            } else {
                window.setLocationRelativeTo(null);
            }
        }
    }
}
