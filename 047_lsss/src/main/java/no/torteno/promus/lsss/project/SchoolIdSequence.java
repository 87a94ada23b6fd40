/*
 * A settings group named by DATA_NAME that holds a persistent integer counter, from which
 * nextSchoolId issues school identifiers one at a time.
 */
package no.torteno.promus.lsss.project;

import java.util.Collection;
import java.util.Collections;

import no.torteno.tools.settings.IntSetting;
import no.torteno.tools.settings.SettingId;
import no.torteno.tools.settings.SettingScope;
import no.torteno.tools.settings.SettingsGroup;
import no.torteno.tools.settings.SettingsGroupView;

public class SchoolIdSequence extends SettingsGroup {
   public static final String DATA_NAME = "promusdata";
   /**
    * Starts at 0, so the first id issued is 1.
    */
   public final IntSetting idCounter = new IntSetting(new SettingId("PromusSchoolIdCounter"), 0, SettingScope.DEFAULT, "");

   public SchoolIdSequence() {
      super(new SettingId("promusdata"));
   }

   @Override
   public Collection<? extends SettingsGroup> getGroups() {
      // This group is exposed as its only child view.
      return Collections.singletonList(new SettingsGroupView(this));
   }

   // Increments the stored counter and returns the new value
   public int nextSchoolId() {
      // Locking on the counter keeps the add and the read together across threads. With two
      // callers starting from 4, each gets a different value, 5 and 6, rather than both reading 6.
      synchronized (this.idCounter) {
         this.idCounter.add(1);
         return this.idCounter.getValue();
      }
   }
}
