/*
 * Exposes one shared SVG icon, created at class initialization from a resource path.
 */
package no.torteno.icons;

import no.torteno.tools.ui.svg.SvgIcon;

public final class DeepVisionIcons {

    public static final SvgIcon deepVisionIcon = SvgIcon.fromResource("no/torteno/deepvision/resources/images/icons/deepvision.svg");

    /**
     * Blocks instantiation, since only the static field is meant to be used.
     */
    private DeepVisionIcons() {
    }

}
