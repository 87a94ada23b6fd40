/*
 * Builds one render session from new view settings, an alpha property starting at 0.25, and an
 * AlphaCurve that reads both. Changes from the curve and from the settings are forwarded into one
 * changed signal, so listeners only need to subscribe there.
 */
package no.torteno.promus.lsss.project.render;

import no.torteno.korona.view.View;
import no.torteno.korona.view.ViewSettings;
import no.torteno.tools.event.Property;
import no.torteno.tools.event.Signal;

/**
 * Context for a render session
 */
public class RenderContext {

    private final ViewSettings settings;

    private final Property<Float> alphaSource;

    private final AlphaCurve alphaCurve;

    private final Signal changed;

    public RenderContext() {
        settings = new ViewSettings();
        alphaSource = new Property<>(.25f);
        alphaCurve = new AlphaCurve(settings, alphaSource);
        changed = new Signal();
        // Forwarding starts after the curve is built; its constructor fires nothing, so no change
        // is missed.
        alphaCurve.getChanged().forwardTo(changed);
        settings.changes().forwardTo(changed);
    }

    public ViewSettings getSettings() {
        return settings;
    }

    public View getGraphics() {
        return settings.getView();
    }

    public Property<Float> getAlphaSource() {
        return alphaSource;
    }

    public AlphaCurve getAlphaCurve() {
        return alphaCurve;
    }

    public Signal getChanged() {
        return changed;
    }

}
