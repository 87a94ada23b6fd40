/*
 * Float setting that, on change, copies the owner's tickInterval value (the instance the owner
 * holds of this class) into the scene axes, then calls the owner's refresh; the owner constrains
 * it to at least 5.
 */
package no.torteno.promus.lsss.pick;

import no.torteno.tools.setting.ColumnGroup;
import no.torteno.tools.setting.Constraint;
import no.torteno.tools.setting.FloatSetting;
import no.torteno.tools.setting.SettingName;

class TickIntervalSetting extends FloatSetting {

    final PingViewModule owner;

    TickIntervalSetting(PingViewModule owner, SettingName meta, float value, ColumnGroup group, String description, Constraint bounds) {
        super(meta, value, group, description, bounds);
        this.owner = owner;
    }

    @Override
    protected void onChanged() {
        owner.getScene().getAxes().setTickInterval(owner.tickInterval.getValue());
        owner.refresh();
    }
}
