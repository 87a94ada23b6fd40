// Stand-in for the desktop host's keys of its stored export settings.
package no.torteno.lsss.export.settings.model.keys;

public enum SettingKeys {
    /** The sample export's settings. */
    SAMPLE_EXPORT
}
