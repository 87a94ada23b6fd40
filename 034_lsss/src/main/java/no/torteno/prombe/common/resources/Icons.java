/*
 * Holds the icons the PROMBE views use. Three SVGs are loaded from this package's icons folder
 * when the class is first used, and the rest are taken straight from the tool library's icon set
 * under PROMBE names. A flag chooses between a check mark and an empty icon.
 */
package no.torteno.prombe.common.resources;

import no.torteno.tools.ui.svg.SvgIcon;

/**
 * The PROMBE icons: the tool library's icons where it has one, the PROMBE-specific ones from this package's
 * icons folder.
 */
public final class Icons {
    /**
     * Prefix that each file name is joined to before it is passed to SvgIcon.load.
     */
    private static final String PATH = "no/torteno/prombe/common/resources/icons/";

    public static final SvgIcon PREPROCESSING = SvgIcon.load(PATH + "Preprocessing.svg");
    public static final SvgIcon GROW = SvgIcon.load(PATH + "Grow.svg");
    public static final SvgIcon VISUALIZER = SvgIcon.load(PATH + "Visualizer.svg");
    /**
     * These fields hold the library's own instances, so the PROMBE names and the library names
     * refer to the same SvgIcon objects.
     */
    public static final SvgIcon DELETE = no.torteno.tools.ui.icons.Icons.delete;
    public static final SvgIcon EDIT = no.torteno.tools.ui.icons.Icons.edit;
    public static final SvgIcon FIRST = no.torteno.tools.ui.icons.Icons.rewind;
    public static final SvgIcon PREVIOUS = no.torteno.tools.ui.icons.Icons.stepBack;
    public static final SvgIcon NEXT = no.torteno.tools.ui.icons.Icons.stepForward;
    public static final SvgIcon LAST = no.torteno.tools.ui.icons.Icons.fastForward;
    public static final SvgIcon PLAY_BACKWARD = no.torteno.tools.ui.icons.Icons.playBackward;
    public static final SvgIcon PLAY_FORWARD = no.torteno.tools.ui.icons.Icons.play;
    public static final SvgIcon ZOOM_RESET = no.torteno.tools.ui.icons.Icons.zoom;

    private Icons() {
    }

    /** A check mark when the state is on, else an empty icon. */
    public static SvgIcon check(boolean on) {
        return no.torteno.tools.ui.icons.Icons.addOrEmpty(on);
    }
}
