package no.torteno.promus.lsss.engine;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.KeyStroke;

import no.torteno.lsss.app.actions.ActionBinding;
import no.torteno.lsss.app.actions.ActionRegistry;
import no.torteno.lsss.gui.actions.Action;
import no.torteno.lsss.gui.actions.SimpleAction;
import no.torteno.promus.plugin2.AppPaths;
import no.torteno.promus.lsss.grow.GrowthSession;
import no.torteno.promus.lsss.grow.School;
import no.torteno.tools.ui.icons.Icons;
import java.util.function.Consumer;

/**
 * This class offers hot-key actions and menu item actions relating to this plugin's schools. The actions are defined
 * here because the action handlers manipulate this plugin's data.
 */
public final class SchoolActions {

  /**
   * The plugin engine.
   */
  private PromusEngine engine;

  /**
   * A reference to the school processing part of the plugin.
   */
  private GrowthSession schoolService;

  /**
   * A repository of actions used to help enable/disable menu items. All actions used by this plugin are added to
   * this registry.
   */
  public final ActionRegistry registry = new ActionRegistry("promus", null);

  /**
   * Delete the selected schools.
   */
  public final Action deleteSchoolsAction = new SimpleAction("deleteSelectedSchools",
          "Delete selected schools",
          ev -> schoolService.deleteSchools(schoolService.getSelectedSchools()))
          .withIcon(Icons.delete);

  /**
   * Start the PROMUS preprocessing.
   */
  public final Action startPreprocessingAction = new SimpleAction("startPreprocessing", "Start PROMUS preprocessing",
          ev -> engine.getPreprocessing().getController().start(Optional.empty()))
          .withIcon(AppPaths.promusIcon);

  /**
   * The handler lambdas read engine and schoolService when they run, not when the fields are
   * initialised, so no handler may fire before this constructor has assigned them.
   */
  SchoolActions(PromusEngine engine) {
    this.engine = engine;
    schoolService = engine.getSchools();
    // A concurrent key map lets actionsFor create each per-key map atomically with
    // computeIfAbsent.
    registry.setKeyMap(new ConcurrentHashMap<>());
    // Delete stays disabled until the first selection event reports a qualifying selection.
    deleteSchoolsAction.setEnabled(false);
  }

  void register() {
    // Populate the action registry with all the known actions.
    engine.getLsss().getActionRegistries().add(registry);
    registry.add(deleteSchoolsAction);
    registry.add(startPreprocessingAction);

    // Enable the "delete school" action only if the selection is not empty and holds top-level schools
    // that are not in the database.
    schoolService.getSelectionChanged().addListener((Consumer<Set<School>>) elements -> {
      // allMatch is true for an empty stream, so the empty check on the next line is what keeps an
      // empty selection from enabling delete.
      boolean areAllTopSchools = elements.stream().allMatch(e -> e.getParent() == null && !e.isInDatabase());
      // A selection containing any child school or any school already in the database disables
      // delete.
      deleteSchoolsAction.setEnabled(!elements.isEmpty() && areAllTopSchools);
    });
  }

  /**
   * Returns the key bindings registered for a key, creating an empty map if there is none.
   *
   * @param key The key to get action for, like {@code preprocess}.
   * @return The actions for the selected key.
   */
  public Map<KeyStroke, List<ActionBinding>> actionsFor(String key) {
    return registry.getKeyMap().computeIfAbsent(key, key0 -> new ConcurrentHashMap<>());
  }
}
