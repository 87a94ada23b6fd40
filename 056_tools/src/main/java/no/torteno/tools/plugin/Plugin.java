package no.torteno.tools.plugin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;
import java.util.logging.Level;

import no.torteno.tools.crypto.License;
import no.torteno.tools.error.ErrorLogs;
import no.torteno.tools.param.ParameterName;

/**
 * Base class for labeled plugin services that are loaded with a {@link ServiceLoader}.
 */
public abstract class Plugin {

  protected Plugin(ParameterName label) {
    this.label = label;
  }

  private final ParameterName label;

  public ParameterName getLabel() {
    return label;
  }

  @Override
  public String toString() {
    return label.getName();
  }

  /**
   * Informs whether the plugin can be used under the given license.
   * @param license Current license.
   * @return True if available. Default is true.
   */
  public boolean isAvailable(License license) {
    return true;
  }

  public static <T extends Plugin> List<T> loadAll(License license, Class<T> serviceClass) {
    List<T> result = new ArrayList<>();

    // Providers are created lazily, so a broken one fails in next() rather than in load().
    Iterator<T> it = ServiceLoader.load(serviceClass).iterator();
    while (it.hasNext()) {
      final T plugin;
      try {
        plugin = it.next();
      } catch (Throwable e) {
        ErrorLogs.Log.log(Level.WARNING, "Error loading service for " + serviceClass.getName(), e);
        continue;
      }

      // Plugins unavailable under the license are left out. The rest keep the loader's iteration
      // order.
      if (plugin.isAvailable(license)) {
        result.add(plugin);
      } else {
        ErrorLogs.Log.fine("Skipped service: " + plugin.getLabel().getName());
      }
    }

    return result;
  }
}
