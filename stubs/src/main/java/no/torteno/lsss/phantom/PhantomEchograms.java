// Stand-in for the desktop host's phantom echograms of the plug-ins: each plug-in's phantom files, read again on
// request.
package no.torteno.lsss.phantom;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import no.torteno.lsss.phantom.echogram.PhantomFileManager;
import no.torteno.lsss.plugins.Plugin;

public final class PhantomEchograms {
    private static final Map<Plugin, List<PhantomFileManager>> MANAGERS = new ConcurrentHashMap<>();

    private PhantomEchograms() {
    }

    public static void register(Plugin plugin, PhantomFileManager manager) {
        MANAGERS.computeIfAbsent(plugin, p -> new CopyOnWriteArrayList<>()).add(manager);
    }

    /** Whether one of the plug-in's phantom file managers is reading its files. */
    public static boolean isLoading(Plugin plugin) {
        return MANAGERS.getOrDefault(plugin, List.of()).stream().anyMatch(PhantomFileManager::isLoading);
    }

    /** The plug-in's phantom file managers. */
    public static List<PhantomFileManager> getManagers(Plugin plugin) {
        return MANAGERS.getOrDefault(plugin, List.of());
    }

    /** Reads the plug-in's phantom files again (after its raw or processed files changed). */
    public static void update(Plugin plugin) {
        MANAGERS.getOrDefault(plugin, List.of()).forEach(PhantomFileManager::reload);
    }
}
