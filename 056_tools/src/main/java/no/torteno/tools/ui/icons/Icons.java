/*
 * Holds the shared SVG icons as static constants, each created by SvgIcon.load from a path under
 * no/torteno/tools/resources/images/icons. All loads run once, in declaration order, when the
 * class is first initialised, so an exception thrown by any load makes initialisation of Icons
 * fail and none of its icons can be used. Two helpers choose between icons by a boolean, and the
 * upper-case aliases at the end point at the same objects as earlier fields, so nothing is loaded
 * twice.
 */
package no.torteno.tools.ui.icons;

import no.torteno.tools.ui.svg.SvgIcon;

/**
 * Contains app icons.
 */
public class Icons {
    /**
     * File names follow the field names with the first letter upper-cased; the two exceptions are
     * importIcon, since import is a Java keyword, and PLUGIN, which maps to Plugin.svg.
     */
    public final static SvgIcon add = SvgIcon.load("no/torteno/tools/resources/images/icons/Add.svg");
    public final static SvgIcon arrowDown = SvgIcon.load("no/torteno/tools/resources/images/icons/ArrowDown.svg");
    public final static SvgIcon arrowLeft = SvgIcon.load("no/torteno/tools/resources/images/icons/ArrowLeft.svg");
    public final static SvgIcon arrowRight = SvgIcon.load("no/torteno/tools/resources/images/icons/ArrowRight.svg");
    public final static SvgIcon arrowUp = SvgIcon.load("no/torteno/tools/resources/images/icons/ArrowUp.svg");
    public final static SvgIcon back = SvgIcon.load("no/torteno/tools/resources/images/icons/Back.svg");
    public final static SvgIcon cancel = SvgIcon.load("no/torteno/tools/resources/images/icons/Cancel.svg");
    public final static SvgIcon check = SvgIcon.load("no/torteno/tools/resources/images/icons/Check.svg");
    public final static SvgIcon checkBoxOff = SvgIcon.load("no/torteno/tools/resources/images/icons/CheckBoxOff.svg");
    public final static SvgIcon checkBoxOn = SvgIcon.load("no/torteno/tools/resources/images/icons/CheckBoxOn.svg");
    public final static SvgIcon copy = SvgIcon.load("no/torteno/tools/resources/images/icons/Copy.svg");
    public final static SvgIcon delete = SvgIcon.load("no/torteno/tools/resources/images/icons/Delete.svg");
    public final static SvgIcon edit = SvgIcon.load("no/torteno/tools/resources/images/icons/Edit.svg");
    /**
     * Empty.svg serves as the false result of addOrEmpty.
     */
    public final static SvgIcon empty = SvgIcon.load("no/torteno/tools/resources/images/icons/Empty.svg");
    public final static SvgIcon erase = SvgIcon.load("no/torteno/tools/resources/images/icons/Erase.svg");
    public final static SvgIcon export = SvgIcon.load("no/torteno/tools/resources/images/icons/Export.svg");
    public final static SvgIcon fastForward = SvgIcon.load("no/torteno/tools/resources/images/icons/FastForward.svg");
    public final static SvgIcon forward = SvgIcon.load("no/torteno/tools/resources/images/icons/Forward.svg");
    public final static SvgIcon help = SvgIcon.load("no/torteno/tools/resources/images/icons/Help.svg");
    public final static SvgIcon home = SvgIcon.load("no/torteno/tools/resources/images/icons/Home.svg");
    public final static SvgIcon importIcon = SvgIcon.load("no/torteno/tools/resources/images/icons/Import.svg");
    public final static SvgIcon information = SvgIcon.load("no/torteno/tools/resources/images/icons/Information.svg");
    public final static SvgIcon narrowLeft = SvgIcon.load("no/torteno/tools/resources/images/icons/NarrowLeft.svg");
    public final static SvgIcon narrowLeftLeft = SvgIcon.load("no/torteno/tools/resources/images/icons/NarrowLeftLeft.svg");
    public final static SvgIcon narrowRight = SvgIcon.load("no/torteno/tools/resources/images/icons/NarrowRight.svg");
    public final static SvgIcon narrowRightRight = SvgIcon.load("no/torteno/tools/resources/images/icons/NarrowRightRight.svg");
    public final static SvgIcon open = SvgIcon.load("no/torteno/tools/resources/images/icons/Open.svg");
    public final static SvgIcon paste = SvgIcon.load("no/torteno/tools/resources/images/icons/Paste.svg");
    public final static SvgIcon pause = SvgIcon.load("no/torteno/tools/resources/images/icons/Pause.svg");
    public final static SvgIcon photo = SvgIcon.load("no/torteno/tools/resources/images/icons/Photo.svg");
    public final static SvgIcon play = SvgIcon.load("no/torteno/tools/resources/images/icons/Play.svg");
    public final static SvgIcon playBackward = SvgIcon.load("no/torteno/tools/resources/images/icons/PlayBackward.svg");
    public final static SvgIcon preferences = SvgIcon.load("no/torteno/tools/resources/images/icons/Preferences.svg");
    public final static SvgIcon power = SvgIcon.load("no/torteno/tools/resources/images/icons/Power.svg");
    public final static SvgIcon redo = SvgIcon.load("no/torteno/tools/resources/images/icons/Redo.svg");
    public final static SvgIcon refresh = SvgIcon.load("no/torteno/tools/resources/images/icons/Refresh.svg");
    public final static SvgIcon replace = SvgIcon.load("no/torteno/tools/resources/images/icons/Replace.svg");
    public final static SvgIcon rewind = SvgIcon.load("no/torteno/tools/resources/images/icons/Rewind.svg");
    public final static SvgIcon save = SvgIcon.load("no/torteno/tools/resources/images/icons/Save.svg");
    public final static SvgIcon stepBack = SvgIcon.load("no/torteno/tools/resources/images/icons/StepBack.svg");
    public final static SvgIcon stepDown = SvgIcon.load("no/torteno/tools/resources/images/icons/StepDown.svg");
    public final static SvgIcon stepForward = SvgIcon.load("no/torteno/tools/resources/images/icons/StepForward.svg");
    public final static SvgIcon stepUp = SvgIcon.load("no/torteno/tools/resources/images/icons/StepUp.svg");
    public final static SvgIcon stop = SvgIcon.load("no/torteno/tools/resources/images/icons/Stop.svg");
    public final static SvgIcon PLUGIN = SvgIcon.load("no/torteno/tools/resources/images/icons/Plugin.svg");
    public final static SvgIcon undo = SvgIcon.load("no/torteno/tools/resources/images/icons/Undo.svg");
    public final static SvgIcon verticalCollapse = SvgIcon.load("no/torteno/tools/resources/images/icons/VerticalCollapse.svg");
    public final static SvgIcon verticalExpand = SvgIcon.load("no/torteno/tools/resources/images/icons/VerticalExpand.svg");
    public final static SvgIcon zoom = SvgIcon.load("no/torteno/tools/resources/images/icons/Zoom.svg");

