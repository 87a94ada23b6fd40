// Stand-in for the desktop host's module categories: the places in its window a plug-in module can be shown.
package no.torteno.lsss.gui;

public enum ModuleCategory {
    VIEW,
    ECHOGRAM,
    COLOR_BAR,
    NUMERIC,
    GENERAL,
    DISPLAY,
    ANALYSIS,
    PING,
    TESTING
}
