/*
 * Int setting for the lowest fan number used in the visualization. After the base class handles a
 * change, onChanged sends the value to every VisualizationPanel in the owner's presenters.
 * isStored always returns false.
 */
package no.torteno.promus.lsss.pick;

import no.torteno.tools.setting.ColumnGroup;
import no.torteno.tools.setting.Constraint;
import no.torteno.tools.setting.IntSetting;
import no.torteno.tools.setting.SettingName;

class LowFanCutoffSetting extends IntSetting {

    final PingViewModule owner;

    LowFanCutoffSetting(PingViewModule owner, SettingName meta, int value, ColumnGroup group, String description, Constraint bounds) {
        super(meta, value, group, description, bounds);
        this.owner = owner;
    }

    @Override
    public boolean isStored() {
        return false;
    }

    @Override
    protected void onChanged() {
        // Base handling runs before the panels see the value.
        super.onChanged();
        owner.presenters.forEach((VisualizationPanel v) -> v.setLowFanCutoff(getValue()));
    }
}
