/*
 * Extends ClippingFrame around a ping view canvas and keeps the engine, clipping controller and
 * grow tool it is given. It also owns a Components registry holding one ClippingModule built on
 * that same controller. The getters forward to these objects: the host context comes from the
 * engine, the cursor lock is the controller's point, and growing hands the frame's component to
 * the grow tool as the dialog parent.
 */
package no.torteno.promus.lsss.overlay2;

import no.torteno.lsss.Components;
import no.torteno.lsss.LsssContext;
import no.torteno.promus.lsss.clipping.ClippingController;
import no.torteno.promus.lsss.clipping.ClippingFrame;
import no.torteno.promus.lsss.display.clipping.ClippingModule;
import no.torteno.promus.lsss.engine.PromusEngine;
import no.torteno.promus.lsss.tools.grow.GrowTool;
import no.torteno.promus.ping.PromusViewer;
import no.torteno.tools.math.geometry.Vector3;

import org.jetbrains.annotations.Nullable;

/**
 * The PROMUS 3D browser window's core: the ping view's canvas, the host, the window's modules (the
 * clipping module with its school mask toggle) and growing a school from the grow point. The
 * cursor lock is the grow point picked in the view: while one is set, the shared cursor point is
 * drawn only when the host tracks the cursor across views.
 */
final class Browser extends ClippingFrame {

    private final PromusEngine engine;
    private final ClippingController controller;
    private final GrowTool growTool;
    private final Components modules = new Components();

    Browser(PromusViewer canvas, PromusEngine engine, ClippingController controller, GrowTool growTool) {
        super(canvas);
        this.engine = engine;
        this.controller = controller;
        this.growTool = growTool;
        // The module shares this controller, so a point picked through it is what getCursorLock
        // returns.
        modules.register(new ClippingModule(controller));
    }

    LsssContext getApplication() {
        return engine.getLsss();
    }

    Components getModules() {
        return modules;
    }

    @Nullable
    Vector3 getCursorLock() {
        return controller.getPoint();
    }

    void growNewSchool() {
        // Passing false skips the parameter dialog: the school grows at once, or a message asks
        // for a valid grow point when none exists.
        growTool.grow(getComponent(), false);
    }
}
