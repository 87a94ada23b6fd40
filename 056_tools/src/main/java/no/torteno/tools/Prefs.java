/*
 * Builds java.util.prefs nodes under a fixed path in the user root, optionally with a child node
 * named by the AppInfo.
 */
package no.torteno.tools;

import java.util.prefs.Preferences;

import no.torteno.tools.crypto.AppInfo;

public class Prefs {

	private Prefs() {
	}
	
	/**
	 * Always under the user root, at /no/privenix/tools/name.
	 */
	public static Preferences node(String name) {
		return Preferences.userRoot().node("/no/privenix/tools").node(name);
	}

	public static Preferences nodeFor(String name,AppInfo ai) {
		return node(name).node(ai.getNodeName());
	}

}
