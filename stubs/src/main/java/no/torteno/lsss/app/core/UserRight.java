// Stand-in for the desktop host's user rights: what the logged-in user may do.
package no.torteno.lsss.app.core;

public enum UserRight {
    EDIT_SETTINGS
}
