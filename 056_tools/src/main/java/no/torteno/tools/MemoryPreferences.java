/*
 * Keeps Preferences data only in memory. Each node stores its key/value strings and its child
 * nodes in two HashMaps, which the AbstractPreferences SPI methods read and update. Nothing is
 * written anywhere, so sync and flush do nothing, and the data lasts only as long as the node
 * objects.
 */
package no.torteno.tools;

import java.util.HashMap;
import java.util.Map;
import java.util.prefs.AbstractPreferences;

import org.jetbrains.annotations.Nullable;

/** In-memory implementation of java.util.prefs.Preferences. */

class MemoryPreferences extends AbstractPreferences {
	private final Map<String, String> values = new HashMap<>();
	private final Map<String, MemoryPreferences> children = new HashMap<>();

	MemoryPreferences(@Nullable AbstractPreferences parent, String name) {
		super(parent, name);
	}

	@Override
	protected void putSpi(String key, String value) {
		values.put(key, value);
	}

	@Override
	protected String getSpi(String key) {
		return values.get(key);
	}

	@Override
	protected void removeSpi(String key) {
		values.remove(key);
	}

	@Override
	protected void removeNodeSpi() {
		values.clear();
		children.clear();
		// Unlinks this node from its parent's child map. A root node has no MemoryPreferences
		// parent and skips this step. The two-argument remove deletes the entry only if it still
		// maps to this node.
		if (parent() instanceof MemoryPreferences) {
			((MemoryPreferences) parent()).children.remove(name(), this);
		}
	}

	@Override
	protected String[] keysSpi() {
		return values.keySet().toArray(new String[0]);
	}

	@Override
	protected String[] childrenNamesSpi() {
		return children.keySet().toArray(new String[0]);
	}

	@Override
	protected AbstractPreferences childSpi(String name) {
		MemoryPreferences child = children.get(name);
		if (child == null) {
			// Storing the new child on first request makes later lookups and childrenNamesSpi see
			// the same node.
			children.put(name, child = new MemoryPreferences(this, name));
		}
		return child;
	}

	@Override
	protected void syncSpi() {
		// Do nothing
	}

	@Override
	protected void flushSpi() {
		// Do nothing
	}
}
