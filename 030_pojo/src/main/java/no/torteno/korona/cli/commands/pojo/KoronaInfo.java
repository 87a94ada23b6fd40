/*
 * Holds version, build time, commit id, plugin names and module details in public fields; the
 * constructor fills the first three and starts both lists empty.
 */
package no.torteno.korona.cli.commands.pojo;

import java.util.ArrayList;
import java.util.List;

import no.torteno.korona.Korona;
import no.torteno.tools.Utils;

public final class KoronaInfo {
	public String version;
	public String buildTime;
	public String gitCommit;
	public List<String> activePlugins;
	public List<KoronaModuleInfo> modules;

	public KoronaInfo() {
		this.version = Korona.VERSION;
		this.buildTime = Utils.BUILD_TIME.toString();
		this.gitCommit = "596e7c5ca041b71261d923bafa22ac73d2026123";
		// Both lists start empty and mutable, so callers append plugins and modules after
		// construction.
		this.activePlugins = new ArrayList<>();
		this.modules = new ArrayList<>();
	}

}
