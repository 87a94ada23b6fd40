/*
 * Sets up a "promus" action group holding a delete action for schools, and enables that action
 * only when the selection qualifies. The constructor leaves the action disabled. bind must run
 * once to register the group with the application's action manager, add the action, listen to
 * selection changes and install a concurrent key-binding map. actionsFor then fills that map per
 * name on demand.
 */
package no.torteno.promus.lsss.project;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.KeyStroke;

import no.torteno.lsss.core.actions.Action;
import no.torteno.lsss.core.actions.ActionBinding;
import no.torteno.lsss.core.actions.ActionGroup;
import no.torteno.lsss.core.actions.SimpleAction;
import no.torteno.promus.lsss.school.School;
import no.torteno.promus.lsss.school.SchoolManager;
import no.torteno.tools.resources.icons.Icons;

public class KeyBindings {
   private final ProjectContext context;
   public final ActionGroup group = new ActionGroup("promus", null);

   private SchoolManager schools;
   public final Action deleteAction =
      new SimpleAction("deleteSchools", "Delete selected schools", event -> this.schools.removeSchools(this.schools.getSelectedSchools()))
         .withIcon(Icons.DELETE);

   KeyBindings(ProjectContext context) {
      this.schools = context.getSchools();
      this.context = context;
      this.deleteAction.setEnabled(false);
   }

   void bind() {
      this.context.getApplication().getActionManager().addGroup(this.group);
      this.group.add(this.deleteAction);
      this.schools
         .getSelectionChanged()
         .addListener(value -> {
            Set<School> selected = (Set<School>)value;
            // Deletion is only enabled when every selected school qualifies
            boolean deletable = selected.stream().allMatch(school -> school.getParent() == null && !school.isValid());
            // allMatch returns true for an empty set, so the isEmpty check is what keeps delete
            // disabled when nothing is selected.
            this.deleteAction.setEnabled(!selected.isEmpty() && deletable);
         });
      // actionsFor reads the map installed here, so it relies on bind having run.
      this.group.setKeyBindings(new ConcurrentHashMap<>());
   }

   public Map<KeyStroke, List<ActionBinding>> actionsFor(String name) {
      // The first request for a name stores an empty map, and later calls with that name return
      // the same map. For example, two calls with "x" share one map.
      return (Map)this.group.getKeyBindings().computeIfAbsent(name, key -> new ConcurrentHashMap<>());
   }
}
