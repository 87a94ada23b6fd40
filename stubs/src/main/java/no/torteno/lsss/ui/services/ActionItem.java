// Stand-in for the desktop host's action item: a named action a plug-in offers to the host's menus and stress test.
package no.torteno.lsss.ui.services;

public record ActionItem(String name, Runnable action) {
}
