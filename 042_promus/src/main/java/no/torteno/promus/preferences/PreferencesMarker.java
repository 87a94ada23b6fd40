package no.torteno.promus.preferences;

import no.torteno.tools.annotations.Internal;

/**
 * <h1>User Preferences</h1>
 * <h2>Other notes</h2> User root node: see {@link PromusPreferences#getNode(String)}
 */
@Internal
interface PreferencesMarker {

}
