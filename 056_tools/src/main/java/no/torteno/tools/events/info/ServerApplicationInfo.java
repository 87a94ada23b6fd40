/*
 * Plain holder for a version string and a download URL. Both start as empty strings rather than
 * null, and toString quotes each value.
 */
package no.torteno.tools.events.info;

public class ServerApplicationInfo {

	public String version = "";

	public String downloadUrl = "";

	@Override
	public String toString() {
		return "ServerApplicationInfo{" +
				"version='" + version + '\'' +
				", downloadUrl='" + downloadUrl + '\'' +
				'}';
	}
}
