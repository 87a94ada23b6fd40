/*
 * Reads JVM system properties to classify the operating system and the JVM's bit width, and loads
 * native libraries so that a missing one is logged and the program goes on.
 */
package no.torteno.tools;

import java.util.Locale;

import no.torteno.tools.error.ErrorLogs;

/**
 * The operating system and data model the program runs on, named the way launcher scripts and native
 * library folders name them.
 */
public final class PlatformInfo {

	public enum OsInfo {
		WINDOWS("windows"),
		MAC("mac"),
		LINUX("linux"),
		OTHER("unix");

		/**
		 * Any system that is not recognised gets "unix".
		 */
		public final String type;

		OsInfo(String type) {
			this.type = type;
		}
	}

	private PlatformInfo() {
	}

	public static OsInfo osInfo() {
		// A missing os.name gives the empty string and so OTHER; "Mac OS X" lowercases to a name
		// that starts with "mac".
		String name = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
		if (name.startsWith("windows")) {
			return OsInfo.WINDOWS;
		} else if (name.startsWith("mac")) {
			return OsInfo.MAC;
		} else if (name.startsWith("linux")) {
			return OsInfo.LINUX;
		}
		return OsInfo.OTHER;
	}

	/** "64" or "32": the bits of the running JVM. */
	public static String dataModel() {
		String model = System.getProperty("sun.arch.data.model");
		// Some JVMs leave this property out or set it to "unknown". os.arch is read instead then:
		// "amd64" and "aarch64" contain "64", and "x86" does not.
		if (model != null && !model.equals("unknown")) {
			return model;
		}
		return System.getProperty("os.arch", "").contains("64") ? "64" : "32";
	}

	/**
	 * Loads a native library from java.library.path. A library that is not there is logged; the Java classes
	 * that stand for it then answer for themselves (the dongle API's stand-in finds no dongle).
	 */
	public static void loadLibrary(String name) {
		try {
			System.loadLibrary(name);
		} catch (UnsatisfiedLinkError e) {
			ErrorLogs.Log.warning("Native library " + name + " not loaded: " + e.getMessage());
		}
	}
}
