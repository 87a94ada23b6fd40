/*
 * Exposes the controller's school-mask toggle as a named toggle action, which is created once in
 * the constructor and wraps the controller's own toggle so both stay in step.
 */
package no.torteno.promus.lsss.display.clipping;

import no.torteno.promus.lsss.clipping.ClippingController;
import no.torteno.tools.action.ToggleAction;

/**
 * The PROMUS ping view's module as its 3D browser window's menus and keys reach it: the school mask
 * toggle (the controller's S key).
 */
public final class ClippingModule {

    public final ToggleAction schoolMaskAction;

    public ClippingModule(ClippingController controller) {
        schoolMaskAction = new ToggleAction("Use school mask", controller.getSchoolMaskToggle());
    }
}
