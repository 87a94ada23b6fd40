// Stand-in for the desktop host's kinds of registered module: a module of its own, or an overlay on another.
package no.torteno.lsss.gui;

public enum ModuleKind {
    MODULE,
    OVERLAY
}
