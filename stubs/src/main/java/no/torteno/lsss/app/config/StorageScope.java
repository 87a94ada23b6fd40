// Stand-in for the desktop host's storage scopes: where a settings page's parameter value is kept.
package no.torteno.lsss.app.config;

public enum StorageScope {
    /** With the user's own settings. */
    USER,
    /** With the survey's settings, shared by everyone working on it. */
    SURVEY
}
