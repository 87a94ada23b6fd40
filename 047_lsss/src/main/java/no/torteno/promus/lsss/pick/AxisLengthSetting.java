/*
 * Float setting that, on change, copies the owner's axisLength value (the instance the owner holds
 * of this class) into the scene axes, then calls the owner's refresh.
 */
package no.torteno.promus.lsss.pick;

import no.torteno.tools.setting.ColumnGroup;
import no.torteno.tools.setting.FloatSetting;
import no.torteno.tools.setting.SettingName;

class AxisLengthSetting extends FloatSetting {

    final PingViewModule owner;

    AxisLengthSetting(PingViewModule owner, SettingName meta, float value, ColumnGroup group, String description) {
        super(meta, value, group, description);
        this.owner = owner;
    }

    @Override
    protected void onChanged() {
        owner.getScene().getAxes().setLength(owner.axisLength.getValue());
        owner.refresh();
    }
}