    /**
     * Private so Icons cannot be instantiated from outside; it holds only static members.
     */
    private Icons() {
    }

    /**
     * Returns check when b is true and empty otherwise; the add icon is never returned, so
     * addOrEmpty(true) gives check.
     */
    public static SvgIcon addOrEmpty(boolean b) {
        return b ? check : empty;
    }

    /**
     * Returns checkBoxOn for true and checkBoxOff for false; both are shared constants, so every
     * call with the same flag returns the same object.
     */
    public static SvgIcon checkBox(boolean b) {
        return b ? checkBoxOn : checkBoxOff;
    }

    /** The playback buttons' icons: a step back or on, the first or last, playing forward or back. */
    public final static SvgIcon PREVIOUS = stepBack;
    /**
     * These aliases read fields declared above them; static fields are initialised in textual
     * order, so they must stay below stepBack and the others, where those values are already set.
     */
    public final static SvgIcon NEXT = stepForward;
    /**
     * FIRST and LAST map to rewind and fastForward rather than to icons of their own.
     */
    public final static SvgIcon FIRST = rewind;
    public final static SvgIcon LAST = fastForward;
    /**
     * PLAY and PLAY_BACKWARD are the same objects as play and playBackward, so either name gives
     * the same icon.
     */
    public final static SvgIcon PLAY = play;
    public final static SvgIcon PLAY_BACKWARD = playBackward;
}
